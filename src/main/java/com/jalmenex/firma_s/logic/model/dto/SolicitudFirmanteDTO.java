/*
 * Immutable-shaped signer record built only through the all-args constructor, so all six values
 * are passed in declared order.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SolicitudFirmanteDTO {
    private Long id;
    private String nombresCompletos;
    private String identificationNumber;
    private String cellphoneNumber;
    private String address;
    private String referenceTransaction;
}
