/*
 * Produces per-month and per-day counts of signed and unsigned documents within a time range. Both
 * queries date each document by fechaFirmado when it is present and by fechaRegistro otherwise,
 * and use that same date for filtering, grouping and ordering.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.dashboard.projection.MetricaDiariaProjection;
import com.jalmenex.firma_s.logic.biometria.model.dashboard.projection.MetricaMensualProjection;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DocumentoMetricaDAO
        extends JpaRepository<TDocumento, Long> {

    /**
     * BETWEEN includes both bounds. A period with no documents yields no row rather than a zero
     * row. A document registered in one month and signed in the next falls in the later month.
     * Documents whose firmado is null add to neither sum.
     */
    @Query("""
    SELECT
        YEAR(COALESCE(d.fechaFirmado, d.fechaRegistro))  AS year,
        MONTH(COALESCE(d.fechaFirmado, d.fechaRegistro)) AS month,
        SUM(CASE WHEN d.firmado = true  THEN 1 ELSE 0 END)  AS firmados,
        SUM(CASE WHEN d.firmado = false THEN 1 ELSE 0 END) AS noFirmados
    FROM TDocumento d
    WHERE COALESCE(d.fechaFirmado, d.fechaRegistro)
          BETWEEN :inicio AND :fin
    GROUP BY
        YEAR(COALESCE(d.fechaFirmado, d.fechaRegistro)),
        MONTH(COALESCE(d.fechaFirmado, d.fechaRegistro))
    ORDER BY year, month
""")
    List<MetricaMensualProjection> obtenerMetricasMensuales(
            LocalDateTime inicio,
            LocalDateTime fin
    );

    /**
     * Applies the same dating and counting rules as the monthly query, but per day, ordered by
     * year, month and day.
     */
    @Query("""
    SELECT
        YEAR(COALESCE(d.fechaFirmado, d.fechaRegistro))  AS year,
        MONTH(COALESCE(d.fechaFirmado, d.fechaRegistro)) AS month,
        DAY(COALESCE(d.fechaFirmado, d.fechaRegistro))   AS day,
        SUM(CASE WHEN d.firmado = true  THEN 1 ELSE 0 END)  AS firmados,
        SUM(CASE WHEN d.firmado = false THEN 1 ELSE 0 END) AS noFirmados
    FROM TDocumento d
    WHERE COALESCE(d.fechaFirmado, d.fechaRegistro)
          BETWEEN :inicio AND :fin
    GROUP BY
        YEAR(COALESCE(d.fechaFirmado, d.fechaRegistro)),
        MONTH(COALESCE(d.fechaFirmado, d.fechaRegistro)),
        DAY(COALESCE(d.fechaFirmado, d.fechaRegistro))
    ORDER BY year, month, day
""")
    List<MetricaDiariaProjection> obtenerMetricasDiarias(
            LocalDateTime inicio,
            LocalDateTime fin
    );
}
