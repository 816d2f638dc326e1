package com.jalmenex.firma_s.logic.biometria.model.dto;

/**
 * Projection of v_certificado_por_transaccion: the signer's certificate (Base64 PKCS#12) and its
 * encrypted password.
 */
public interface FirmadocumentoDTO {
    /**
     * Getter names must match the view's column aliases, or the projection leaves those values
     * null.
     */
    Long getSolicitudId();
    String getIdentification();
    String getReferenceTransaction();
    String getCallbackStatus();
    String getCertificate();
    String getPassword();
}
