/*
 * Reports a document's signing status together with its request, the signer's identification and
 * transaction reference, and the counts of expected and completed signers. Lombok generates the
 * accessors.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DocumentoEstadoFirmaDTO {
    private Long documentoId;
    private String codigoDocumento;
    private String nombreDocumento;

    private Long solicitudId;
    private String identificationNumber;
    private String referenceTransaction;

    private Integer cantidadFirmantes;
    private Integer firmantesCompletados;

    private String estadoDocumento;
    private String estadoCertificado;

    private LocalDateTime fechaRegistro;
    private LocalDateTime fechaFirmado;
}
