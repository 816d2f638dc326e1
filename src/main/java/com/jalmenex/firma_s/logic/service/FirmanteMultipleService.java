package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;

public interface FirmanteMultipleService {

	/**
	 * Creates the signer group with its code and signer count.
	 */
	TFirmanteMultiple crearFirmanteMultiple(
	    String codigoGrupo,
	    String cantidadFirmantes
	  );
}
