/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the bytes of a PDF; OpenPDF parses them when a PdfDocument or a PdfSigner opens it.
 */
public class PdfReader implements AutoCloseable {

    private final byte[] bytes;

    public PdfReader(InputStream source) throws IOException {
        this.bytes = source.readAllBytes();
    }

    public com.lowagie.text.pdf.PdfReader open() throws IOException {
        return new com.lowagie.text.pdf.PdfReader(bytes);
    }

    @Override
    public void close() {
        // the bytes are kept in memory only
    }
}
