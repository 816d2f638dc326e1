/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfDocument {

    private final com.lowagie.text.pdf.PdfReader pdf;

    /**
     * Throws UncheckedIOException here, where iText throws PdfException.
     */
    public PdfDocument(PdfReader reader) {
        try {
            this.pdf = reader.open();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getNumberOfPages() {
        return pdf.getNumberOfPages();
    }

    public com.lowagie.text.pdf.PdfReader getPdf() {
        return pdf;
    }

    public void close() {
        pdf.close();
    }
}
