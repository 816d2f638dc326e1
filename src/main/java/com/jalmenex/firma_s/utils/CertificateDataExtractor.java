/*
 * Turns an X.509 certificate into a CertificateModel for stamping. Issuer and subject come from
 * parsing the distinguished-name strings into key/value maps, and the validity dates are converted
 * to LocalDateTime. The serial number is chosen between the certificate's own hexadecimal serial
 * and the caller's identification. When the two differ, the certificate extensions are scanned,
 * and the identification is used only if one extension's decoded value reads exactly the same.
 */
package com.jalmenex.firma_s.utils;

import com.jalmenex.firma_s.logic.biometria.model.certificate.CertificateIssuer;
import com.jalmenex.firma_s.logic.biometria.model.certificate.CertificateModel;
import com.jalmenex.firma_s.logic.biometria.model.certificate.CertificateSubject;
import com.jalmenex.firma_s.logic.biometria.utils.DateUtil;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

@Slf4j
public class CertificateDataExtractor {

    public CertificateDataExtractor() {
    }

    public CertificateModel extractCertificateDetails(X509Certificate cert, String identificacion ) {

        CertificateModel certificateModel = new CertificateModel();
        //Setear el issuer
        certificateModel.setIssuer(this.getIssuerDetails(cert));

        //Setear el subject
        certificateModel.setSubject(this.getSubjectDetails(cert));

        // The hex form is lower case with no leading zeros, so a serial of 255 becomes "ff" and
        // matches an identificacion of "ff" without any extension scan.
        String serialNumber = cert.getSerialNumber().toString(16);
        if (!serialNumber.equals(identificacion)) {
            // The certificate's own serial stays when no extension holds the identification
            String valor = this.loadValue(cert, identificacion);
            serialNumber = valor != null ? valor : serialNumber;
        }

        certificateModel.setSerialNumber(serialNumber);
        certificateModel.setValidFrom(DateUtil.convertDateToLocalDateTime(cert.getNotBefore()));
        certificateModel.setValidTo(DateUtil.convertDateToLocalDateTime( cert.getNotAfter()));
        log.info("Información extraída para el estampado del usuario con identificación: , {}", certificateModel);

        return certificateModel;
    }

    /**
     * Parses each extension's inner octets as one ASN.1 object and compares its toString() text
     * with identificacion. The first exact match is returned, and that value is identificacion
     * itself, so the result only tells the caller whether a match exists. Any parsing failure ends
     * the scan, is logged, and yields null.
     */
    private String loadValue(X509Certificate cert, String identificacion) {
        try {
            X509CertificateHolder certHolder = new JcaX509CertificateHolder(cert);
            List<ASN1ObjectIdentifier> oids = certHolder.getExtensionOIDs();
            for (ASN1ObjectIdentifier oid : oids) {
                Extension extension = certHolder.getExtension(oid);
                if (extension != null) {

                    ASN1Primitive asn1Primitive = ASN1Primitive.fromByteArray(extension.getExtnValue().getOctets());
                    String  value = asn1Primitive.toString();

                    System.out.println("OID: " + oid.getId() + " Valor: " + value);

                    if (value.equals(identificacion)) {
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error loading certificate value", e);
        }
        return null;
    }

    /**
     * Splits on commas, then splits each trimmed token on equals signs, keeping only tokens with
     * exactly one equals sign. For example, "CN=A, O=B" gives {CN=A, O=B}. A value that itself
     * contains a comma or an equals sign is cut or dropped, and a repeated key such as a second OU
     * keeps the last one.
     */
    protected static Map<String, String> parseDistinguishedName(String dn) {
        Map<String, String> result = new HashMap<>();
        String[] tokens = dn.split(",");

        for (String token : tokens) {
            String[] parts = token.trim().split("=");
            if (parts.length == 2) {
                String key = parts[0];
                String value = parts[1];
                result.put(key, value);
            }
        }
        return result;
    }

    protected CertificateSubject getSubjectDetails(X509Certificate cert) {
        CertificateSubject subject = new CertificateSubject();
        // Keys are matched case-sensitively, and an attribute absent from the name leaves its
        // model field null.
        Map<String, String> subjectDetails = parseDistinguishedName(cert.getSubjectDN().getName());

        // The platform renders the name attributes with their full keywords
        subject.setSurName(subjectDetails.get("SURNAME"));
        subject.setGivenName(subjectDetails.get("GIVENNAME"));
        subject.setFullName(subjectDetails.get("CN"));
        subject.setSerialNumber(subjectDetails.get("SERIALNUMBER"));
        subject.setCountry(subjectDetails.get("C"));

        return subject;
    }

    protected CertificateIssuer getIssuerDetails(X509Certificate cert) {

        CertificateIssuer issuer = new CertificateIssuer();
        Map<String, String> issuerDetails = parseDistinguishedName(cert.getIssuerDN().getName());

        issuer.setCountry(issuerDetails.get("C"));
        issuer.setState(issuerDetails.get("ST"));
        issuer.setLocality(issuerDetails.get("L"));
        issuer.setOrganization(issuerDetails.get("O"));
        issuer.setOrganizationalUnit(issuerDetails.get("OU"));
        issuer.setCommonName(issuerDetails.get("CN"));

        return issuer;
    }
}
