package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for TCallbackBiometria rows, looked up through their request's multiple-signer group.
 */
public interface CallbackBiometriaDAO extends JpaRepository<TCallbackBiometria, Long>{
    
    /**
     * Matches the group code of the linked request, not a request's own reference transaction.
     */
    @Query(value = """
    SELECT t FROM TCallbackBiometria t
    WHERE t.solicitud.firmanteMultiple.codigoGrupo = :codigoGrupo""")
    List<TCallbackBiometria> findByCodigoGrupo(String codigoGrupo);
}
