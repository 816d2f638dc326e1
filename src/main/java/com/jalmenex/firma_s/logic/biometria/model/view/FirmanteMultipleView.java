package com.jalmenex.firma_s.logic.biometria.model.view;

import java.time.LocalDateTime;

/**
 * Read-only getter interface for a signer group: identity, group code, signer count (returned as
 * text), and creation time.
 */
public interface FirmanteMultipleView {

    Long getId();

    String getCodigoGrupo();

    String getCantidadFirmantes();

    LocalDateTime getFechaCreacion();

}
