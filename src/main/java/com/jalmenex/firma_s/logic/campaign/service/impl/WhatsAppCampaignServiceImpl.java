/*
 * Relays WhatsApp campaign operations to a remote campaign API for one client reference and
 * environment. Each public method first loads the active TCampaignConfig for that pair through
 * getConfig, then asks the config service for a transaction token. It builds the URL from the
 * config's base URL plus a path and calls the API through the shared RestTemplate, with the token
 * as a Bearer header. Sends go out as JSON, template lookups as GETs with no body, and report and
 * export calls as form-encoded POSTs built from buildReportParams or the header id. Only
 * sendCampaign catches failures, retrying once per thread after a 401; the other methods let
 * exceptions from the call reach the caller unchanged.
 */
package com.jalmenex.firma_s.logic.campaign.service.impl;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.campaign.model.CampaignReportRequest;
import com.jalmenex.firma_s.logic.campaign.model.CampaignReportResponse;
import com.jalmenex.firma_s.logic.campaign.model.CampaignSendRequest;
import com.jalmenex.firma_s.logic.campaign.model.CampaignSendResponse;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignConfig;
import com.jalmenex.firma_s.logic.campaign.repository.CampaignConfigRepository;
import com.jalmenex.firma_s.logic.campaign.service.ICampaignConfigService;
import com.jalmenex.firma_s.logic.campaign.service.IWhatsAppCampaignService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * As a default-scoped Spring bean, this class is shared by all request threads, so the per-call
 * retry flag is kept in the thread-local REINTENTANDO and not in an instance field.
 */
@Service
@Slf4j
public class WhatsAppCampaignServiceImpl implements IWhatsAppCampaignService {

    // Set while a send is being tried again after a 401
    private static final ThreadLocal<Boolean> REINTENTANDO = new ThreadLocal<>();

    @Autowired
    private CampaignConfigRepository campaignConfigRepository;
    
    @Autowired
    private ICampaignConfigService campaignConfigService;
    
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Posts the request as JSON and wraps the status code and raw body in a CampaignSendResponse.
     * Unlike the other calls, the path after the base URL comes from the config's send endpoint,
     * not a fixed string.
     */
    @Override
    public ApiResponse<CampaignSendResponse> sendCampaign(CampaignSendRequest request, String clientReference, String environment) {
        // Config and token are resolved outside the try, so a missing config (the NOT_FOUND
        // CustomException) or a token failure keeps its own error, is not turned into a 500, and
        // never triggers the retry.
        TCampaignConfig config = getConfig(clientReference, environment);
        // The retry re-enters this method, so getTransactionToken is called again for the second
        // attempt.
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + config.getSendEndpoint();
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(accessToken);

        HttpEntity<CampaignSendRequest> entity = new HttpEntity<>(request, headers);
        try {
            ResponseEntity<Object> response = restTemplate.exchange(
                url,
                HttpMethod.POST,
                entity,
                Object.class
            );
            
            CampaignSendResponse campaignResponse = new CampaignSendResponse();
            // success follows the HTTP status, but the outer ApiResponse is always built with 200
            // and the message text is fixed. Callers must read success and statusCode for the real
            // outcome.
            campaignResponse.setSuccess(response.getStatusCode().is2xxSuccessful());
            campaignResponse.setStatusCode(response.getStatusCode().value());
            campaignResponse.setMessage("Campaña enviada exitosamente");
            campaignResponse.setData(response.getBody());
            
            return ApiResponse.ok(200, campaignResponse);
        } catch (Exception e) {
            log.error("Error al enviar campaña: {}", e.getMessage(), e);
            // The 401 test matches the text "401" anywhere in the exception message. A null flag
            // means this is the first attempt on this thread, so the recursive call below runs
            // with the flag set and cannot recurse again.
            if (e.getMessage() != null && e.getMessage().contains("401") && REINTENTANDO.get() == null) {
                // One more try with a new token; a second 401 ends as the error below
                REINTENTANDO.set(true);
                try {
                    return sendCampaign(request, clientReference, environment);
                } finally {
                    // The flag is cleared in finally, whether the retry returns or throws. Without
                    // this, the flag would stay on the pooled thread and a later request on that
                    // thread would never get its retry.
                    REINTENTANDO.remove();
                }
            }
            // The original exception is only logged and is not chained into this 500. A failed
            // retry throws this same exception from the inner call; it passes through the finally
            // above and leaves unchanged.
            throw new CustomException("Error al enviar campaña", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Fetches the template list with a GET to a fixed path. No content type is set because there
     * is no body, and any exception from the call propagates as is.
     */
    @Override
    public ApiResponse<Object> getAllTemplates(String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + "/whatsapp-campaign/templates";
        
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(accessToken);

        HttpEntity<Void> entity = new HttpEntity<>(headers);
        ResponseEntity<Object> response = restTemplate.exchange(
            url,
            HttpMethod.GET,
            entity,
            Object.class
        );
        
        return ApiResponse.ok(200, response.getBody());
    }

    @Override
    public ApiResponse<Object> getTemplateById(String templateId, String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        // templateId is appended straight after the path. For example, "abc" gives the base URL
        // followed by "/whatsapp-campaign/templates/abc".
        String url = config.getBaseUrl() + "/whatsapp-campaign/templates/" + templateId;
        
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(accessToken);

        HttpEntity<Void> entity = new HttpEntity<>(headers);
        ResponseEntity<Object> response = restTemplate.exchange(
            url,
            HttpMethod.GET,
            entity,
            Object.class
        );
        
        return ApiResponse.ok(200, response.getBody());
    }

    /**
     * Posts the report filters as a form body and returns the raw response body inside a
     * CampaignReportResponse. The success flag follows the HTTP status, while the ApiResponse code
     * is always 200.
     */
    @Override
    public ApiResponse<CampaignReportResponse> getCampaignReports(CampaignReportRequest request, String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + "/report-campaign/report-campaigns";
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setBearerAuth(accessToken);

        MultiValueMap<String, String> body = buildReportParams(request);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, headers);
        ResponseEntity<Object> response = restTemplate.postForEntity(url, entity, Object.class);
        
        CampaignReportResponse reportResponse = new CampaignReportResponse();
        reportResponse.setSuccess(response.getStatusCode().is2xxSuccessful());
        reportResponse.setData(response.getBody());
        reportResponse.setMessage("Reporte obtenido exitosamente");
        
        return ApiResponse.ok(200, reportResponse);
    }

    /**
     * Same flow as getCampaignReports. Only the path and the fixed message differ.
     */
    @Override
    public ApiResponse<CampaignReportResponse> getCampaignReportDetails(CampaignReportRequest request, String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + "/report-campaign/report-campaigns-detail";
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setBearerAuth(accessToken);

        MultiValueMap<String, String> body = buildReportParams(request);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, headers);
        ResponseEntity<Object> response = restTemplate.postForEntity(url, entity, Object.class);
        
        CampaignReportResponse reportResponse = new CampaignReportResponse();
        reportResponse.setSuccess(response.getStatusCode().is2xxSuccessful());
        reportResponse.setData(response.getBody());
        reportResponse.setMessage("Detalle de reporte obtenido exitosamente");
        
        return ApiResponse.ok(200, reportResponse);
    }

    /**
     * Same flow as getCampaignReports, using the history path and its own fixed message.
     */
    @Override
    public ApiResponse<CampaignReportResponse> getCampaignReportHistory(CampaignReportRequest request, String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + "/report-campaign/report-campaigns-detail-history";
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setBearerAuth(accessToken);

        MultiValueMap<String, String> body = buildReportParams(request);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, headers);
        ResponseEntity<Object> response = restTemplate.postForEntity(url, entity, Object.class);
        
        CampaignReportResponse reportResponse = new CampaignReportResponse();
        reportResponse.setSuccess(response.getStatusCode().is2xxSuccessful());
        reportResponse.setData(response.getBody());
        reportResponse.setMessage("Historial obtenido exitosamente");
        
        return ApiResponse.ok(200, reportResponse);
    }

