/*
 * Holds a transaction callback: reference, status, response date, image data, attempt counts, IP
 * and an indicator.
 */
package com.jalmenex.firma_s.logic.biometria.model.dto;

import com.jalmenex.firma_s.logic.model.dto.ImageDataDTO;
import com.jalmenex.firma_s.logic.model.dto.IndicatorDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CallbackDTO {

    private String referenceTransaction;
    private String status;
    private String responseDate;
    private List<ImageDataDTO> imageData;
    /**
     * Primitive counts default to 0, so an unset count looks the same as zero attempts.
     */
    private int frontAttempt;
    private int backAttempt;
    private int selfieAttempt;
    private String ip;
    private IndicatorDTO indicator;
}
