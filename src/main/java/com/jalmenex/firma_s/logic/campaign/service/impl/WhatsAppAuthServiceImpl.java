/*
 * Gets access tokens for a client reference and environment and keeps them in an in-memory cache
 * keyed "clientReference:environment". getAccessToken returns a cached token while it is still
 * valid; otherwise authenticate loads the active auth config, posts its credentials as a form to
 * its auth URL, caches the token with its expiry and returns it. invalidateToken removes a key so
 * the next call authenticates again. The cache belongs to this service instance only.
 */
package com.jalmenex.firma_s.logic.campaign.service.impl;

import com.jalmenex.firma_s.logic.campaign.model.AuthTokenResponse;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignAuthConfig;
import com.jalmenex.firma_s.logic.campaign.repository.CampaignAuthConfigRepository;
import com.jalmenex.firma_s.logic.campaign.service.IWhatsAppAuthService;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class WhatsAppAuthServiceImpl implements IWhatsAppAuthService {

	@Autowired
	private CampaignAuthConfigRepository authConfigRepository;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Concurrent callers can read and replace entries; two threads that both miss will each
	 * authenticate, and the last put wins.
	 */
	private final Map<String, TokenCache> tokenCacheMap = new ConcurrentHashMap<>();

	@Override
	public String getAccessToken(String clientReference, String environment) {
		// Client "tws2" and environment "dev" give "tws2:dev"; authenticate and invalidateToken
		// build the same format, so all three must stay in step.
		String cacheKey = clientReference + ":" + environment;
		
		TokenCache cached = tokenCacheMap.get(cacheKey);
		// Expired entries are not removed here; authenticate overwrites them when it caches a new
		// token.
		if (cached != null && cached.isValid()) {
			log.info("Using cached token for {}", cacheKey);
			return cached.getAccessToken();
		}

		log.info("Authenticating for {}", cacheKey);
		return authenticate(clientReference, environment);
	}

	private String authenticate(String clientReference, String environment) {
		// Not limited to a user: any active config for this client and environment is used.
		TCampaignAuthConfig authConfig = authConfigRepository
				.findByClientReferenceAndEnvironmentAndActiveTrue(clientReference, environment)
				.orElseThrow(() -> new RuntimeException(
						"No se encontró configuración de autenticación para " + clientReference + " en " + environment));

		try {
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

			MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
			body.add("username", authConfig.getUsername());
			body.add("password", authConfig.getPassword());
			body.add("client_id", authConfig.getClientId());
			body.add("grant_type", authConfig.getGrantType());

			HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(body, headers);

			// With the default error handling, 4xx and 5xx replies throw and are wrapped by the
			// catch below.
			ResponseEntity<AuthTokenResponse> response = restTemplate.postForEntity(
					authConfig.getAuthUrl(),
					request,
					AuthTokenResponse.class);

			AuthTokenResponse tokenResponse = response.getBody();
			// Throwing inside the try means this is rewrapped below as "Error en autenticación:
			// ...".
			if (tokenResponse == null || tokenResponse.getAccessToken() == null) {
				throw new RuntimeException("No se recibió token de acceso en la respuesta");
			}

			String cacheKey = clientReference + ":" + environment;
			// When the server sends no expiry, 3600 seconds is assumed.
			Integer expiresIn = tokenResponse.getExpiresIn() != null ? tokenResponse.getExpiresIn() : 3600;
			
			TokenCache cache = new TokenCache(tokenResponse.getAccessToken(), expiresIn);
			// Cached only once a token is confirmed, so a failure leaves the previous entry as it
			// was.
			tokenCacheMap.put(cacheKey, cache);

			log.info("Authentication successful for {}", cacheKey);
			return tokenResponse.getAccessToken();

		} catch (Exception e) {
			log.error("Error al autenticar: {}", e.getMessage(), e);
			// The original exception is kept as the cause.
			throw new RuntimeException("Error en autenticación: " + e.getMessage(), e);
		}
	}

	@Override
	public void invalidateToken(String clientReference, String environment) {
		String cacheKey = clientReference + ":" + environment;
		// Removing a key that isn't present does nothing.
		tokenCacheMap.remove(cacheKey);
		log.info("Token cache invalidated for {}", cacheKey);
	}

	/**
	 * Holds one token and the moment it stops being handed out.
	 */
	private static class TokenCache {
		private final String accessToken;
		private final LocalDateTime expirationTime;

		/**
		 * With expiresIn 3600 the token is used for 3540 seconds; 60 or less puts expiry at or
		 * before now, so isValid is false at once and every call authenticates again.
		 */
		public TokenCache(String accessToken, Integer expiresInSeconds) {
			this.accessToken = accessToken;
			// Treat the token as expired one minute early
			this.expirationTime = LocalDateTime.now().plusSeconds(expiresInSeconds - 60);
		}

		public String getAccessToken() {
			return accessToken;
		}

		public boolean isValid() {
			// Checked against the local clock on each call; nothing evicts entries in the
			// background.
			return LocalDateTime.now().isBefore(expirationTime);
		}
	}
}
