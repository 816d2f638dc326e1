/*
 * Contract for querying stored documents: filtered and paged listings, a PDF fetched by code, and
 * the signers or documents of a group code. Every method answers with a ResponseEntity of
 * ApiResponse. Date bounds arrive as strings, and paged queries take a Spring Data Pageable.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;

public interface DocumentoService {
    ResponseEntity<ApiResponse<?>> filtrarMultipleDocumento(String estadoDocumento, String fechaFirmadoInicio, String fechaFirmadoFin, Pageable pageable);

    ResponseEntity<ApiResponse<?>> filtrarDocumentos(String cedula, String city, Boolean firmado, String fechaFirmadoInicio, String fechaFirmadoFin, Pageable pageable);

    ResponseEntity<ApiResponse<?>> FindAllDocuments(Pageable pageable);

    ResponseEntity<ApiResponse<?>> getPdfByCodigo(String id, String codigoDocumento);

    ResponseEntity<ApiResponse<?>> getFirmantesByCodigoGrupo(String codigoGrupo);

    ResponseEntity<ApiResponse<?>> getDocumentosByCodigoGrupo(String codigoGrupo);
}
