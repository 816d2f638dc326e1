/*
 * Contract for WhatsApp campaign operations: sending a campaign, listing templates or fetching one
 * by id, reading campaign reports as summary, details or history, and exporting a campaign. Every
 * method also takes a client reference and an ambiente string alongside its request.
 */
package com.jalmenex.firma_s.logic.campaign.service;

import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.campaign.model.CampaignReportRequest;
import com.jalmenex.firma_s.logic.campaign.model.CampaignReportResponse;
import com.jalmenex.firma_s.logic.campaign.model.CampaignSendRequest;
import com.jalmenex.firma_s.logic.campaign.model.CampaignSendResponse;

public interface IWhatsAppCampaignService {
	
	ApiResponse<CampaignSendResponse> sendCampaign(CampaignSendRequest request, String clientReference, String ambiente);
	
	ApiResponse<Object> getAllTemplates(String clientReference, String ambiente);
	
	ApiResponse<Object> getTemplateById(String templateId, String clientReference, String ambiente);
	
	ApiResponse<CampaignReportResponse> getCampaignReports(CampaignReportRequest request, String clientReference, String ambiente);
	
	ApiResponse<CampaignReportResponse> getCampaignReportDetails(CampaignReportRequest request, String clientReference, String ambiente);
	
	ApiResponse<CampaignReportResponse> getCampaignReportHistory(CampaignReportRequest request, String clientReference, String ambiente);
	
	/**
	 * Unlike the other methods, this returns bare bytes with no ApiResponse wrapper.
	 */
	byte[] exportCampaigns(Long campaignHeaderId, String clientReference, String ambiente);
}
