/*
 * Finds and checks signing requests by reference transaction or by identification number, and
 * reads certificate data from the v_certificado_por_transaccion view. The date-bound native
 * queries use the database's CURRENT_DATE, so "today" follows the database clock.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.dto.FirmadocumentoDTO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SolicitudDAO extends JpaRepository<TSolicitud, Long> {

    /**
     * Checks whether the reference exists without loading the entity.
     */
    boolean existsByReferenceTransaction(String referenceTransaction);
    
    /**
     * Returns null when no request has this reference.
     */
    TSolicitud findByReferenceTransaction(String referenceTransaction);
    
    /**
     * LIMIT 1 without ORDER BY returns an unspecified row if the view holds several rows for one
     * reference. The aliases map the columns onto the FirmadocumentoDTO getters.
     */
    @Query(value = """
                    SELECT
                    v.solicitud_id AS solicitudId,
                    v.identification_number as identification,
                    v.reference_transaction AS referenceTransaction,
                    v.callback_status AS callbackStatus,
                    v.certificate AS certificate,
                    v.password AS password
                FROM v_certificado_por_transaccion v
                WHERE v.reference_transaction = :referenceTransaction
                LIMIT 1
                """, nativeQuery = true)
    FirmadocumentoDTO obtenerCertificadoPorReferencia(@Param("referenceTransaction") String referenceTransaction);

    /**
     * The time window runs from midnight of the current database date up to the next midnight. The
     * newest registry wins, and null comes back when the person has no request today.
     */
    @Query(value = """
                SELECT s.reference_transaction
                FROM t_solicitud s
                WHERE s.identification_number = :identificationNumber
                  AND s.date_registry >= CURRENT_DATE
                  AND s.date_registry < CURRENT_DATE + INTERVAL '1 day'
                ORDER BY s.date_registry DESC
                LIMIT 1
            """, nativeQuery = true)
    String findLatestTransactionToday(@Param("identificationNumber") String identificationNumber);

    /**
     * Only the request's own columns are read, joined to its group; newest group created today
     * wins.
     */
    @Query(value = """
                SELECT s.*
                FROM t_firmante_multiple fm
                JOIN t_solicitud s ON s.firmante_multiple_id = fm.id
                WHERE s.identification_number = :identificationNumber
                  AND s.date_registry >= CURRENT_DATE
                  AND s.date_registry < CURRENT_DATE + INTERVAL '1 day'
                ORDER BY fm.fecha_creacion DESC
                LIMIT 1
            """, nativeQuery = true)
    TSolicitud findByIdentificationNumber(@Param("identificationNumber") String identificationNumber);
    
    /**
     * Counts the view rows for the group; the result is zero when the group has none.
     */
    @Query(value = """
                SELECT COUNT(1)
                FROM v_certificado_por_transaccion v
                WHERE v.codigo_grupo = :codigoGrupo
            """, nativeQuery = true)
    int contarCertificadosPorGrupo(@Param("codigoGrupo") String codigoGrupo);
    

}
