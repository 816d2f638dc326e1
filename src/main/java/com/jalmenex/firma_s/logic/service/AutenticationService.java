/*
 * Contract for reading claims, roles and the token id from JWTs.
 */
package com.jalmenex.firma_s.logic.service;

public interface AutenticationService {
  String getMyParameter(String param);

  Boolean hasRole(String rolTClient);

  String extractJtiFromToken(String access_token);
}
