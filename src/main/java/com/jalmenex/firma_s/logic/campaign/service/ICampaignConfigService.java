/*
 * Contract for saving and reading each user's authentication and campaign configurations, getting
 * a bearer token from a stored auth config, and posting a WhatsApp template batch with it. Most
 * results come wrapped in ApiResponse; the defaults and the token are returned bare.
 */
package com.jalmenex.firma_s.logic.campaign.service;

import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignAuthConfig;
import com.jalmenex.firma_s.logic.campaign.model.TCampaignConfig;

import java.util.List;
import java.util.Map;

public interface ICampaignConfigService {
	// Auth Config methods
	ApiResponse<TCampaignAuthConfig> saveAuthConfig(TCampaignAuthConfig authConfig);
	ApiResponse<TCampaignAuthConfig> getAuthConfig(String createdBy);
	ApiResponse<List<TCampaignAuthConfig>> getAllAuthConfigs(String createdBy);
	ApiResponse<String> deleteAuthConfig(Long id);
	
	// Campaign Config methods
	ApiResponse<TCampaignConfig> saveCampaignConfig(TCampaignConfig campaignConfig);
	ApiResponse<TCampaignConfig> getCampaignConfig(String createdBy);
	ApiResponse<List<TCampaignConfig>> getAllCampaignConfigs(String createdBy);
	ApiResponse<String> deleteCampaignConfig(Long id);

	/**
	 * In the shown implementation these return property values, with defaults tws2 and dev.
	 */
	String getDefaultClientReference();
	String getDefaultEnvironment();

	// Method to get transaction token (using auth config)
	String getTransactionToken(String clientReference, String environment);

	/**
	 * The implementation sends payload unchanged as the JSON body, and uses clientReference and
	 * environment to pick both the auth config and the campaign config.
	 */
	ApiResponse<String> sendWhatsappTemplateBatch(Map<String, Object> payload, String clientReference, String environment);
}
