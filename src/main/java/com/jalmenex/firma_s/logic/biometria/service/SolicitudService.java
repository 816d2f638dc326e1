/*
 * Contract for the request operations of the biometric and signing flow. Each method takes raw
 * string parameters and returns a finished ResponseEntity wrapping an ApiResponse, so the
 * implementation chooses the HTTP status. Methods that take documentos or firmantes receive JSON
 * text and may throw Jackson parse exceptions.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import org.springframework.http.ResponseEntity;

public interface SolicitudService {

    /**
     * Every argument is a String, including the link lifetime, so any number parsing or validation
     * belongs to the implementation.
     */
    ResponseEntity<ApiResponse<?>> saveSolicitud(String fingerCode, String phoneNumber, String city,
            String domicile, String webhookUrl, String identificationNumber, String validationLinkLifeTime,
            String email);

    /**
     * Differs from SolicitudGenericBiometria only by the extra documentos argument, which is JSON
     * text.
     */
    ResponseEntity<ApiResponse<?>> SolicitudGenericBiometriaFirma(String customerCode, String identificationNumber,
            String fingerCode, String name, String lastName, String mothersLastName, String email,
            String phoneNumber, String domicile, String city, String documentos, String reason, String origen,
            String webhookUrl, String validationLifeTime, String channel)
            throws JsonMappingException, JsonProcessingException;

    ResponseEntity<ApiResponse<?>> saveDocuments(String identificacion, String documentos)
            throws JsonMappingException, JsonProcessingException;

    ResponseEntity<ApiResponse<?>> getInformacion4Firma(String dni);

    /**
     * firmantes and documentos are both JSON text. Only JsonProcessingException is declared, and
     * it also covers JsonMappingException, which is its subclass.
     */
    ResponseEntity<ApiResponse<?>> saveMultiplesFirmantes(String firmantes, String validationLifeTime,
            String webhookUrl, String documentos, String reason) throws JsonProcessingException;

    ResponseEntity<ApiResponse<?>> SolicitudGenericBiometria(String customerCode, String identificationNumber,
            String fingerCode, String name, String lastName, String mothersLastName, String email,
            String phoneNumber, String domicile, String city, String reason, String origen, String webhookUrl,
            String validationLifeTime, String channel) throws JsonMappingException, JsonProcessingException;

    ResponseEntity<ApiResponse<?>> solicitudBiometriaSimple(String customerCode, String identificationNumber,
            String fingerCode, String name, String lastName, String mothersLastName, String email,
            String phoneNumber, String domicile, String city, String reason, String origen, String webhookUrl,
            String validationLifeTime, String channel) throws JsonMappingException, JsonProcessingException;

    /**
     * Looks up by referenceTransaction, where saveDocuments looks up by identificacion.
     */
    ResponseEntity<ApiResponse<?>> registrarDocumentosYFirmar(String referenceTransaction, String documentos)
            throws JsonMappingException, JsonProcessingException;
}
