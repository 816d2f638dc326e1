/*
 * Parts of a signer's subject name, including its serial-number attribute, with Lombok accessors.
 */
package com.jalmenex.firma_s.logic.biometria.model.certificate;

import lombok.Data;

@Data
public class CertificateSubject {
    private String surName;
    private String givenName;
    private String fullName;
    private String serialNumber;
    private String country;
}
