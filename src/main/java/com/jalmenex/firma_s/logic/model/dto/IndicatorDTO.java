/*
 * Groups front and back data, metadata and a confidence kept as text, unlike ImageDataDTO's
 * numeric confidence.
 */
package com.jalmenex.firma_s.logic.model.dto;

import com.jalmenex.firma_s.logic.biometria.model.dto.BackDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class IndicatorDTO {
    private FrontDTO front;
    /**
     * BackDTO is imported from the biometria package, while FrontDTO resolves from this package.
     */
    private BackDTO back;
    private MetadataDTO metadata;
    private String confidence;
}
