package com.jalmenex.firma_s.logic.biometria.service;

import org.springframework.http.ResponseEntity;

public interface AuthService {
    /**
     * Password grant with the given user and password.
     */
    ResponseEntity<?> getTokenWithPasswordGrant(String username, String password);
}
