/*
 * JPA row holding the credentials for getting a token for one client reference and environment:
 * auth URL, client id, username, password and grant type. Creator and creation time come from
 * Auditable. The validation annotations reject blank values wherever validation runs, and the
 * column limits cap lengths in the schema.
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

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_campaign_auth_config")
public class TCampaignAuthConfig extends Auditable<String> implements Serializable {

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

    @NotBlank(message = "Auth URL is required")
    @Column(nullable = false, length = 500)
    private String authUrl;

    @NotBlank(message = "Client id is required")
    @Column(nullable = false, length = 100)
    private String clientId;

    @NotBlank(message = "Username is required")
    @Column(nullable = false, length = 100)
    private String username;

    @NotBlank(message = "Password is required")
    @Column(nullable = false)
    private String password;

    @NotBlank(message = "Grant type is required")
    @Column(nullable = false, length = 50)
    private String grantType;

    /**
     * True for objects built with the no-args constructor. The all-args constructor sets whatever
     * is passed, including null.
     */
    @Column(nullable = false)
    private Boolean active = true;
}
