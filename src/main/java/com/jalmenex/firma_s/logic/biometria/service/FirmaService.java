/*
 * Contract for signing the files in a FilesToSign and for validating a document from a code and a
 * number. Signing may throw CustomException.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.FilesToSign;

import org.springframework.http.ResponseEntity;

public interface FirmaService {
    ResponseEntity<?> signDocWithQR(FilesToSign requestValid) throws CustomException, Exception;

    ResponseEntity<?> validarDocumento(String codigo,String numeroDocumento);
}
