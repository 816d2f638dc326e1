/*
 * Issues access tokens by asking the sign-in server for a password grant. Each token it hands out
 * is recorded under its jti, and the server's response is returned to the caller unchanged.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.data.KeycloakResponseToken;
import com.jalmenex.firma_s.logic.biometria.entity.TAuth;
import com.jalmenex.firma_s.logic.biometria.repository.AuthDAO;
import com.jalmenex.firma_s.logic.biometria.restTemplate.service.KeycloakServiceAPI;
import com.jalmenex.firma_s.logic.biometria.service.AutenticationService;
import com.jalmenex.firma_s.logic.biometria.service.AuthService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AuthServiceImpl implements AuthService {

	private final KeycloakServiceAPI keycloakServiceAPI;
	private final AutenticationService autenticationService;
	private final AuthDAO authDAO;

	/**
	 * Password grant with the Basic header's user and password; each token handed out is stored
	 * under its jti, where /v1/refresh finds it.
	 */
	@Override
	public ResponseEntity<?> getTokenWithPasswordGrant(String username, String password) {
		KeycloakResponseToken token = keycloakServiceAPI.getTokenKeycloak(username, password, null);
		// A null response, or one without an access token, becomes a 401 through
		// GlobalExceptionHandler, so no row is stored for a failed sign-in.
		if (token == null || token.getAccess_token() == null) {
			throw new CustomException("Usuario o contraseña incorrectos", HttpStatus.UNAUTHORIZED);
		}
		String jti = autenticationService.extractJtiFromToken(token.getAccess_token());
		// The row is saved before the answer is built. If the save fails, the caller gets an error
		// even though the sign-in server has already issued the token.
		authDAO.save(new TAuth(null, jti, token.getAccess_token()));
		return ResponseEntity.ok(token);
	}
}
