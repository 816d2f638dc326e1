/*
 * Contract for storing biometric callbacks and for signing and returning the documents of a
 * transaction. Each method wraps its result in a ResponseEntity of ApiResponse, so the
 * implementation sets both the HTTP status and the payload.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface CallbackService {
    ResponseEntity<ApiResponse<?>> guardarCallbackBiometria(TCallbackBiometria requestCallback);

    /**
     * The payload is a list of DocumentoFirmadoDTO, looked up by the transaction reference.
     */
    ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> procesarFirmadoYReenvio(String referenceTransaction);

    /**
     * Signs documents with the given certificate. Jackson parsing errors propagate to the caller.
     */
    ResponseEntity<ApiResponse<?>> firmarDocumentos(String identification, String referenceTransaction, String certificate, String password, String documentosJson) throws JsonMappingException, JsonProcessingException;
}
