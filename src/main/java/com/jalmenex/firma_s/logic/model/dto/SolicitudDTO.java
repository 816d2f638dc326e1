/*
 * Plain data holder for a request's personal and contact details plus a list of coordinates;
 * Lombok generates accessors, equals, hashCode, toString and both constructors, with the all-args
 * one taking fields in declared order.
 */
package com.jalmenex.firma_s.logic.model.dto;

import com.jalmenex.firma_s.logic.biometria.model.dto.CoordenadaDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SolicitudDTO {
    private String codigoCliente;
    private String codigoDactilar;
    private String celular;
    private String ciudad;
    private String nombres;
    /**
     * Lombok keeps the underscore in generated accessors, giving getApellido_paterno and
     * setApellido_paterno.
     */
    private String apellido_paterno;
    private String apellido_materno;
    private String domicilio;
    private String email;
    private String identificacion;
    /**
     * Stays null after the no-args constructor; equals compares lists element by element.
     */
    private List<CoordenadaDTO> coordenadas;
}
