/*
 * Report result holding a success flag, a message and an untyped data payload.
 */
package com.jalmenex.firma_s.logic.campaign.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CampaignReportResponse {
    private boolean success;
    private String message;
    private Object data;
}
