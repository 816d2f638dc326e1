/*
 * Creates and saves a new signer group record from a group code and signer count, stamped with the
 * current time, and returns the entity that the repository's save gives back.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.repository.FirmanteMultipleDAO;
import com.jalmenex.firma_s.logic.biometria.service.FirmanteMultipleService;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FirmanteMultipleServiceImpl implements FirmanteMultipleService {


    private final FirmanteMultipleDAO firmanteMultipleDAO;

    @Override
    public TFirmanteMultiple crearFirmanteMultiple(String codigoGrupo, String cantidadFirmantes) {
        TFirmanteMultiple firmantes = new TFirmanteMultiple();
        firmantes.setCodigoGrupo(codigoGrupo);
        // The count is kept as the string passed in, with no parsing or range check here.
        firmantes.setCantidadFirmantes(cantidadFirmantes);
        firmantes.setFechaCreacion(LocalDateTime.now());
        return firmanteMultipleDAO.save(firmantes);
    }


}
