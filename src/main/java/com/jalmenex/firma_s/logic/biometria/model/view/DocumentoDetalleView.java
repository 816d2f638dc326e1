/*
 * Read-only getter interface giving a document's identity, name, original and signed Base64
 * content, and signed flag.
 */
package com.jalmenex.firma_s.logic.biometria.model.view;

public interface DocumentoDetalleView {

    Long getId();

    String getCodigoDocumento();

    String getNombre();

    String getArchivoBase64();

    String getArchivoBase64signed();

    Boolean getFirmado();
}
