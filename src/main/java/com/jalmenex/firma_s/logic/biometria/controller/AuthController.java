/*
 * Handles two endpoints under /v1. /v1/token reads HTTP Basic credentials from the Authorization
 * header, decodes them and hands username and password to AuthService for a password grant.
 * /v1/refresh returns whatever DataBaseService.getTokenFromJti yields. A missing header is
 * answered here with 401, and a malformed one with 400, as plain-text bodies, before any service
 * is called.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.jalmenex.firma_s.logic.biometria.service.AuthService;
import com.jalmenex.firma_s.logic.biometria.service.DataBaseService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@RestController
@RequestMapping("/v1")
public class AuthController {
    private final AuthService authService;
    private final DataBaseService baseService;

	@PostMapping("/token")
	public ResponseEntity<?> getToken(@RequestHeader(value = "Authorization", required = false) String authorizationHeader) {
	    // The prefix check is case-sensitive, so a header starting "basic " is treated as missing
	    // and gets 401.
	    if (authorizationHeader == null || !authorizationHeader.startsWith("Basic ")) {
	        return ResponseEntity.status(HttpStatus.UNAUTHORIZED)
	                             .body("Falta cabecera Authorization: Basic <base64(user:pass)>");
	    }
	    try {
	        String base64 = authorizationHeader.substring("Basic ".length()).trim();
	        String decoded = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	        // A limit of 2 splits only at the first colon. For example, "ana:p:w" gives user "ana"
	        // and password "p:w", while text with no colon yields one element and a 400 below.
	        String[] pair = decoded.split(":", 2); // por si la clave contiene ':'
	        if (pair.length != 2) {
	            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Authorization malformado");
	        }
	        String username = pair[0];
	        String password = pair[1];

	        // Pasa las credenciales al servicio que hará el password grant
	        return authService.getTokenWithPasswordGrant(username, password);

	    } catch (IllegalArgumentException ex) {
	        // Base64.getDecoder().decode throws IllegalArgumentException for characters outside
	        // the basic Base64 alphabet, and that case becomes a 400 here.
	        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Authorization Base64 inválido");
	    }
	}
	
	@PostMapping(value = "/refresh")
    public String refresh() {
        // No request data is read; the returned string comes entirely from DataBaseService.
        return baseService.getTokenFromJti();
    }
}
