package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface SignDocumentoService {
    /**
     * Returns the signed PDF as Base64, signed once at each of the given locations, or a text
     * starting with "Error firmando PDF:" when signing fails.
     */
    String signDocumento(String pdfBase64,
            byte[] certificadoBytes,
            String password,
            List<TFirmaUbicacion> coordenadas,
            String identification);
    /**
     * Signs all documents of a group and returns one DTO per document.
     */
    ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> signAllDocumentsForGroup(String referenceTransaction);
    ResponseEntity<?> validarDocumento(String base64, String identificacion);
}
