/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;

public interface IExternalSignature {

    String getHashAlgorithm();

    String getEncryptionAlgorithm();

    byte[] sign(byte[] message) throws GeneralSecurityException;
}
