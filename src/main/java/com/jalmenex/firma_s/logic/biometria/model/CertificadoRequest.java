/*
 * Holds a name paired with Base64 text; Lombok generates the accessors.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import lombok.Data;

@Data
public class CertificadoRequest {
	private String base64;
	private String nombre;
}
