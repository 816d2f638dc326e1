/*
 * Contract for sending a transactional-signature request. The implementation returns the remote
 * service's full response, including status and headers, with the body typed as DataFirmaS.
 */
package com.jalmenex.firma_s.logic.biometria.restTemplate.service;

import com.jalmenex.firma_s.logic.biometria.data.DataFirmaS;

import org.springframework.http.ResponseEntity;

public interface FirmaSeguraServiceAPI {
    ResponseEntity<DataFirmaS> sendToFirmaSegura(
            String referenceTransaction, String fingerCode,
            String telefono, String city, String address,
            String callbackUrl, String identificationNumber, int validationLinkLifeTime, String email);

}
