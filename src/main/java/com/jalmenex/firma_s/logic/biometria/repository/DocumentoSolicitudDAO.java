/*
 * Serves document listings and detail reads through projections over the DocumentoSolicitudView
 * entity, plus a native filtered search on v_documento_solicitud. Derived methods build their
 * queries from their method names, while the native queries map SQL columns to the projection
 * getters.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoDetalleView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoFiltroView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoResumenView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoSolicitudView;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The findById(long) below overloads the inherited findById(Long), which returns an Optional; the
 * primitive version returns the detail projection directly.
 */
public interface DocumentoSolicitudDAO extends JpaRepository<DocumentoSolicitudView, Long> {
 // Método para obtener documentos paginados
    Page<DocumentoResumenView> findAllByOrderByFechaRegistroDesc(Pageable pageable);

    // Método para obtener detalle por ID
    DocumentoDetalleView findById(long id);
    

    /**
     * Reads t_documento directly. The id and the document code must both match, so a wrong code
     * returns null instead of the document.
     */
    @Query(value = """
            SELECT td.id, td.nombre,td.archivo_base64,td.archivo_base64signed,td.codigo_documento, td.fecha_registro, td.fecha_firmado, td.firmado FROM t_documento td WHERE td.id = :id AND td.codigo_documento = :codigo;""", nativeQuery = true)
    DocumentoDetalleView findByIdAndCodigoDocumento(long id, String codigo);
    
    /**
     * Derived query; the value is matched against identificationNumber.
     */
    List<DocumentoFiltroView> findByIdentificationNumber(String identificationNumber);

    /**
     * Each null argument switches its condition off. For example, passing only firmado=true
     * returns every signed document for any cedula, city and date. A null date bound compares
     * fecha_registro with itself, so rows whose fecha_registro is null never match. The countQuery
     * repeats the same WHERE to produce the page total, so both must change together.
     */
    @Query(value = """
                SELECT id, codigo_documento, nombre, identification_number, nombres_completos, city, firmado
                FROM v_documento_solicitud
                WHERE (:cedula IS NULL OR identification_number = :cedula)
                  AND (:city IS NULL OR city = :city)
                  AND (:firmado IS NULL OR firmado = :firmado)
                  AND (fecha_registro >= COALESCE(:fechaInicio, fecha_registro))
                  AND (fecha_registro <= COALESCE(:fechaFin, fecha_registro))
                ORDER BY fecha_registro DESC
            """, countQuery = """
                    SELECT COUNT(*)
                    FROM v_documento_solicitud
                    WHERE (:cedula IS NULL OR identification_number = :cedula)
                      AND (:city IS NULL OR city = :city)
                      AND (:firmado IS NULL OR firmado = :firmado)
                      AND (fecha_registro >= COALESCE(:fechaInicio, fecha_registro))
                      AND (fecha_registro <= COALESCE(:fechaFin, fecha_registro))
                    """, nativeQuery = true)
    Page<DocumentoFiltroView> filtrarDocumentos(
            @Param("cedula") String cedula,
            @Param("city") String city,
            @Param("firmado") Boolean firmado,
            @Param("fechaInicio") LocalDateTime fechaInicio,
            @Param("fechaFin") LocalDateTime fechaFin,
            Pageable pageable
    );
}
