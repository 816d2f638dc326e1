/*
 * Holds one document's name, type, Base64 content, code and two JSON fields that may hold a single
 * text node or an array. Lombok generates the accessors, and two helpers flatten those fields into
 * lists of strings.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DocumentDTO {

    private String nombre;
    private String tipo;
    private String archivoBase64;
    private JsonNode pagina; // una página (texto) o varias (arreglo)
    private String codigoDocumento;
    private JsonNode coordenada;

    // Método helper para obtener las páginas como lista
    public List<String> getPaginasComoLista() {
        List<String> paginas = new ArrayList<>();

        // A missing or JSON-null field gives an empty list, never null.
        if (pagina == null || pagina.isNull()) {
            return paginas;
        }

        // A number or object matches neither branch, so the list stays empty.
        if (pagina.isTextual()) {
            paginas.add(pagina.asText());
        } else if (pagina.isArray()) {
            for (JsonNode p : pagina) {
                // Each element is read with asText, so an array such as [1, "2"] yields "1" and
                // "2".
                paginas.add(p.asText());
            }
        }

        return paginas;
    }

    // Método helper para obtener las coordenadas como lista
    public List<String> getCoordenadasComoLista() {
        List<String> coords = new ArrayList<>();

        if (coordenada == null || coordenada.isNull()) {
            return coords;
        }

        // Follows the same text-or-array rule as the page helper.
        if (coordenada.isTextual()) {
            coords.add(coordenada.asText());
        } else if (coordenada.isArray()) {
            for (JsonNode c : coordenada) {
                coords.add(c.asText());
            }
        }

        return coords;
    }
}
