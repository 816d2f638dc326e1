/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

/**
 * Digest used for the signed content. The stand-in's PdfSigner lets BouncyCastle's CMS generator
 * compute it for the signature's hash algorithm, so no member is needed.
 */
public interface IExternalDigest {
}
