/*
 * Contract for role checks, parameter lookup and token jti extraction.
 */
package com.jalmenex.firma_s.logic.biometria.service;

public interface AutenticationService {
    String getMyParameter(String parameter);
    Boolean hasRole(String perfil);
    String extractJtiFromToken(String token);
}
