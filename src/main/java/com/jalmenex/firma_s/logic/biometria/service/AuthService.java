package com.jalmenex.firma_s.logic.biometria.service;

import org.springframework.http.ResponseEntity;

public interface AuthService {
    /**
     * Exchanges a stored Keycloak jti for a token tied to a user identification.
     */
    ResponseEntity<?> getTokenWithPasswordGrant(String keycloakJti, String userIdentification);
}
