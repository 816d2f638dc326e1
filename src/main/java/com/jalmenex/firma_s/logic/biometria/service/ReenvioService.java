/*
 * Contract for notifying about and resending biometric callbacks and documents. Every method
 * returns void, so outcomes are not reported back to the caller.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

public interface ReenvioService {
    void notificarBiometria(TCallbackBiometria callbackData);

    void notificarDocumentos(String codigoGrupo);

    void reenvioBiometriaCallback(String codigoGrupo);

    void reenvioBiometriaFirmaCallback(String codigoGrupo);

    void reenvioDocumentos(String codigoGrupo, String url);
}
