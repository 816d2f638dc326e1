/*
 * Carries one document and its signing state. firmado is a primitive, so it reads false when not
 * set, while an unset fechaFirmado stays null.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DocumentoFirmadoDTO {
    private Long id;
    private String nombre;
    private String tipo;
    private String codigoDocumento;
    private LocalDateTime fechaRegistro;
    private LocalDateTime fechaFirmado;
    private String archivoBase64Signed;
    private boolean firmado;
}
