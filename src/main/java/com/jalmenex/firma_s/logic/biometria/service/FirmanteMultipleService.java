package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;

/**
 * Servicio para gestionar firmantes múltiples
 */
public interface FirmanteMultipleService {
    
    /**
     * Crea un firmante múltiple
     */
    TFirmanteMultiple crearFirmanteMultiple(String codigoGrupo, String cantidadFirmantes);
}
