/*
 * Queries multiple-signer groups. Although the repository is typed on TFirmanteMultiple, most of
 * its methods return the TSolicitud requests tied to a group through its codigoGrupo.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.view.FirmanteMultipleView;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface FirmanteMultipleDAO extends JpaRepository<TFirmanteMultiple, Long> {

    /**
     * Reference transactions come back in no set order, unlike the entity queries below, which
     * sort by id.
     */
    @Query("SELECT s.referenceTransaction FROM TSolicitud s WHERE s.firmanteMultiple.codigoGrupo=:codigoGrupo")
    List<String> findReferenceTransactionsByCodigoGrupo(String codigoGrupo);

    @Query("SELECT s FROM TSolicitud s WHERE s.firmanteMultiple.codigoGrupo = :codigoGrupo ORDER BY s.id")
    List<TSolicitud> findByCodigoGrupo(String codigoGrupo);

    
    /**
     * Runs the same query as findByCodigoGrupo but maps it to a single result; returns null when
     * the group has no request.
     */
    @Query("SELECT s FROM TSolicitud s WHERE s.firmanteMultiple.codigoGrupo = :codigoGrupo ORDER BY s.id")
    TSolicitud findOneByCodigoGrupo(String codigoGrupo);
    
    /**
     * The creation-date range is inclusive. Results are paged projections whose getters are filled
     * by the id, codigoGrupo, cantidadFirmantes and fechaCreacion aliases.
     */
    @Query("SELECT tfm.id as id, tfm.codigoGrupo as codigoGrupo, tfm.cantidadFirmantes as cantidadFirmantes, tfm.fechaCreacion as fechaCreacion FROM TFirmanteMultiple tfm WHERE tfm.cantidadFirmantes > '1' and tfm.fechaCreacion between :fechaInicio and :fechaFin")
    Page<FirmanteMultipleView> findGruposMultiplesEntreFechas(LocalDateTime fechaInicio, LocalDateTime fechaFin, Pageable pageable);
}
