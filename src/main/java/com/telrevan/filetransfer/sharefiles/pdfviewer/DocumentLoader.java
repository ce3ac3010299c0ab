/*
 * Opens a PDF on a Bolts background thread and hands the outcome to PDFView. loadDocument builds
 * the document from the source with the password through PdfiumCore. It bundles the document with
 * PDFView's fit policy, current size, page list, swipe direction and spacing settings into a
 * PdfLoadResult; any Throwable is kept in error and the task yields null. loadCallback, run as a
 * continuation of that task, reports a load error wrapping error when the result is null, and
 * unless cancel was called it passes the result to onLoadComplete.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import com.telrevan.filetransfer.sharefiles.pdfviewer.source.DocumentSource;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

class DocumentLoader {

    private DocumentSource source;

    private int[] pages = null;

    /**
     * Read only by loadCallback; setting it does not stop a load that is already running.
     */
    private boolean cancelled;

    private PDFView pdfView;

    private String password;

    private PdfiumCore pdfiumCore;

    /**
     * Set on the background thread when loading throws, and read by loadCallback to build the
     * reported error.
     */
    private Throwable error;

    DocumentLoader(DocumentSource source, String password, int[] pages, PDFView pdfView, PdfiumCore pdfiumCore) {
        this.source = source;
        this.pages = pages;
        cancelled = false;
        this.pdfView = pdfView;
        this.password = password;
        this.pdfiumCore = pdfiumCore;
    }

    /**
     * Reads the view's pixel size at the moment the background task runs.
     */
    private Size getViewSize() {
        return new Size(pdfView.getWidth(), pdfView.getHeight());
    }

    public Task<PdfLoadResult> loadDocument() {
        return Task.callInBackground(new Callable<PdfLoadResult>() {
            @Override
            public PdfLoadResult call() {
                try {
                    PdfDocument document = source.createDocument(pdfView.getContext(), pdfiumCore, password);
                    return new PdfLoadResult(pdfiumCore, document, pdfView.getPageFitPolicy(), getViewSize(),
                            pages, pdfView.isSwipeVertical(), pdfView.getSpacingPx(),pdfView.isAutoSpacingEnabled());
                }catch (Throwable e) {
                    error = e;
                    return null;
                }
            }
        });
    }

    protected void cancel() {
        cancelled = true;
    }

    public Continuation<PdfLoadResult, Void> loadCallback = new Continuation<PdfLoadResult, Void>() {

        @Override
        public Void then(Task<PdfLoadResult> asyncTask) {
            if(asyncTask.getResult() == null)
                pdfView.onLoadError(new Exception("File load error", error));
            if(!cancelled)
                pdfView.onLoadComplete(asyncTask.getResult());
            return null;
        }
    };
}
