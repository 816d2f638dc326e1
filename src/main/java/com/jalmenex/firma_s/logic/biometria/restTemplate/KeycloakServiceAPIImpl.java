/*
 * Gets a token from Keycloak with the OAuth2 password grant. The caller's username and password,
 * plus the client id from auth.keycloak.azp, are posted as a form to auth.keycloak.url, and the
 * response body is mapped onto KeycloakResponseToken. Any failure is logged and returned as null,
 * so callers must check for null rather than catch exceptions.
 */
package com.jalmenex.firma_s.logic.biometria.restTemplate;

import com.jalmenex.firma_s.logic.biometria.data.KeycloakResponseToken;
import com.jalmenex.firma_s.logic.biometria.restTemplate.service.KeycloakServiceAPI;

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

@Slf4j
@Service
@RequiredArgsConstructor
public class KeycloakServiceAPIImpl implements KeycloakServiceAPI {
    private final RestTemplate restTemplate;
    private final Environment env;

    @Override
    public KeycloakResponseToken getTokenKeycloak(String username, String password,String pin) {
        try {
            String urlAuthKeycloak = env.getProperty("auth.keycloak.url");
            String clientId = env.getProperty("auth.keycloak.azp");
            HttpHeaders headers = new HttpHeaders();
            // OAuth2 token requests are form-encoded, so the fields go in a multi-value map
            // instead of a JSON body.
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
                    KeycloakResponseToken.class
            );
            // Only the body is returned, so the status and headers are dropped, and an empty body
            // gives null, the same as a failure.
            return response.getBody();
        } catch (Exception e) {
            // The catch covers everything from the property lookups to the HTTP call, so no
            // exception from the try block leaves this method.
            log.error("Error EX: ", e);
            return null;
        }
    }
}
