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

    private String registrationDate;

    private String linkExpirationDate;

    /**
     * Cascade ALL on this many-to-one means persisting, merging or removing a response applies the
     * same operation to its TSolicitud. Removing one response removes the solicitud shared by
     * other responses.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "id_solicitud", referencedColumnName = "id")
    private TSolicitud solicitud;

}
