/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Calendar;

/**
 * One signature read back from a signed PDF.
 */
public class PdfPKCS7 {

    private final com.lowagie.text.pdf.PdfPKCS7 pkcs7;

    PdfPKCS7(com.lowagie.text.pdf.PdfPKCS7 pkcs7) {
        this.pkcs7 = pkcs7;
    }

    public X509Certificate getSigningCertificate() {
        return pkcs7.getSigningCertificate();
    }

    public Calendar getSignDate() {
        return pkcs7.getSignDate();
    }

    /**
     * True when the digest of the signed byte range matches the signature and the signature
     * verifies with the signing certificate's key.
     */
    public boolean verifySignatureIntegrityAndAuthenticity() throws GeneralSecurityException {
        return pkcs7.verify();
    }
}
