/*
 * Send result holding a success flag, the HTTP status code as an int, a message and an untyped
 * data payload.
 */
package com.jalmenex.firma_s.logic.campaign.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CampaignSendResponse {
    private boolean success;
    private int statusCode;
    private String message;
    private Object data;
}
