/*
 * Stores, in table t_solicitud_response, the strings returned for a request: a code, an
 * identification, a full and a short URL, and the registration and link expiry dates. Column
 * id_solicitud links each row to its TSolicitud, and several responses may point to the same
 * request.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "t_solicitud_response")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TSolicitudResponse {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String codigo;

    private String identifcacion;

    private String url;

    private String shortUrl;

    /**
     * Both dates are kept as plain strings, so JPA does no date conversion and nothing checks
     * their format.
     */
    private String registrationDate;

    private String linkExpirationDate;

    /**
     * Persisting or merging a response does the same to its TSolicitud; removing a response
     * leaves the solicitud, which other responses may share.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    @JoinColumn(name = "id_solicitud", referencedColumnName = "id")
    private TSolicitud solicitud;

}
