package com.jalmenex.firma_s.logic.biometria.model.view;

/**
 * Read-only getter interface giving a signer's identity, full names, identification, phone,
 * address and transaction reference.
 */
public interface SolicitudFirmanteView {

    Long getId();

    String getNombresCompletos();

    String getIdentificationNumber();

    String getCellphoneNumber();

    String getAddress();

    String getReferenceTransaction();

}
