/*
 * Reads claims and roles from the JWT in Spring Security's current authentication, and decodes raw
 * token strings to get their ID. getMyParameter and hasRole need the security context of the
 * current thread to hold a JwtAuthenticationToken. With any other authentication, or none, they
 * return null and false.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.service.AutenticationService;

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

@Slf4j
@Service
@RequiredArgsConstructor
public class AutenticationServiceImpl implements AutenticationService {

	private final JwtDecoder jwtDecoder;

	@Override
	public String getMyParameter(String param) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication instanceof JwtAuthenticationToken jwtToken) {
			Jwt jwt = jwtToken.getToken();
			// A missing claim yields null. A claim that is not a String fails here with a
			// ClassCastException, because the generic getClaim result is cast to the String return
			// type.
			return jwt.getClaim(param);
		}
		return null;
	}

	@Override
	public Boolean hasRole(String role) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication instanceof JwtAuthenticationToken jwtToken) {
			Jwt jwt = jwtToken.getToken();
			// Mire primero en 'realm_access' (Keycloak común)
			Map<String, Object> realmAccess = jwt.getClaim("realm_access");
			if (realmAccess != null) {
				// Roles are checked first in realm_access.roles and then in
				// resource_access.account.roles, and a match in either returns true. These casts
				// are unchecked, so a claim of a different shape throws a ClassCastException.
				List<String> roles = (List<String>) realmAccess.get("roles");
				if (roles != null && roles.contains(role)) {
					return true;
				}
			}
			// Mire si usa 'resource_access' en su lugar
			Map<String, Object> resourceAccess = jwt.getClaim("resource_access");
			if (resourceAccess != null) {
				Map<String, Object> account = (Map<String, Object>) resourceAccess.get("account");
				if (account != null) {
					List<String> accountRoles = (List<String>) account.get("roles");
					if (accountRoles != null && accountRoles.contains(role)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public String extractJtiFromToken(String token) {
		// decode throws a JwtException when the token cannot be decoded or validated by the
		// configured decoder. A decoded token without a jti claim is rejected as a bad request.
		Jwt jwt = jwtDecoder.decode(token);
		String jti = jwt.getId();
		if (jti == null) {
			throw new CustomException("Error al autenticar, consultar al administrador", HttpStatus.BAD_REQUEST);
		}
		return jti;
	}
}
