/*
 * Carries a document's transaction reference, code, name, registration and signing times and
 * signed PDF in Base64, with Lombok constructors.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentoEnvioDTO {
    private String referenceTransacction;
    private String codigoDoc;
    private String nombreDoc;
    private LocalDateTime fechaRegistro;
    private LocalDateTime fechaFirmado;
    private String pdfBase64Signed;
    /**
     * A new instance starts as unsigned.
     */
    private boolean firmado=false;
}
