/*
 * PdfLoadResult picks each page's scale from this value when a document loads.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.util;

/** Which of the view's sides a page is scaled to: its width, its height, or both (the page fits whole). */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
