/*
 * Obtains an access token from a Keycloak token endpoint using the resource-owner password grant.
 * The endpoint URL and client id are read from the Spring Environment on each call, and the
 * credentials are posted as a form-encoded body. The parsed token body is returned. Any failure,
 * including an HTTP error thrown by RestTemplate, is logged and becomes a null result, so callers
 * must check for null.
 */
package com.jalmenex.firma_s.logic.restTemplate;

import com.jalmenex.firma_s.logic.data.KeycloakResponseToken;
import com.jalmenex.firma_s.logic.restTemplate.service.KeycloakServiceAPI;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@RequiredArgsConstructor
@Slf4j
public class KeycloakServiceAPIImpl implements KeycloakServiceAPI {

    private final RestTemplate restTemplate;
    private final Environment env;

    @SuppressWarnings("null")
    @Override
    public KeycloakResponseToken getTokenKeycloak(String username, String password, String pin) {
        try {
            String urlAuthKeycloak = env.getProperty("auth.keycloak.url");
            String clientId = env.getProperty("auth.keycloak.azp");

            HttpHeaders headers = new HttpHeaders();
            // The OAuth2 token endpoint takes form-encoded fields, and LinkedMultiValueMap keeps
            // them in insertion order.
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

            MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
            params.add("username", username);
            params.add("password", password);
            params.add("client_id", clientId);
            params.add("grant_type", "password");

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(params, headers);

            ResponseEntity<KeycloakResponseToken> response = restTemplate.exchange(
                    urlAuthKeycloak,
                    HttpMethod.POST,
                    requestEntity,
                    KeycloakResponseToken.class);
            // This can itself be null when the endpoint answers with an empty body.
            return response.getBody();
        } catch (Exception e) {
            log.error("Error EX: ", e);
        }
        return null;
    }
}
