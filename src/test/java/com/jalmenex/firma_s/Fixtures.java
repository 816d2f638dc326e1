/*
 * Builds the inputs the flow tests send: random ten-digit dni values, self-signed RSA certificates
 * packed as PKCS#12 in Base64, small A4 PDFs, document entries and provider callback bodies. Every
 * keystore is protected with PASSWORD, which callback places beside the certificate and the tests
 * pass to signDocumento.
 */
package com.jalmenex.firma_s;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Signers' certificates, PDFs and provider callbacks made in the tests.
 */
final class Fixtures {

    /**
     * Serves both as the keystore password and as the key entry's password.
     */
    static final String PASSWORD = "clave-prueba";

    private Fixtures() {
    }

    /** A signer's self-signed certificate and key, as the provider sends it: Base64 PKCS#12. */
    record Signer(String dni, X509Certificate certificate, String p12Base64) {
    }

    static String dni() {
        // nextLong excludes its upper bound, so values run from 1,000,000,000 to 9,999,999,998 and
        // always have ten digits.
        return String.valueOf(ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_999_999_999L));
    }

    static Signer signer(String dni, String name) throws Exception {
        // Adds C=EC to the subject; signerWithSubject lets a caller leave it out.
        return signerWithSubject(dni, "C=EC, O=Firma Test, CN=" + name);
    }

    /** A signer whose self-signed certificate has the given name attributes and the dni as serial number. */
    static Signer signerWithSubject(String dni, String attributes) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The dni is appended as SERIALNUMBER, so attributes must be a complete name list without
        // a trailing comma.
        X500Name subject = new X500Name(attributes + ", SERIALNUMBER=" + dni);
        long now = System.currentTimeMillis();
        // Subject and issuer are the same name, so the certificate is self-signed. The serial is
        // the current time in ms, and validity runs from one minute ago to one day (86,400,000 ms)
        // ahead.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                subject, BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000L), subject,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store, which must exist before setKeyEntry.
        store.load(null, null);
        // The alias firma holds the private key with a one-certificate chain.
        store.setKeyEntry("firma", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { certificate });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD.toCharArray());
        return new Signer(dni, certificate, Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    static String pdfBase64(int pages) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, out);
        document.open();
        // Each paragraph is followed by newPage. A newPage on an empty page adds no page, so pages
        // paragraphs give exactly that many pages; for example, 2 gives pages 1 and 2.
        for (int i = 1; i <= pages; i++) {
            document.add(new Paragraph("Documento de prueba, página " + i));
            document.newPage();
        }
        document.close();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * pagina and coordenada are stored as given, either a String or a List, and a null coordenada
     * is kept as a null entry.
     */
    static Map<String, Object> document(String codigo, String pdfBase64, Object pagina, Object coordenada) {
        Map<String, Object> document = new LinkedHashMap<>();
        document.put("codigoDocumento", codigo);
        document.put("nombre", codigo + ".pdf");
        document.put("tipo", "PDF");
        document.put("archivoBase64", pdfBase64);
        document.put("pagina", pagina);
        document.put("coordenada", coordenada);
        return document;
    }

    /** The provider's biometric result for a request, with the signer's certificate when given. */
    static Map<String, Object> callback(String referenceTransaction, String status, Signer signer) {
        Map<String, Object> callback = new LinkedHashMap<>();
        callback.put("referenceTransaction", referenceTransaction);
        callback.put("status", status);
        callback.put("response", "200");
        callback.put("confidence", "0.97");
        // Fixed attempt counts, an IP and one selfie with similarity 0.95, which the first flow
        // test expects to see forwarded as rostroSimilitud.
        callback.put("data", Map.of("frontAttempt", 1, "backAttempt", 1, "selfieAttempt", 2, "ip", "10.1.1.1",
                "imageData", List.of(Map.of("type", "IDENTIFICATION_SELFIE", "image", "c2VsZmll", "similarity", 0.95))));
        // ERROR bodies stop here, carrying errorMessage but no indicator block.
        if ("ERROR".equals(status)) {
            callback.put("errorMessage", Map.of("error", "Selfie no coincide"));
            return callback;
        }
        // Without a signer, a fixed ten-digit number is used as the identification.
        String dni = signer != null ? signer.dni() : "0000000000";
        Map<String, Object> processed = new LinkedHashMap<>();
        processed.put("identificationNumber", dni);
        // fullName is always ANA PRUEBA, whatever name the signer's certificate holds.
        processed.put("fullName", "ANA PRUEBA");
        processed.put("fingerCode", "V1234V1234");
        processed.put("birthDate", "1990-01-01");
        processed.put("birthPlace", "QUITO");
        processed.put("currentAge", "36");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("front", true);
        result.put("selfie", true);
        result.put("adult", true);
        result.put("currentDocument", true);
        // Only when a signer is given does the result carry the PKCS#12 and PASSWORD, both as
        // plain strings.
        if (signer != null) {
            result.put("certificate", signer.p12Base64());
            result.put("password", PASSWORD);
        }
        // front and back carry the JSON text {} as metadata, while metadata holds the processed
        // and result maps.
        callback.put("indicator", Map.of(
                "front", Map.of("identificationNumber", dni, "metadata", "{}"),
                "back", Map.of("fingerCode", "V1234V1234", "metadata", "{}"),
                "metadata", Map.of("processed", processed, "result", result)));
        return callback;
    }
}
