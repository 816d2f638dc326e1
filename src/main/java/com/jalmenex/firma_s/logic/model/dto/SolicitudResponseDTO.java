/*
 * Mutable response holder filled through setters after no-args construction; short_url yields
 * getShort_url and setShort_url.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SolicitudResponseDTO {
    private String codigo;
    private String identificacion;
    private String url;
    private String short_url;
}
