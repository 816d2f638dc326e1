/*
 * Monthly dashboard row: a period timestamp with signed and unsigned document counts.
 */
package com.jalmenex.firma_s.logic.biometria.model.dashboard;

import java.time.LocalDateTime;

public record MetricaMensualDTO(LocalDateTime periodo, long firmados, long noFirmados) {}
