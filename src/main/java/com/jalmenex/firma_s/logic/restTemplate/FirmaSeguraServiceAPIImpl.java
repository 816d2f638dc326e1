/*
 * Sends a transactional signature request to an external signing service and returns the raw HTTP
 * response. The bearer token and base URL are read from the Spring Environment on each call. The
 * nine arguments are copied into a flat string map that becomes the request body, and the reply
 * body is mapped to DataFirmaS.
 */
package com.jalmenex.firma_s.logic.restTemplate;

import com.jalmenex.firma_s.logic.data.DataFirmaS;
import com.jalmenex.firma_s.logic.restTemplate.service.FirmaSeguraServiceAPI;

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

@Service
@RequiredArgsConstructor
@Slf4j
public class FirmaSeguraServiceAPIImpl implements FirmaSeguraServiceAPI{
  private final RestTemplate restTemplate;
  private final Environment env;

  @SuppressWarnings("null")
  @Override
  public ResponseEntity<DataFirmaS> sendToFirmaSegura(String referenceTransaction, String fingerCode,
    String telefono, String city, String address, String callbackUrl,
    String identificationNumber, int validationLinkLifeTime, String email) {
    log.info("telefono :{}", telefono);
    String Token = env.getProperty("external.token.firmas");

    HttpHeaders headers = new HttpHeaders();
    headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + Token);

    // Construye el cuerpo como JSON
    Map<String, String> params = new HashMap<>();
    log.info("en firma segura {}",identificationNumber);
    params.put("referenceTransaction", referenceTransaction);
    params.put("fingerCode", fingerCode);
    // telefono must be non-null because it is trimmed, so " 0999999999 " is sent as "0999999999".
    params.put("cellphoneNumber", telefono.trim());
    params.put("city", city);
    params.put("address", address);
    params.put("callbackUrl", callbackUrl);
    params.put("identificationNumber", identificationNumber);
    params.put("validationLinkLifetime", String.valueOf(validationLinkLifeTime));
    params.put("email", email);

    HttpEntity<Map<String, String>> entity = new HttpEntity<>(params, headers);

    // The fixed endpoint path is appended to the configured base URL. With RestTemplate's default
    // error handler, a 4xx or 5xx reply throws instead of returning a ResponseEntity.
    return restTemplate.exchange(
            env.getProperty("external.url.firmasegura") + "/collector/transactional-signature/request",
            HttpMethod.POST,
            entity,
            DataFirmaS.class);
  }

}
