/*
 * Three form-encoded POST endpoints under /user/ that look up or save a user by passing request
 * parameters to UsuarioService and returning its ResponseEntity unchanged. Lookups take a single
 * parameter. Saving builds a TUsuario from ten parameters, runs it through
 * ValidationUtils.validarUsuario, then saves what that returns. Because every parameter is
 * required, Spring rejects a request that lacks one before the method runs.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.logic.biometria.service.UsuarioService;
import com.jalmenex.firma_s.logic.biometria.utils.ValidationUtils;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user/")
@RequiredArgsConstructor
@Slf4j
public class UsuarioController {

    private final UsuarioService usuarioService;

    /**
     * The path joins the class mapping, giving /user/getIdentificationByUsername.
     */
    @PostMapping(value = "getIdentificationByUsername", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<?> getUserByUsername(
            @RequestParam(value = "username", required = true) String username
    ){
        return usuarioService.findUserByUserName(username);
    }

    @PostMapping(value = "getByIdentification", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<?> getUserByDni(
            @RequestParam(value = "identificacion", required = true) String identificacion
    ){
        return usuarioService.findUserByIdentification(identificacion);
    }

    @PostMapping(value = "saveUser", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<?> saveUser(
            @RequestParam(value = "username", required = true) String username,
            @RequestParam(value = "identificacion", required = true) String identificacion,
            @RequestParam(value = "nombres", required = true) String nombres,
            @RequestParam(value = "apellido_paterno", required = true) String apellidoPaterno,
            @RequestParam(value = "apellido_materno", required = true) String apellidoMaterno,
            @RequestParam(value = "email", required = true) String email,
            @RequestParam(value = "direccion", required = true) String direccion,
            @RequestParam(value = "telefono", required = true) String telefono,
            @RequestParam(value = "ciudad", required = true) String ciudad,
            @RequestParam(value = "codigoDactilar", required = true) String codigoDactilar
    ){
        // Arguments follow TUsuario's constructor order, not the request order; all are Strings,
        // so a swapped position still compiles and stores a value in the wrong field.
        TUsuario usuario = ValidationUtils.validarUsuario(new TUsuario(nombres, apellidoPaterno,apellidoMaterno,
                codigoDactilar, telefono,ciudad,direccion, email, identificacion, username));

        // The object returned by validarUsuario, not the one built above, is what gets saved.
        return usuarioService.saveUser(usuario);
    }

}
