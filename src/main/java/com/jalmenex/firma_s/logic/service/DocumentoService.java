/*
 * Contract for querying documents. It offers paged filters by name, code, identification, signed
 * state or date range, a paged listing of all documents, a PDF fetch by code and mode, and a
 * group's signers or documents. Every method wraps its answer in an ApiResponse.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.utils.ApiResponse;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;

public interface DocumentoService {

  ResponseEntity<ApiResponse<?>> filtrarMultipleDocumento(String nombre, String codigo, String identificacion, Pageable pageable);

  ResponseEntity<ApiResponse<?>> filtrarDocumentos(String nombre,String codigo,Boolean firmado,String fechaInicio,String fechaFin, Pageable pageable);

  ResponseEntity<ApiResponse<?>> FindAllDocuments (Pageable pageable);

  ResponseEntity<ApiResponse<?>> getPdfByCodigo(String codigo, String modo);

  ResponseEntity<ApiResponse<?>> getFirmantesByCodigoGrupo (String codigoGrupo);

  ResponseEntity<ApiResponse<?>> getDocumentosByCodigoGrupo(String codigoGrupo);
}
