/*
 * Holds one page's rendered bitmap for RenderCache and for PDFView's drawing, together with the
 * cacheOrder stamp that PDFView assigns.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A rendered page. Parts are equal when page and bounds are; PDFView gives as bounds the size the page
 * was rendered at, so a page rendered at another zoom is another part.
 */
public class PagePart {
    private final int page;
    private final Bitmap renderedBitmap;
    private final RectF bounds;
    /**
     * It is left out of equals and hashCode, so it can change while the part sits in a hashed
     * collection.
     */
    private int cacheOrder;

    /** thumbnail tells which of RenderCache's lists the part is meant for; the part does not keep it. */
    public PagePart(int page, Bitmap renderedBitmap, RectF bounds, boolean thumbnail, int cacheOrder) {
        this.page = page;
        this.renderedBitmap = renderedBitmap;
        this.bounds = bounds;
        this.cacheOrder = cacheOrder;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    public int getCacheOrder() {
        return cacheOrder;
    }

    public void setCacheOrder(int cacheOrder) {
        this.cacheOrder = cacheOrder;
    }

    @Override
    public boolean equals(Object obj) {
        // The bitmap and cacheOrder play no part, so a freshly rendered part equals a cached one
        // with the same page and size.
        return obj instanceof PagePart && ((PagePart) obj).page == page && ((PagePart) obj).bounds.equals(bounds);
    }

    @Override
    public int hashCode() {
        return 31 * page + bounds.hashCode();
    }
}
