/*
 * Sends a transactional-signature request to the external service whose base URL is in the
 * external.url.firmasegura property, authenticating with a bearer token from
 * external.token.firmas. The one method puts its arguments into a flat string map, wraps the map
 * with the headers and returns the service's whole response mapped onto DataFirmaS. Both
 * properties are read on every call instead of being cached in fields.
 */
package com.jalmenex.firma_s.logic.biometria.restTemplate;

import com.jalmenex.firma_s.logic.biometria.data.DataFirmaS;
import com.jalmenex.firma_s.logic.biometria.restTemplate.service.FirmaSeguraServiceAPI;

import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class FirmaSeguraServiceAPIImpl implements FirmaSeguraServiceAPI {
    /**
     * Lombok's constructor injects both fields. The injected RestTemplate's converters and error
     * handler decide how the map is serialized and how failures surface.
     */
    private final RestTemplate restTemplate;
    private final Environment env;

    @Override
    public ResponseEntity<DataFirmaS> sendToFirmaSegura(String referenceTransaction, String fingerCode, String telefono, String city, String address, String callbackUrl, String identificationNumber, int validationLinkLifeTime, String email) {
        log.info("telefono :{}",telefono);
        String token = env.getProperty("external.token.firmas");
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + token);

        Map<String, String> params = new HashMap<>();
        log.info("en firma segura {}",identificationNumber);
        params.put("referenceTransaction", referenceTransaction);
        params.put("fingerCode", fingerCode);
        // Only the phone number is trimmed. A null telefono makes trim throw NullPointerException
        // before any request goes out, while other null arguments enter the map as null values.
        params.put("cellphoneNumber", telefono.trim());
        params.put("city", city);
        params.put("address", address);
        params.put("callbackUrl", callbackUrl);
        params.put("identificationNumber", identificationNumber);
        // The int lifetime is sent as text under the key validationLinkLifetime; for example, 300
        // becomes "300".
        params.put("validationLinkLifetime", String.valueOf(validationLinkLifeTime));
        params.put("email", email);

        HttpEntity<Map<String, String>> entity = new HttpEntity<>(params, headers);

        // Nothing here catches exceptions, so whatever exchange throws on a failed call reaches
        // the caller.
        return restTemplate.exchange(
                env.getProperty("external.url.firmasegura") + "/collector/transactional-signature/request",
                HttpMethod.POST,
                entity,
                DataFirmaS.class
        );
    }
}
