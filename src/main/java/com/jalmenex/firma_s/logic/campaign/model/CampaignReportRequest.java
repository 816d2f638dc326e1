package com.jalmenex.firma_s.logic.campaign.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Report filters, sent on to the campaign API as form fields.
 */
@Data
@NoArgsConstructor
public class CampaignReportRequest {
    private String startDate;
    private String endDate;
    /**
     * Boxed, so an unset page or size stays null instead of 0.
     */
    private Integer page;
    private Integer size;
    private String conversationId;
    private Long campaignHeaderId;
}
