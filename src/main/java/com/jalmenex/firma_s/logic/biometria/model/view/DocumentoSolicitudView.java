/*
 * Read-only entity mapped onto the v_documento_solicitud view, joining document content and
 * signing state with signer identity data.
 */
package com.jalmenex.firma_s.logic.biometria.model.view;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Immutable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Immutable
@Table(name = "v_documento_solicitud")
public class DocumentoSolicitudView {

    @Id
    private Long id;

    @Column(name = "codigo_documento")
    private String codigoDocumento;

    private String nombre;

    private String archivoBase64;

    private String archivoBase64signed;

    private LocalDateTime fechaFirmado;

    private LocalDateTime fechaRegistro;

    private Boolean firmado;

    private String identificationNumber;

    private String nombresCompletos;

    private String city;
}
