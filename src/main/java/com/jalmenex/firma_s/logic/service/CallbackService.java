/*
 * Contract for the biometric callback flow: storing an incoming callback, signing and forwarding
 * documents for a transaction reference, and signing a group's documents using a signer's
 * identification, phone and address.
 */
package com.jalmenex.firma_s.logic.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.utils.ApiResponse;

import org.springframework.http.ResponseEntity;

public interface CallbackService {

  ResponseEntity<ApiResponse<?>> guardarCallbackBiometria(TCallbackBiometria callback);

  void procesarFirmadoYReenvio(String referenceTransaction);

  ResponseEntity<ApiResponse<?>> firmarDocumentos(String codigoGrupo, String identificacion, String telefono,
    String ciudad, String direccion) throws JsonMappingException, JsonProcessingException;

}
