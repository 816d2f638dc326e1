/*
 * Holds one document's code, name, Base64-encoded PDF and coordinates; Lombok generates accessors,
 * equals, hashCode and toString.
 */
package com.jalmenex.firma_s.logic.model.dto;

import com.jalmenex.firma_s.logic.biometria.model.dto.CoordenadaDTO;

import java.util.List;

import lombok.Data;

@Data
public class DocumentoDTO {
    private String codigoDoc;
    private String nombreDoc;
    private String pdfBase64;
    /**
     * Nothing here initialises the list, so it stays null until a setter assigns it.
     */
    private List<CoordenadaDTO> coordenadas;
}
