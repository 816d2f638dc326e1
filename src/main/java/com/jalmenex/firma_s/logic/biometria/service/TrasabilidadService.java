/*
 * Contract for dashboard metrics: monthly metrics for a given year, and daily metrics for a given
 * year and month.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaDiariaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaMensualDTO;

import java.util.List;

public interface TrasabilidadService {
    List<MetricaMensualDTO> metricasMensuales(int anio);
    List<MetricaDiariaDTO> metricasDiarias(int year, int month);
}
