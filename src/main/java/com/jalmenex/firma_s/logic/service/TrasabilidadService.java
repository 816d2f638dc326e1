/*
 * Contract for usage metrics: monthly figures for a year, and daily figures for a year and month.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaDiariaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaMensualDTO;

import java.util.List;

public interface TrasabilidadService {

	List<MetricaMensualDTO> metricasMensuales(int anio);
	
	List<MetricaDiariaDTO> metricasDiarias(int anio, int mes);
}
