/*
 * Read-only getter interface giving a document's group code, identity, name, registration and
 * signing timestamps, and signed flag.
 */
package com.jalmenex.firma_s.logic.biometria.model.view;

import java.time.LocalDateTime;

public interface DocumentoFirmanteView {

    String getCodigoGrupo();
    String getCodigoDocumento();
    Long getId();
    String getNombre();
    LocalDateTime getFechaRegistro();
    LocalDateTime getFechaFirmado();
    Boolean getFirmado();

}
