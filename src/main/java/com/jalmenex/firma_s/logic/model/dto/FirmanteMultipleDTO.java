package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * DTO con la información de un firmante múltiple.
 */

@Data
@AllArgsConstructor
public class FirmanteMultipleDTO {

	/**
	 * The all-args constructor takes these fields in declaration order, so reordering them
	 * silently changes every caller's argument order.
	 */
	private String codigoCliente;
	private String nombresCompletos;
	private String  referenceTransaction;
	
}
