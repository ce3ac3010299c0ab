/*
 * PDFView reports here a page whose background render failed, with the exception.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable error);
}
