/*
 * Reads the caller's JWT from Spring Security's thread-bound context to fetch claims and check
 * roles. It also decodes a raw token string to get its id. The first two methods answer null or
 * false unless the current authentication is a JwtAuthenticationToken. The third ignores the
 * context and uses the injected JwtDecoder.
 */
package com.jalmenex.firma_s.logic.service.impl;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.service.AutenticationService;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
@SuppressWarnings("null")
public class AutenticationServiceImpl implements AutenticationService {

  private final JwtDecoder jwtDecoder;


  @Override
  public String getMyParameter(String param) {
    Authentication autenticacion = SecurityContextHolder.getContext().getAuthentication();

    if (autenticacion instanceof JwtAuthenticationToken) {
      Jwt jwt = ((JwtAuthenticationToken) autenticacion).getToken();
      // The claim comes back as a String, and a missing claim gives null.
      return jwt.getClaim(param);
    }
    return null;
  }

  @Override
  public Boolean hasRole(String rolTClient) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

    if (authentication instanceof JwtAuthenticationToken) {
      Jwt jwt = ((JwtAuthenticationToken) authentication).getToken();

      // Primero intentamos obtener el rol desde 'realm_access'
      Map<String, Object> realmAccess = jwt.getClaim("realm_access");
      if (realmAccess != null) {
        List<String> realmRoles = (List<String>) realmAccess.get("roles");
        if (realmRoles != null && realmRoles.contains(rolTClient)) {
          return true;
        }
      }

      // Si no lo encuentra, lo buscamos en 'resource_access'
      Map<String, Object> resourceAccess = jwt.getClaim("resource_access");
      if (resourceAccess != null) {
        // Only the client named account is consulted, so roles granted on any other client never
        // match.
        Map<String, Object> account = (Map<String, Object>) resourceAccess.get("account");
        if (account != null) {
          List<String> accountRoles = (List<String>) account.get("roles");
          if (accountRoles != null && accountRoles.contains(rolTClient)) {
            return true;
          }
        }
      }
    }

    // Example: with realm roles [user] and account roles [admin], hasRole("admin") misses the
    // realm list, hits the account list and returns true. hasRole("auditor") reaches this line and
    // returns false.
    return false;
  }

  @Override
  public String extractJtiFromToken(String token) {
    // decode validates the token and throws a JwtException when it can't be parsed or verified,
    // before the jti is checked.
    Jwt jwt = jwtDecoder.decode(token); // Decodifica el token
    String jti = jwt.getId(); // Obtiene el JTI

    // A token without a jti claim is rejected with a 400 CustomException instead of returning
    // null.
    if (jti == null) {
      throw new CustomException("Error al autenticar, consultar al administrador", HttpStatus.BAD_REQUEST);
    }
    return jti;
  }
}
