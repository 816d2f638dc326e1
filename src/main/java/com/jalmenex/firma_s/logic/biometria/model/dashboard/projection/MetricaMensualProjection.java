/*
 * Read-only view of one month's metrics: year, month and two counts.
 */
package com.jalmenex.firma_s.logic.biometria.model.dashboard.projection;

public interface MetricaMensualProjection {
    Integer getYear();
    Integer getMonth();
    Long getFirmados();
    Long getNoFirmados();
}
