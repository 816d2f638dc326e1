/*
 * Stores and reads per-user authentication and campaign configurations through two JPA
 * repositories and uses them to post WhatsApp template batches. sendWhatsappTemplateBatch first
 * gets a fresh token via getTransactionToken, which finds the active auth config for the client
 * and environment and posts its credentials as a form to that config's auth URL. It then finds the
 * matching active campaign config to build the send URL and posts the payload as JSON with the
 * token as bearer. No token is cached here, so each batch makes a new auth request. Failed lookups
 * throw RuntimeException, while HTTP failures in the send step become error ApiResponses.
 */
package com.jalmenex.firma_s.logic.campaign.service.impl;

import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignAuthConfig;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignConfig;
import com.jalmenex.firma_s.logic.campaign.repository.CampaignAuthConfigRepository;
import com.jalmenex.firma_s.logic.campaign.repository.CampaignConfigRepository;
import com.jalmenex.firma_s.logic.campaign.service.ICampaignConfigService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class CampaignConfigServiceImpl implements ICampaignConfigService {

	private final CampaignAuthConfigRepository authConfigRepository;
	private final CampaignConfigRepository campaignConfigRepository;
	/**
	 * One injected client serves both the token request and the batch send.
	 */
	private final RestTemplate restTemplate;

	/**
	 * The values after the colon apply only when the property is absent.
	 */
	@Value("${tws.client.reference:tws2}")
	private String defaultClientReference;

	@Value("${tws.ambiente:dev}")
	private String defaultEnvironment;

	@Override
	public ApiResponse<TCampaignAuthConfig> saveAuthConfig(TCampaignAuthConfig authConfig) {
		// The one saved now replaces the user's earlier active one for the same client and environment
		List<TCampaignAuthConfig> anteriores = authConfigRepository
				.findAllByCreatedByAndClientReferenceAndEnvironmentAndActiveTrue(
						SecurityContextHolder.getContext().getAuthentication().getName(),
						authConfig.getClientReference(), authConfig.getEnvironment());
		// Earlier rows are set inactive and saved before the new row is stored; an empty list
		// makes this a no-op.
		anteriores.forEach(anterior -> anterior.setActive(false));
		authConfigRepository.saveAll(anteriores);
		// Whatever active flag and creation date the caller sent are overwritten.
		authConfig.setActive(true);
		authConfig.setCreatedDate(LocalDateTime.now());
		TCampaignAuthConfig saved = authConfigRepository.save(authConfig);
		return ApiResponse.ok(200, saved);
	}

	@Override
	public ApiResponse<TCampaignAuthConfig> getAuthConfig(String createdBy) {
		// A user without an active auth config gets an exception rather than an error response.
		TCampaignAuthConfig config = authConfigRepository.findByCreatedByAndActiveTrue(createdBy)
				.orElseThrow(() -> new RuntimeException(
						String.format("No se encontró configuración de autenticación creada por %s", createdBy)));
		return ApiResponse.ok(200, config);
	}

	@Override
	public ApiResponse<List<TCampaignAuthConfig>> getAllAuthConfigs(String createdBy) {
		// Returns inactive configs too, so the history left by saveAuthConfig is included.
		return ApiResponse.ok(200, authConfigRepository.findAllByCreatedBy(createdBy));
	}

	@Override
	public ApiResponse<String> deleteAuthConfig(Long id) {
		// Hard delete: the row is removed, not deactivated as in saveAuthConfig.
		authConfigRepository.deleteById(id);
		return ApiResponse.ok(200, "Configuración de autenticación eliminada exitosamente");
	}

	@Override
	public ApiResponse<TCampaignConfig> saveCampaignConfig(TCampaignConfig campaignConfig) {
		// Unlike saveAuthConfig, earlier active campaign configs are not deactivated here.
		campaignConfig.setActive(true);
		campaignConfig.setCreatedDate(LocalDateTime.now());
		TCampaignConfig saved = campaignConfigRepository.save(campaignConfig);
		return ApiResponse.ok(200, saved);
	}

	@Override
	public ApiResponse<TCampaignConfig> getCampaignConfig(String createdBy) {
		TCampaignConfig config = campaignConfigRepository.findByCreatedByAndActiveTrue(createdBy)
				.orElseThrow(() -> new RuntimeException(
						String.format("No se encontró configuración de campaña creada por %s", createdBy)));
		return ApiResponse.ok(200, config);
	}

	@Override
	public ApiResponse<List<TCampaignConfig>> getAllCampaignConfigs(String createdBy) {
		// Only active rows, unlike getAllAuthConfigs.
		return ApiResponse.ok(200, campaignConfigRepository.findAllByCreatedByAndActiveTrue(createdBy));
	}

	@Override
	public ApiResponse<String> deleteCampaignConfig(Long id) {
		campaignConfigRepository.deleteById(id);
		return ApiResponse.ok(200, "Configuración de campaña eliminada exitosamente");
	}

	@Override
	public String getTransactionToken(String clientReference, String environment) {
		// The lookup is not limited to the current user: any active config for this client and
		// environment is used.
		TCampaignAuthConfig authConfig = authConfigRepository
				.findByClientReferenceAndEnvironmentAndActiveTrue(clientReference, environment)
				.orElseThrow(() -> new RuntimeException("Auth config not found for client: " + clientReference));

		// Every call makes a new token request.
		return executeAuthRequest(authConfig);
	}

	@Override
	public ApiResponse<String> sendWhatsappTemplateBatch(Map<String, Object> payload, String clientReference,
			String environment) {
		// The token is fetched before the campaign config lookup, so a missing campaign config
		// still costs one auth request; failures in either step throw instead of returning an
		// error response.
		String token = getTransactionToken(clientReference, environment);

		TCampaignConfig config = campaignConfigRepository
				.findByClientReferenceAndEnvironmentAndActiveTrue(clientReference, environment)
				.orElseThrow(() -> new RuntimeException("Campaign config not found for client: " + clientReference));
		// Plain concatenation with no slash added or removed: base "x/api" and endpoint "/send"
		// give "x/api/send".
		String url = config.getBaseUrl() + config.getSendEndpoint();

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Sent as an Authorization header of "Bearer " followed by the token.
		headers.setBearerAuth(token);

		HttpEntity<Map<String, Object>> request = new HttpEntity<>(payload, headers);

		try {
			// The reply body is passed back as a raw string, unparsed.
			String response = restTemplate.postForObject(url, request, String.class);
			return ApiResponse.ok(200, response);
		} catch (HttpClientErrorException e) {
			log.error("Client Error sending whatsapp batch: {}", e.getResponseBodyAsString(), e);
			return ApiResponse.error(e.getStatusCode().value(), "Error sending whatsapp: " + e.getResponseBodyAsString());
		} catch (Exception e) {
			log.error("Internal Error sending whatsapp batch", e);
			return ApiResponse.error(500, "Error sending whatsapp: " + e.getMessage());
		}
	}

	/**
	 * Posts the config's client_id, username, password and grant_type as a URL-encoded form and
	 * returns the access_token field of the JSON reply.
	 */
	private String executeAuthRequest(TCampaignAuthConfig authConfig) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
		map.add("client_id", authConfig.getClientId());
		map.add("username", authConfig.getUsername());
		map.add("password", authConfig.getPassword());
		map.add("grant_type", authConfig.getGrantType());

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);

		try {
			// Read as a raw Map, so the token value is only cast, not checked, before use.
			Map<String, Object> response = restTemplate.postForObject(authConfig.getAuthUrl(), request, Map.class);
			// A null reply or one without access_token throws here; that throw is caught just
			// below and rewrapped, so callers see "Failed to retrieve access token: ..." for every
			// failure.
			if (response != null && response.containsKey("access_token")) {
				return (String) response.get("access_token");
			}
			throw new RuntimeException("Token Not Found in Keycloak response");
		} catch (Exception e) {
			log.error("Error fetching access token from {}", authConfig.getAuthUrl(), e);
			// Only the message is carried over; the original exception is not attached as cause,
			// though it is logged above.
			throw new RuntimeException("Failed to retrieve access token: " + e.getMessage());
		}
	}

	@Override
	public String getDefaultClientReference() {
		return defaultClientReference;
	}

	@Override
	public String getDefaultEnvironment() {
		return defaultEnvironment;
	}
}
