/*
 * Contract for obtaining a token with a password grant from an authorization header.
 */
package com.jalmenex.firma_s.logic.service;

import org.springframework.http.ResponseEntity;

public interface AuthService {

  ResponseEntity<?> getTokenWithPasswordGrant(String prefix, String authorizationHeader);

}
