/*
 * Spring Data JPA repository for campaign configs, whose name-derived queries return only active
 * rows for a client and environment or for a creator.
 */
package com.jalmenex.firma_s.logic.campaign.repository;

import com.jalmenex.firma_s.logic.campaign.model.TCampaignConfig;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CampaignConfigRepository extends JpaRepository<TCampaignConfig, Long> {
	/**
	 * Supplies the base URL and send endpoint used when posting WhatsApp batches.
	 */
	Optional<TCampaignConfig> findByClientReferenceAndEnvironmentAndActiveTrue(String clientReference, String environment);
	Optional<TCampaignConfig> findByCreatedByAndActiveTrue(String createdBy);
	List<TCampaignConfig> findAllByCreatedByAndActiveTrue(String createdBy);
}
