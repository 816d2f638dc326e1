/*
 * Builds dashboard series of signed and unsigned counts from DocumentoMetricaDAO, either per month
 * over a whole year or per day over one month. Each row is turned into a DTO dated at the first
 * moment of its period.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaDiariaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaMensualDTO;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoMetricaDAO;
import com.jalmenex.firma_s.logic.biometria.service.TrasabilidadService;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TrasabilidadServiceImpl implements TrasabilidadService {
	private final DocumentoMetricaDAO metricsDAO;

	@Override
	public List<MetricaMensualDTO> metricasMensuales(int year) {

		// The range runs from 00:00 on January 1 to 23:59:59 on December 31 of the requested year.
		LocalDateTime inicio = LocalDateTime.of(year, 1, 1, 0, 0);
		LocalDateTime fin = LocalDateTime.of(year, 12, 31, 23, 59, 59);

		// Each row is dated on the first of its month at midnight, so March becomes
		// year-03-01T00:00.
		return metricsDAO.obtenerMetricasMensuales(inicio, fin).stream()
				.map(p -> new MetricaMensualDTO(
						LocalDateTime.of(p.getYear(), p.getMonth(), 1, 0, 0), p.getFirmados(),
						p.getNoFirmados()))
				.toList();
	}

	@Override
	public List<MetricaDiariaDTO> metricasDiarias(int year, int month) {

		LocalDateTime inicio = LocalDateTime.of(year, month, 1, 0, 0);
		// lengthOfMonth covers leap years: February 2024 ends at 2024-02-29T23:59:59. A month
		// outside 1..12 throws DateTimeException before the DAO is called.
		LocalDateTime fin = LocalDateTime.of(year, month, YearMonth.of(year, month).lengthOfMonth(), 23, 59, 59);

		return metricsDAO.obtenerMetricasDiarias(inicio, fin).stream()
				.map(p -> new MetricaDiariaDTO(
						LocalDateTime.of(p.getYear(), p.getMonth(), p.getDay(), 0, 0),
						p.getFirmados(), p.getNoFirmados()))
				.toList();
	}

}
