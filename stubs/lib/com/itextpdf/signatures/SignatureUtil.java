/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.lowagie.text.pdf.AcroFields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SignatureUtil {

    private final AcroFields fields;

    public SignatureUtil(PdfDocument document) {
        this.fields = document.getPdf().getAcroFields();
    }

    /**
     * Names of the signed fields, in the order they were signed.
     */
    public List<String> getSignatureNames() {
        List<String> names = new ArrayList<>(fields.getSignedFieldNames());
        names.sort(Comparator.comparingInt(fields::getRevision));
        return names;
    }

    /**
     * An unknown name yields a wrapper around null here, where iText returns null.
     */
    public PdfPKCS7 readSignatureData(String signatureName) {
        return new PdfPKCS7(fields.verifySignature(signatureName));
    }

    public boolean signatureCoversWholeDocument(String signatureName) {
        return fields.signatureCoversWholeDocument(signatureName);
    }
}
