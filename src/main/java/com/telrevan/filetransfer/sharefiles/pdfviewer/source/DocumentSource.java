/*
 * Reads the whole file into memory and opens it with PdfiumCore from those bytes.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The file a PDFView shows. */
public class DocumentSource {
    private final File file;

    public DocumentSource(File file) {
        this.file = file;
    }

    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully throws if the file holds fewer bytes than its length said; the stream is
            // closed either way.
            in.readFully(data);
        }
        return core.newDocument(data, password);
    }
}
