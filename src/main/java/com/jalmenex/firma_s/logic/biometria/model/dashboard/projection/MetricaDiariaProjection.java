/*
 * Read-only view of one day's metrics: year, month, day and two counts.
 */
package com.jalmenex.firma_s.logic.biometria.model.dashboard.projection;

public interface MetricaDiariaProjection {
    Integer getYear();
    Integer getMonth();
    Integer getDay();
    Long getFirmados();
    Long getNoFirmados();
}
