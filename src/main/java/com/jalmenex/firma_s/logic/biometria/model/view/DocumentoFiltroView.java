/*
 * Read-only getter interface pairing a document's identity, name and signed flag with the signer's
 * identification, full names and city.
 */
package com.jalmenex.firma_s.logic.biometria.model.view;

public interface DocumentoFiltroView {

    Long getId();

    String getCodigoDocumento();

    String getNombre();
    String getIdentificationNumber();
    String getNombresCompletos();
    String getCity();

    Boolean getFirmado();

}
