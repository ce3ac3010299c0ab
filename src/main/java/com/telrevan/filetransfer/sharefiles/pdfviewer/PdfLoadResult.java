/*
 * Wraps a PdfiumCore document together with the page geometry PDFView draws from. The constructor
 * scales every page with the fit policy, stores the widths, heights and start offsets, and works
 * out the document length and the widest size across the swipe. PDFView reads this geometry on the
 * UI thread, calls renderPage from background tasks, and calls dispose to close the document.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import android.graphics.Bitmap;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.telrevan.filetransfer.sharefiles.pdfviewer.util.FitPolicy;

import java.io.IOException;
import java.util.List;

/**
 * An opened document with its pages fitted to the view and laid out one after another along the swipe
 * direction, spacing apart. Sizes and offsets are in pixels at zoom 1.
 */
class PdfLoadResult {
    private final PdfiumCore pdfiumCore;
    private final PdfDocument document;
    private final boolean vertical;
    private final float[] widths;
    private final float[] heights;
    private final float[] offsets;
    private final float docLength;
    private float maxCross;

    PdfLoadResult(PdfiumCore pdfiumCore, PdfDocument document, FitPolicy fitPolicy, Size viewSize, int[] pages,
                  boolean vertical, int spacing, boolean autoSpacing) {
        this.pdfiumCore = pdfiumCore;
        this.document = document;
        this.vertical = vertical;
        int count = getPagesCount();
        widths = new float[count];
        heights = new float[count];
        offsets = new float[count];
        float offset = 0;
        for (int i = 0; i < count; i++) {
            Size size = pdfiumCore.getPageSize(document, i);
            float scaleX = viewSize.getWidth() / (float) size.getWidth();
            float scaleY = viewSize.getHeight() / (float) size.getHeight();
            // Example: a 612 x 792 page in a 1080 x 1920 view has scaleX about 1.765 and scaleY
            // about 2.424; WIDTH and BOTH give 1080 x 1398, and HEIGHT gives 1484 x 1920.
            float scale = fitPolicy == FitPolicy.WIDTH ? scaleX : fitPolicy == FitPolicy.HEIGHT ? scaleY : Math.min(scaleX, scaleY);
            widths[i] = size.getWidth() * scale;
            heights[i] = size.getHeight() * scale;
            offsets[i] = offset;
            // Spacing follows every page, e.g. 1000 px pages with spacing 10 start at 0, 1010 and
            // 2020.
            offset += getPageLength(i) + spacing;
            maxCross = Math.max(maxCross, vertical ? widths[i] : heights[i]);
        }
        // The last page's spacing is left out, so those three pages are 3020 long; an empty
        // document is 0.
        docLength = count == 0 ? 0 : offsets[count - 1] + getPageLength(count - 1);
    }

    int getPagesCount() {
        return pdfiumCore.getPageCount(document);
    }

    float getPageWidth(int page) {
        return widths[page];
    }

    float getPageHeight(int page) {
        return heights[page];
    }

    float getPageLength(int page) {
        return vertical ? heights[page] : widths[page];
    }

    float getPageOffset(int page) {
        return offsets[page];
    }

    float getDocLength() {
        return docLength;
    }

    /** The largest page size across the swipe direction. */
    float getMaxCross() {
        return maxCross;
    }

    /** The page whose start, or the space after it, is at offset (in pixels at the given zoom). */
    int getPageAtOffset(float offset, float zoom) {
        int page = 0;
        // A linear scan from page 0. Offsets before the first page give 0, and offsets past the
        // last start give the last page. E.g. with starts 0, 1010 and 2020 at zoom 2 and offset
        // 2500: 2020 <= 2500 but 4040 is not, so the result is page 1.
        while (page + 1 < offsets.length && offsets[page + 1] * zoom <= offset) {
            page++;
        }
        return page;
    }

    Bitmap renderPage(int page, int width, int height, boolean annotations) throws IOException {
        // The bitmap is exactly width by height, and the page is drawn to fill it from the corner;
        // it belongs to the caller, and PDFView recycles it when the document has changed.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pdfiumCore.renderPageBitmap(document, bitmap, page, 0, 0, width, height, annotations);
        return bitmap;
    }

    PdfDocument.Meta getMetaData() {
        return pdfiumCore.getDocumentMeta(document);
    }

    List<PdfDocument.Bookmark> getBookmarks() {
        return pdfiumCore.getTableOfContents(document);
    }

    void dispose() {
        // PDFView clears its pdfFile reference before calling this.
        pdfiumCore.closeDocument(document);
    }
}
