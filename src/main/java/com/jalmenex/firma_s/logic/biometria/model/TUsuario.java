/*
 * JPA row for a user. Lombok generates accessors, and equals and hashCode over all fields, and
 * there is a constructor that takes every field except the generated id.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * User of the service; every personal field is stored encrypted (DecriptUtils.encryptUsuario).
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "t_usuario")
public class TUsuario {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String nombres;
    private String apellidoPaterno;
    private String apellidoMaterno;
    private String codigoDactilar;
    private String telefono;
    private String ciudad;
    private String direccion;
    private String email;
    private String identificacion;
    private String username;

    /**
     * All ten parameters are Strings, so swapping two of them still compiles. Values are stored
     * exactly as passed, with no change made here.
     */
    public TUsuario(String nombres, String apellidoPaterno, String apellidoMaterno, String codigoDactilar,
            String telefono, String ciudad, String direccion, String email, String identificacion, String username) {
        this.nombres = nombres;
        this.apellidoPaterno = apellidoPaterno;
        this.apellidoMaterno = apellidoMaterno;
        this.codigoDactilar = codigoDactilar;
        this.telefono = telefono;
        this.ciudad = ciudad;
        this.direccion = direccion;
        this.email = email;
        this.identificacion = identificacion;
        this.username = username;
    }
}
