/*
 * Stand-in for the maker's crypto library (ec.tws2.crypto.run.CryptoMain), which no registry
 * serves. Deterministic authenticated encryption, so that stored rows can be found by the cipher
 * text of a value: the IV is an HMAC-SHA256 of the plain text, the text is encrypted with
 * AES-256/CBC, and decrypt checks that the IV matches what it decrypted. Both keys come from the
 * environment variable CRYPTO_KEY, so every instance, in every process started with the same
 * setting, reads and writes the same data.
 */
package ec.tws2.crypto.run;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoMain {

    private static final int IV_LENGTH = 16;

    private final SecretKeySpec aesKey;
    private final SecretKeySpec macKey;

    public CryptoMain() {
        String secret = System.getenv("CRYPTO_KEY");
        if (secret == null || secret.isBlank()) {
            throw new IllegalStateException("CRYPTO_KEY no está definido en el entorno");
        }
        try {
            byte[] material = MessageDigest.getInstance("SHA-512").digest(secret.getBytes(StandardCharsets.UTF_8));
            this.aesKey = new SecretKeySpec(Arrays.copyOfRange(material, 0, 32), "AES");
            this.macKey = new SecretKeySpec(Arrays.copyOfRange(material, 32, 64), "HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encriptar(String texto) {
        if (texto == null) {
            return null;
        }
        try {
            byte[] plain = texto.getBytes(StandardCharsets.UTF_8);
            byte[] iv = Arrays.copyOf(mac(plain), IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No se pudo encriptar", e);
        }
    }

    public String decrypt(String cifrado) {
        if (cifrado == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(cifrado);
            if (data.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Texto cifrado inválido");
            }
            byte[] iv = Arrays.copyOf(data, IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            if (!MessageDigest.isEqual(iv, Arrays.copyOf(mac(plain), IV_LENGTH))) {
                throw new IllegalArgumentException("Texto cifrado inválido");
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Texto cifrado inválido", e);
        }
    }

    private byte[] mac(byte[] plain) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(macKey);
        return mac.doFinal(plain);
    }
}
