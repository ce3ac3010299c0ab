// Stands in for com.shockwave.pdfium.PdfiumCore of pdfium-android, whose native code cannot load on the
// JVM: opens, measures and renders documents through PDFBox. Page sizes are in PDF points.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    /**
     * The context is ignored. The library reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    /** A wrong password throws. */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(PDDocument.load(data, password == null ? "" : password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** The page as it shows, turned by its rotation. */
    public Size getPageSize(PdfDocument doc, int index) {
        // The size is in points. The library returns pixels at that density.
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        int width = Math.round(box.getWidth()), height = Math.round(box.getHeight());
        return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    /** Draws the page on white, scaled to drawSizeX by drawSizeY, with its corner at startX, startY. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) throws IOException {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page to the background colour first.
        graphics.setBackground(java.awt.Color.WHITE);
        graphics.translate(startX, startY);
        Size size = getPageSize(doc, pageIndex);
        synchronized (doc) {
            doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
            doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / (float) size.getWidth(),
                    drawSizeY / (float) size.getHeight());
        }
        graphics.dispose();
        int[] pixels = new int[width * height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        COSDictionary info = doc.document.getDocumentInformation().getCOSObject();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = info.getString("Title");
        meta.author = info.getString("Author");
        meta.subject = info.getString("Subject");
        meta.keywords = info.getString("Keywords");
        meta.creator = info.getString("Creator");
        meta.producer = info.getString("Producer");
        meta.creationDate = info.getString("CreationDate");
        meta.modDate = info.getString("ModDate");
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addBookmarks(doc, outline, list);
        }
        return list;
    }

    private void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> list) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(doc.document);
                bookmark.pageIdx = page == null ? -1 : doc.document.getPages().indexOf(page);
            } catch (IOException e) {
                bookmark.pageIdx = -1;
            }
            addBookmarks(doc, item, bookmark.children);
            list.add(bookmark);
        }
    }

    public void closeDocument(PdfDocument doc) {
        // Waits for a page being rendered, as the renderer holds the same lock
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
            }
        }
    }
}
