/*
 * Serves dashboard metrics by passing a year, or a year and month, straight to TrasabilidadService
 * and returning its DTO lists as JSON. Both are POST endpoints that take request parameters. No
 * range checks happen here, so a value such as month 13 reaches the service unchanged.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaDiariaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dashboard.MetricaMensualDTO;
import com.jalmenex.firma_s.logic.biometria.service.TrasabilidadService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@AllArgsConstructor
@RestController
@RequestMapping("dashboard/v1")
public class DashboardController {
    private final TrasabilidadService trasabilidadService;

    @PostMapping("/mensual")
    public List<MetricaMensualDTO> mensual(@RequestParam int year) {
        return trasabilidadService.metricasMensuales(year);
    }

    /**
     * Both parameters are required ints, so a missing or non-numeric value fails binding with 400
     * before the service runs.
     */
    @PostMapping("/diaria")
    public List<MetricaDiariaDTO> diaria(@RequestParam int year, @RequestParam int month) {
        return trasabilidadService.metricasDiarias(year, month);
    }
}