    /**
     * Downloads the export as raw bytes. campaignHeaderId must be non-null because toString is
     * called on it. The body is returned unchecked, so it is null when the response has none.
     */
    @Override
    public byte[] exportCampaigns(Long campaignHeaderId, String clientReference, String environment) {
        TCampaignConfig config = getConfig(clientReference, environment);
        String accessToken = campaignConfigService.getTransactionToken(clientReference, environment);
        String url = config.getBaseUrl() + "/report-campaign/export-campaigns";
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setBearerAuth(accessToken);

        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("campaignHeaderId", campaignHeaderId.toString());
        
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, headers);
        ResponseEntity<byte[]> response = restTemplate.postForEntity(url, entity, byte[].class);
        
        return response.getBody();
    }

    /**
     * Looks up an active config for the exact client and environment pair. If none exists, it
     * throws a NOT_FOUND CustomException naming both values. Every public method calls this first,
     * so nothing else runs without a config.
     */
    private TCampaignConfig getConfig(String clientReference, String environment) {
        return campaignConfigRepository.findByClientReferenceAndEnvironmentAndActiveTrue(clientReference, environment)
                .orElseThrow(() -> new CustomException(
                    "No se encontró configuración de campaña para " + clientReference + " en " + environment, 
                    HttpStatus.NOT_FOUND));
    }
    
    /**
     * Builds the form fields shared by the three report endpoints, adding only non-null filters in
     * a fixed insertion order; numbers become decimal strings. For example, page 2 and size 20
     * with the other fields null give the body page=2&size=20. A request with all fields null
     * gives an empty body.
     */
    private MultiValueMap<String, String> buildReportParams(CampaignReportRequest request) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        
        if (request.getStartDate() != null) {
            params.add("startDate", request.getStartDate());
        }
        
        if (request.getEndDate() != null) {
            params.add("endDate", request.getEndDate());
        }
        
        if (request.getPage() != null) {
            params.add("page", request.getPage().toString());
        }
        
        if (request.getSize() != null) {
            params.add("size", request.getSize().toString());
        }
        
        if (request.getConversationId() != null) {
            params.add("conversationId", request.getConversationId());
        }
        
        if (request.getCampaignHeaderId() != null) {
            params.add("campaignHeaderId", request.getCampaignHeaderId().toString());
        }
        
        return params;
    }
}
