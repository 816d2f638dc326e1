/*
 * Exposes campaign sending, per-user auth and endpoint configuration, template lookup and
 * reporting as POST endpoints. Each handler forwards to one of two injected services and wraps the
 * result in a 200 response. Handlers that call the campaign service first resolve a client
 * reference and environment: they take the request parameters when given and otherwise ask the
 * config service for its defaults. Configuration reads and lists are instead scoped by the
 * authenticated principal's name from the security context. No handler catches exceptions, so
 * service failures propagate to Spring's configured error handling.
 */
package com.jalmenex.firma_s.logic.campaign.controller;

import com.jalmenex.firma_s.logic.campaign.model.CampaignReportRequest;
import com.jalmenex.firma_s.logic.campaign.model.CampaignSendRequest;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignAuthConfig;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignConfig;
import com.jalmenex.firma_s.logic.campaign.service.ICampaignConfigService;
import com.jalmenex.firma_s.logic.campaign.service.IWhatsAppCampaignService;

import jakarta.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/campaign/")
public class CampaignController {

    /**
     * Does the outward work (sending, templates, reports, export), always called with the resolved
     * client and environment.
     */
    @Autowired
    private IWhatsAppCampaignService campaignService;

    /**
     * Supplies the default client reference and environment and stores the auth and endpoint
     * configurations.
     */
    @Autowired
    private ICampaignConfigService configService;

    // ==================== CAMPAIGN ENDPOINTS ====================

    @PostMapping("send")
    public ResponseEntity<?> sendCampaign(
            @RequestBody CampaignSendRequest request,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        // Only a missing parameter (null) falls back to the service default; the same resolution
        // is repeated in every campaign, template and report handler below.
        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        log.info("Sending campaign for client: {}, environment: {}", client, env);
        // Whatever the service returns becomes the response body unchanged, so its shape defines
        // this endpoint's JSON.
        return ResponseEntity.ok(campaignService.sendCampaign(request, client, env));
    }

    @PostMapping("config/auth/save")
    public ResponseEntity<?> saveAuthConfig(@Valid @RequestBody TCampaignAuthConfig config) {
        // @Valid makes Spring reject the body before this line when any Bean Validation constraint
        // declared on the auth config fails.
        return ResponseEntity.ok(configService.saveAuthConfig(config));
    }

    @PostMapping("config/auth/get")
    public ResponseEntity<?> getAuthConfig(
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {
        // The lookup key is the principal's name rather than the optional query parameters, so
        // this requires an authenticated request whose Authentication is present in the context.
        String createdBy = SecurityContextHolder.getContext().getAuthentication().getName();
        return ResponseEntity.ok(configService.getAuthConfig(createdBy));
    }

    @PostMapping("config/auth/list")
    public ResponseEntity<?> getAllAuthConfigs() {
        String createdBy = SecurityContextHolder.getContext().getAuthentication().getName();
        // The list is fetched once here for the log line and again for the response, so the
        // service is queried twice per request.
        log.info("Getting all auth configs for client: {}, environment: {}",
                configService.getAllAuthConfigs(createdBy));
        return ResponseEntity.ok(configService.getAllAuthConfigs(createdBy));
    }

    @PostMapping("config/auth/delete")
    public ResponseEntity<?> deleteAuthConfig(@RequestParam Long id) {
        // Deletes by id alone, and the service's return value is sent back as the body.
        return ResponseEntity.ok(configService.deleteAuthConfig(id));
    }

    @PostMapping("config/endpoint/save")
    public ResponseEntity<?> saveCampaignConfig(@Valid @RequestBody TCampaignConfig config) {
        // Validation enforces the TCampaignConfig constraints here: blank clientReference,
        // environment, baseUrl or sendEndpoint, or a null active flag, fail before the service is
        // called.
        return ResponseEntity.ok(configService.saveCampaignConfig(config));
    }

    @PostMapping("config/endpoint/get")
    public ResponseEntity<?> getCampaignConfig(
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {
        // As with auth config, the result is scoped to the current principal's name rather than to
        // the query parameters.
        String createdBy = SecurityContextHolder.getContext().getAuthentication().getName();
        return ResponseEntity.ok(configService.getCampaignConfig(createdBy));
    }

    @PostMapping("config/endpoint/list")
    public ResponseEntity<?> getAllCampaignConfigs() {
        String createdBy = SecurityContextHolder.getContext().getAuthentication().getName();
        // Returns every endpoint configuration for the current principal, so the result depends on
        // who is logged in.
        return ResponseEntity.ok(configService.getAllCampaignConfigs(createdBy));
    }

    @PostMapping("config/endpoint/delete")
    public ResponseEntity<?> deleteCampaignConfig(@RequestParam Long id) {
        // Removes an endpoint configuration by its generated id.
        return ResponseEntity.ok(configService.deleteCampaignConfig(id));
    }

    // ==================== TEMPLATE ENDPOINTS ====================

    @PostMapping("templates/list")
    public ResponseEntity<?> getAllTemplates(
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        // Default resolution decides which client's templates are listed when no parameters are
        // sent.
        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        return ResponseEntity.ok(campaignService.getAllTemplates(client, env));
    }

    @PostMapping("templates/get")
    public ResponseEntity<?> getTemplateById(
            @RequestParam String templateId,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        // templateId is a required parameter, so Spring rejects a request without it before this
        // handler runs.
        return ResponseEntity.ok(campaignService.getTemplateById(templateId, client, env));
    }

    // ==================== REPORT ENDPOINTS ====================

    @PostMapping("reports/campaigns")
    public ResponseEntity<?> getCampaignReports(
            @RequestBody CampaignReportRequest request,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        // The report request body and the resolved client and environment are passed through
        // together, so filtering is entirely up to the service.
        return ResponseEntity.ok(campaignService.getCampaignReports(request, client, env));
    }

    @PostMapping("reports/campaigns-detail")
    public ResponseEntity<?> getCampaignReportDetails(
            @RequestBody CampaignReportRequest request,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        // Same inputs as the summary report, but it calls the detail variant of the service.
        return ResponseEntity.ok(campaignService.getCampaignReportDetails(request, client, env));
    }

    @PostMapping("reports/campaigns-detail-history")
    public ResponseEntity<?> getCampaignReportHistory(
            @RequestBody CampaignReportRequest request,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        // History variant of the report, again forwarded with the resolved client and environment.
        return ResponseEntity.ok(campaignService.getCampaignReportHistory(request, client, env));
    }

    @PostMapping("reports/export-campaigns")
    public ResponseEntity<byte[]> exportCampaigns(
            @RequestParam Long campaignHeaderId,
            @RequestParam(required = false) String clientReference,
            @RequestParam(required = false) String environment) {

        String client = clientReference != null ? clientReference : configService.getDefaultClientReference();
        String env = environment != null ? environment : configService.getDefaultEnvironment();

        // The campaign header id selects which campaign's records the service exports as raw
        // bytes.
        byte[] data = campaignService.exportCampaigns(campaignHeaderId, client, env);

        // The attachment disposition makes browsers save the bytes as campaigns.xlsx rather than
        // display them.
        return ResponseEntity.ok()
                .header("Content-Disposition", "attachment; filename=campaigns.xlsx")
                .body(data);
    }
}
