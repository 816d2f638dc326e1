/*
 * Signature placement for a document code: page and coordinate as raw JSON nodes, plus float X and
 * Y.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CoordenadaDTO {
    private String codigoDocumento;
    private JsonNode pagina;
    private float posX;
    private float posY;
    private JsonNode coordenada;
}
