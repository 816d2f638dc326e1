/*
 * Contract for forwarding biometric, signature and document callbacks for a group code, and for
 * sending notifications about them.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

public interface ReenvioService {

	void reenvioBiometriaCallback(String codigoGrupo);

	void reenvioBiometriaFirmaCallback(String codigoGrupo);

	void reenvioDocumentos(String codigoGrupo,String estado);

	void notificarBiometria(TCallbackBiometria callback);

	void notificarDocumentos(String codigoGrupo);
}
