/*
 * Contract for fetching a Keycloak access token from a user's credentials.
 */
package com.jalmenex.firma_s.logic.restTemplate.service;

import com.jalmenex.firma_s.logic.biometria.data.KeycloakResponseToken;

public interface KeycloakServiceAPI {
  KeycloakResponseToken getTokenKeycloak(String username, String password, String pin);

}
