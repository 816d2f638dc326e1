/*
 * Parts of an X.509 issuer name, one field per distinguished-name attribute, with Lombok
 * accessors.
 */
package com.jalmenex.firma_s.logic.biometria.model.certificate;

import lombok.Data;

@Data
public class CertificateIssuer {
    private String country;
    private String state;
    private String locality;
    private String organization;
    private String organizationalUnit;
    private String commonName;
}
