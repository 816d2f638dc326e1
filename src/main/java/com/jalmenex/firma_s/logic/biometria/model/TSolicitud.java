/*
 * Stores one request as a JPA entity in table t_solicitud, holding client and contact data, a
 * callback URL, a validation link lifetime and a registration timestamp. Each request may belong
 * to a TFirmanteMultiple, loaded lazily, and owns a list of TDocumento rows. Lombok generates the
 * accessors, equals/hashCode, a constructor taking every field and a no-args constructor. The
 * three explicit constructors each fill a different subset of fields, and each sets dateRegistry
 * again.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Size;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * toString prints only these six scalar fields, so it never reads the lazy firmanteMultiple or the
 * documentos list.
 */
@Entity
@Table(name = "t_solicitud")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString(of = { "id", "codigoCliente", "nombresCompletos", "referenceTransaction", "fingerCode",
        "cellphoneNumber" })
public class TSolicitud implements Serializable {

    private static final long serialVersionUID = 1L;

    // IDENTITY leaves id null until the database insert assigns it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The column is created 500 wide, and bean validation, when it runs, rejects a longer value
    // before the insert.
    @Column(length = 500)
    @Size(max = 500)
    private String codigoCliente;
    private String nombresCompletos;

    private String referenceTransaction;

    private String fingerCode;

    private String cellphoneNumber;

    private String city;

    private String address;

    private String callbackUrl;

    private String identificationNumber;

    private Integer validationLinkLifeTime;

    private String email;

    private String origen;

    private String motivo;

    private String canal;

    // The field initializer stamps objects built by the no-args or all-args constructors. The
    // explicit constructors overwrite it with a fresh now() call.
    private LocalDateTime dateRegistry = LocalDateTime.now();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "firmante_multiple_id")
    private TFirmanteMultiple firmanteMultiple;

    // TDocumento owns the foreign key through its solicitud field. Saving or deleting a request
    // cascades to its documents. A document removed from this list is deleted, not just unlinked.
    @OneToMany(mappedBy = "solicitud", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TDocumento> documentos = new ArrayList<>();

    // The int lifetime is boxed into the Integer field, so this constructor cannot leave it null.
    // documentos keeps its empty default.
    public TSolicitud(String referenceTransaction, String fingerCode, String cellphoneNumber, String city,
            String address, String email, int validationLinkLifeTime, String identificationNumber,
            String callbackUrl) {
        this.referenceTransaction = referenceTransaction;
        this.fingerCode = fingerCode;
        this.cellphoneNumber = cellphoneNumber;
        this.city = city;
        this.address = address;
        this.email = email;
        this.validationLinkLifeTime = validationLinkLifeTime;
        this.identificationNumber = identificationNumber;
        this.callbackUrl = callbackUrl;
        this.dateRegistry = LocalDateTime.now();
    }

    // The caller's list replaces the default ArrayList, so later changes to that list also change
    // this entity's documents.
    public TSolicitud(String referenceTransaction, String fingerCode, String cellphoneNumber, String city,
            String address, String callbackUrl, String identificationNumber, Integer validationLinkLifeTime,
            String email, List<TDocumento> documentos) {
        this.referenceTransaction = referenceTransaction;
        this.fingerCode = fingerCode;
        this.cellphoneNumber = cellphoneNumber;
        this.city = city;
        this.address = address;
        this.callbackUrl = callbackUrl;
        this.identificationNumber = identificationNumber;
        this.validationLinkLifeTime = validationLinkLifeTime;
        this.email = email;
        this.documentos = documentos;
        this.dateRegistry = LocalDateTime.now();
    }

    // Leaves documentos as the empty default list and firmanteMultiple null.
    public TSolicitud(String codigoCliente, String nombresCompletos, String referenceTransaction, String fingerCode,
            String cellphoneNumber, String city, String address, String callbackUrl, String identificationNumber,
            Integer validationLinkLifeTime, String email, String origen, String canal, String motivo) {
        this.codigoCliente = codigoCliente;
        this.nombresCompletos = nombresCompletos;
        this.referenceTransaction = referenceTransaction;
        this.fingerCode = fingerCode;
        this.cellphoneNumber = cellphoneNumber;
        this.city = city;
        this.address = address;
        this.callbackUrl = callbackUrl;
        this.identificationNumber = identificationNumber;
        this.validationLinkLifeTime = validationLinkLifeTime;
        this.email = email;
        this.dateRegistry = LocalDateTime.now();
        this.canal = canal;
        this.origen = origen;
        this.motivo = motivo;
    }

}
