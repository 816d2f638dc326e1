package com.jalmenex.firma_s.logic.biometria.model.certificate;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Data of a signer's X.509 certificate, as CertificateDataExtractor reads it.
 */
@Data
public class CertificateModel {
    private CertificateIssuer issuer;
    private CertificateSubject subject;
    private String serialNumber;
    /**
     * These have no zone, so comparisons must use the zone the extractor used.
     */
    private LocalDateTime validFrom;
    private LocalDateTime validTo;
}
