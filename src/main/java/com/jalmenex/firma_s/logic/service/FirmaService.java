/*
 * Contract for signing a file with a QR-bearing signature and for validating a document by its
 * hash and security code.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.FilesToSign;

import org.springframework.http.ResponseEntity;

public interface FirmaService {

  ResponseEntity<?> signDocWithQR(FilesToSign file) throws CustomException, Exception;

	ResponseEntity<?> validarDocumento(String hash, String codigoSeguridad);
}
