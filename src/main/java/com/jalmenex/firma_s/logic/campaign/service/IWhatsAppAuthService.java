/*
 * Hands out access tokens per client and environment and drops cached ones.
 */
package com.jalmenex.firma_s.logic.campaign.service;

public interface IWhatsAppAuthService {
	
	String getAccessToken(String clientReference, String environment);
	
	void invalidateToken(String clientReference, String environment);
}
