/*
 * Reads documents and signers that belong to one multiple-signer group, either by the group's
 * numeric id or by its codigoGrupo text code. The JPQL queries return TDocumento entities or
 * counts. The two native queries return interface projections whose getters are filled by matching
 * SQL column aliases, so renaming an alias breaks that mapping.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoFirmanteView;
import com.jalmenex.firma_s.logic.biometria.model.view.SolicitudFirmanteView;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentoDAO extends JpaRepository<TDocumento, Long>{
    
    @Query("select t from TDocumento t where t.grupo.id = :grupoId")
    List<TDocumento> findDocumentsByGrupo(Long grupoId);
    
    /**
     * DISTINCT counts each document once even if the join repeats it. Paired with
     * contarFirmadosPorGrupo, this gives progress, e.g. 3 signed out of 5 in total.
     */
    @Query("SELECT COUNT(DISTINCT d) FROM TDocumento d JOIN d.grupo g  WHERE g.codigoGrupo = :codigoGrupo")
    long contarTotalPorGrupo(String codigoGrupo);

    /**
     * Only rows whose firmado is exactly true are counted; false and null are both left out.
     */
    @Query("SELECT COUNT(DISTINCT d) FROM TDocumento d JOIN d.grupo g  WHERE g.codigoGrupo = :codigoGrupo AND d.firmado = true")
    long contarFirmadosPorGrupo(String codigoGrupo);
    
    @Query("SELECT d FROM TDocumento d JOIN d.grupo g WHERE g.codigoGrupo = :codigoGrupo")
    List<TDocumento> findAllDocumentsByGrupo(@Param("codigoGrupo") String codigoGrupo);
    
    /**
     * The native SQL names the pruebas schema explicitly, so it reads those tables whatever the
     * connection's default schema is. It returns one row per request linked to the group.
     */
    @Query(value = """
    SELECT
        ts.id,
        ts.nombres_completos AS nombresCompletos,
        ts.identification_number AS identificationNumber,
        ts.cellphone_number AS cellphoneNumber,
        ts.address,
        ts.reference_transaction AS referenceTransaction
    FROM pruebas.t_firmante_multiple tfm
    JOIN pruebas.t_solicitud ts
      ON ts.firmante_multiple_id =tfm.id
    WHERE tfm.codigo_grupo = :codigoGrupo
""", nativeQuery = true)
    List<SolicitudFirmanteView> findFirmantesByCodigoGrupo(@Param("codigoGrupo") String codigoGrupo);
    
    @Query(value = """
    SELECT
        tfm.codigo_grupo AS codigoGrupo,
        td.id,
        td.nombre,
        td.fecha_registro AS fechaRegistro,
        td.fecha_firmado AS fechaFirmado,
        td.firmado,
        td.codigo_documento AS codigoDocumento
    FROM pruebas.t_documento td
    JOIN pruebas.t_firmante_multiple tfm
      ON tfm.id = td.grupo_id
    WHERE tfm.codigo_grupo = :codigoGrupo
""", nativeQuery = true)
    List<DocumentoFirmanteView> findDocumentosByCodigoGrupo(@Param("codigoGrupo") String codigoGrupo);

}
