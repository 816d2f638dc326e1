package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface SignDocumentoService {
    /**
     * Returns a String result. The coordinates arrive both as a URL string and as a list of
     * locations.
     */
    String signDocumento(String codigoDocumento,
            byte[] firmaImage,
            String coordenadasURL,
            List<TFirmaUbicacion> ubicaciones,
            String tipoFirma);
    /**
     * Signs all documents of a group and returns one DTO per document.
     */
    ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> signAllDocumentsForGroup(String codigoGrupo);
    ResponseEntity<?> validarDocumento(String codigo, String numeroDocumento);
}
