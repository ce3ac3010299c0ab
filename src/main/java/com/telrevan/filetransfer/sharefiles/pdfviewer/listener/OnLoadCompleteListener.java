/*
 * PDFView calls this once a document has opened, passing its page count.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void onLoadComplete(int nbPages);
}
