/*
 * Pairs an identification number with a metadata string, with Lombok accessors and constructors.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FrontDTO {
    private String identificationNumber;
    private String metadata;
}
