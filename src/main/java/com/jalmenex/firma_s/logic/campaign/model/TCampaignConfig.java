/*
 * JPA entity stored in t_campaign_config that records where campaigns for one client reference and
 * environment are sent, as a base URL plus a send endpoint, with an active flag and free-text
 * description. Bean Validation rejects blank strings when the controller receives it with @Valid,
 * while the column definitions enforce non-null values and length limits in the database.
 */
package com.jalmenex.firma_s.logic.campaign.model;

import com.jalmenex.firma_s.logic.biometria.utils.Auditable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_campaign_config")
public class TCampaignConfig extends Auditable<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @NotBlank(message = "Client reference is required")
    @Column(nullable = false, length = 100)
    private String clientReference;

    @NotBlank(message = "Environment is required")
    @Column(nullable = false, length = 20)
    private String environment;

    @NotBlank(message = "Base URL is required")
    @Column(nullable = false, length = 500)
    private String baseUrl;

    @NotBlank(message = "Send endpoint is required")
    @Column(nullable = false, length = 200)
    private String sendEndpoint;

    @NotNull(message = "Active status is required")
    @Column(nullable = false)
    private Boolean active = true;

    @Column(columnDefinition = "TEXT")
    private String description;
}
