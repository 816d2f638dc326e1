/*
 * Contract for creating document records for a multiple-signer group and attaching signature
 * positions to them. Documents are built from DocumentDTO input tied to a TFirmanteMultiple. The
 * TDocumento list this produces is what asignarCoordenadasASolicitud takes, together with a
 * request and coordinate DTOs, to return TFirmaUbicacion entries.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.CoordenadaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;

import java.util.List;

public interface DocumentoCoreService {
    
    /**
     * Guarda documentos sin firmantes
     */
    List<TDocumento> guardarDocumentosNoFirmantes(List<DocumentDTO> documentosDTO, TFirmanteMultiple firmante);
    
    /**
     * Crea un documento base
     */
    TDocumento crearDocumentoBase(DocumentDTO documentoDTO, TFirmanteMultiple firmante);

    /**
     * Takes the same arguments and returns the same type as guardarDocumentosNoFirmantes.
     */
    List<TDocumento> guardarDocumentosConCoordenadas(List<DocumentDTO> documentosDTO, TFirmanteMultiple firmante);

    
    /**
     * Asigna coordenadas de firma a una solicitud
     */
    List<TFirmaUbicacion> asignarCoordenadasASolicitud(TSolicitud solicitud, List<TDocumento> documentos, 
                                                       List<CoordenadaDTO> coordenadasDTO);
}
