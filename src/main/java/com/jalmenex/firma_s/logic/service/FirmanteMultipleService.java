package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;

public interface FirmanteMultipleService {

	/**
	 * Creates the signer record for one identification and phone.
	 */
	TFirmanteMultiple crearFirmanteMultiple(
	    String identificacion,
	    String telefono
	  );
}
