/*
 * Returns every signature placement stored for a given document id as TFirmaUbicacion entities; a
 * document with no placements gives an empty list.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface FirmaUbicacionDAO extends JpaRepository<TFirmaUbicacion, Long>{
    
    @Query("SELECT t FROM TFirmaUbicacion t WHERE t.documento.id = :idDocumento")
    List<TFirmaUbicacion> findLocationByIdDocumento(Long idDocumento);
    
}
