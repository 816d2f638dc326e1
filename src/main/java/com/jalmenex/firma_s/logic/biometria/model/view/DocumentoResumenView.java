/*
 * Read-only getter interface summarising a document: identity, name, registration time and signed
 * flag, plus the signer's identification, full names and city.
 */
package com.jalmenex.firma_s.logic.biometria.model.view;

import java.time.LocalDateTime;

public interface DocumentoResumenView {

    Long getId();

    String getCodigoDocumento();

    String getNombre();

    LocalDateTime getFechaRegistro();

    Boolean getFirmado();
    String getIdentificationNumber();
    String getNombresCompletos();
    String getCity();
}
