/*
 * Wraps a single ProcessedDTO so it nests under IndicatorDTO's metadata field.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MetadataDTO {
    private ProcessedDTO processed;
}
