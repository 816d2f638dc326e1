/*
 * JPA row that pairs a token's jti with the full token text. The id comes from the identity
 * column, so callers pass null when they create a row.
 */
package com.jalmenex.firma_s.logic.biometria.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Token handed out by /v1/token, stored under its jti for /v1/refresh.
 */
@Data
@Entity
@Table(name = "t_auth")
@NoArgsConstructor
@AllArgsConstructor
public class TAuth {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String jti;

	/**
	 * TEXT because an access token can be longer than a default varchar column.
	 */
	@Column(columnDefinition = "TEXT")
	private String token;
}
