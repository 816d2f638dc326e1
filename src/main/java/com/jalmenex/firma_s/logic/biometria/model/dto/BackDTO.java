/*
 * Carries a finger code string with accompanying metadata text.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BackDTO {
    private String fingerCode;
    private String metadata;
}
