/*
 * Carries one document as Base64 text with name, type, page and coordinate strings. Jackson
 * ignores unknown JSON fields on read and omits null fields on write.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class DocumentsModel {

	private String nombre;
	private String tipo;
	private String archivoBase64;
	
	private String pagina;
	private String coordenada;
	private String coordenadaStamp;
}
