/*
 * Contract for signing named document bytes with a reason, signature locations and a security
 * code, and for validating by hash.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface SignDocumentoService {

  public String signDocumento(String nombre, byte[] arreglo, String motivo, List<TFirmaUbicacion> ubicaciones, String codigoSeguridad);

  public ResponseEntity<?> validarDocumento(String hash, String codigoSeguridad);
}
