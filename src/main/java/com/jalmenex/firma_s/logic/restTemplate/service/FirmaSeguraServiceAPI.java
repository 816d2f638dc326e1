/*
 * Contract for posting a signature request to the external signing service, returning the whole
 * HTTP response so callers can read both the status and the DataFirmaS body.
 */
package com.jalmenex.firma_s.logic.restTemplate.service;

import com.jalmenex.firma_s.logic.biometria.data.DataFirmaS;

import org.springframework.http.ResponseEntity;

public interface FirmaSeguraServiceAPI {

  ResponseEntity<DataFirmaS> sendToFirmaSegura(
    String referenceTransaction,
    String fingerCode,
    String telefono,
    String city,
    String address,
    String callbackUrl,
    String identificationNumber,
    int validationLinkLifeTime,
    String email);
}
