/*
 * Contract for fetching a Keycloak token; the implementation returns null on failure.
 */
package com.jalmenex.firma_s.logic.biometria.restTemplate.service;

import com.jalmenex.firma_s.logic.biometria.data.KeycloakResponseToken;

public interface KeycloakServiceAPI {
    KeycloakResponseToken getTokenKeycloak(String username, String password,String pin);
}
