/*
 * Builds the single security filter chain, where requests are checked as OAuth2 resource-server
 * bearer JWTs and the principal name comes from the token's preferred_username claim. CSRF is off
 * and /error is open. A bad token and a missing token are both answered by the same entry point.
 */
package com.jalmenex.firma_s.config;

import com.jalmenex.firma_s.interceptors.CustomAuthenticationEntryPoint;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Every endpoint needs a bearer token of the sign-in server, except the token request itself and
 * the provider's biometric callback.
 */
@Configuration
@RequiredArgsConstructor
public class SecurityConfig {

    private final CustomAuthenticationEntryPoint authenticationEntryPoint;

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        JwtAuthenticationConverter jwtConverter = new JwtAuthenticationConverter();
        // Without this line JwtAuthenticationConverter names the principal by the sub claim, and
        // the auditor and created_by columns would hold that value instead of the username.
        jwtConverter.setPrincipalClaimName("preferred_username");

        http.csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers(HttpMethod.POST, "/v1/token", "/callback/v1/callback-biometria").permitAll()
                        .requestMatchers("/error").permitAll()
                        .anyRequest().authenticated())
                .oauth2ResourceServer(oauth -> oauth
                        .jwt(jwt -> jwt.jwtAuthenticationConverter(jwtConverter))
                        .authenticationEntryPoint(authenticationEntryPoint))
                .exceptionHandling(e -> e.authenticationEntryPoint(authenticationEntryPoint));
        return http.build();
    }
}
