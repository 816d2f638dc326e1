package com.jalmenex.firma_s.logic.biometria.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Page and lower-left corner, in PDF points, of a visible signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LocalizacionModel {
    private int page;
    /**
     * In points (1/72 inch), measured from the page's lower-left corner.
     */
    private float x;
    private float y;
}
