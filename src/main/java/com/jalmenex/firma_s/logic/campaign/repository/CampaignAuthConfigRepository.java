/*
 * Spring Data JPA repository for campaign authentication configs, with query methods derived from
 * their names that filter by creator, client reference, environment and the active flag. Both
 * service implementations read tokens' credentials through it.
 */
package com.jalmenex.firma_s.logic.campaign.repository;

import com.jalmenex.firma_s.logic.campaign.model.TCampaignAuthConfig;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CampaignAuthConfigRepository extends JpaRepository<TCampaignAuthConfig, Long> {
	Optional<TCampaignAuthConfig> findByCreatedByAndActiveTrue(String createdBy);
	/**
	 * Returns an empty Optional when nothing matches; if more than one active row matches, Spring
	 * Data throws instead of picking one.
	 */
	Optional<TCampaignAuthConfig> findByClientReferenceAndEnvironmentAndActiveTrue(String clientReference, String environment);
	List<TCampaignAuthConfig> findAllByCreatedBy(String createdBy);
	List<TCampaignAuthConfig> findAllByCreatedByAndClientReferenceAndEnvironmentAndActiveTrue(String createdBy,
			String clientReference, String environment);
}
