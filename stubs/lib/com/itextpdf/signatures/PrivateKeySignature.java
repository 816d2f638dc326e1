/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Signs with a private key, by the hash name ("SHA256") and the key's algorithm, through
 * BouncyCastle (the provider "BC").
 */
public class PrivateKeySignature implements IExternalSignature {

    private static final BouncyCastleProvider BOUNCY_CASTLE = new BouncyCastleProvider();

    private final PrivateKey key;
    private final String hashAlgorithm;

    /**
     * The provider argument is ignored: BouncyCastle always signs, where iText uses the named
     * provider.
     */
    public PrivateKeySignature(PrivateKey key, String hashAlgorithm, String provider) {
        this.key = key;
        this.hashAlgorithm = hashAlgorithm;
    }

    @Override
    public String getHashAlgorithm() {
        return hashAlgorithm.toUpperCase().replace("-", "");
    }

    @Override
    public String getEncryptionAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public byte[] sign(byte[] message) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(getHashAlgorithm() + "with" + getEncryptionAlgorithm(), BOUNCY_CASTLE);
        signature.initSign(key);
        signature.update(message);
        return signature.sign();
    }
}
