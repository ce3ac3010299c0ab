/*
 * PDFView calls this from showPage whenever the page changes or is jumped to.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is 0-based. */
    void onPageChanged(int page, int pageCount);
}
