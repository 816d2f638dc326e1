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
 * Signs with a private key, by the hash name ("SHA256") and the key's algorithm; the provider
 * "BC" is BouncyCastle, any other name the JDK's default.
 */
public class PrivateKeySignature implements IExternalSignature {

    private static final BouncyCastleProvider BOUNCY_CASTLE = new BouncyCastleProvider();

    private final PrivateKey key;
    private final String hashAlgorithm;
    private final String provider;

    public PrivateKeySignature(PrivateKey key, String hashAlgorithm, String provider) {
        this.key = key;
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    @Override
    public String getHashAlgorithm() {
        return hashAlgorithm.toUpperCase().replace("-", "");
    }

    @Override
    public String getEncryptionAlgorithm() {
        String algorithm = key.getAlgorithm();
        return "EC".equals(algorithm) ? "ECDSA" : algorithm;
    }

    @Override
    public byte[] sign(byte[] message) throws GeneralSecurityException {
        String name = getHashAlgorithm() + "with" + getEncryptionAlgorithm();
        Signature signature = "BC".equals(provider)
                ? Signature.getInstance(name, BOUNCY_CASTLE)
                : Signature.getInstance(name);
        signature.initSign(key);
        signature.update(message);
        return signature.sign();
    }
}
