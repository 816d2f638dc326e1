/*
 * Holds one image entry: type, reference, image text, confidence and similarity scores, and a
 * validity flag, with Lombok accessors.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ImageDataDTO {
    private String type;
    private String imageReference;
    private String image;
    private double confidence;
    private double similarity;
    private boolean valid;
}
