/*
 * Starts the Spring Boot application with async execution and JPA auditing switched on, and
 * supplies three shared beans: an HTTP client, a CryptoMain instance and the auditor that auditing
 * calls. The auditor lambda reads the current security context at each save, so created-by columns
 * get a name only while an authenticated request is running.
 */
package com.jalmenex.firma_s;

import ec.tws2.crypto.run.CryptoMain;

import java.util.Optional;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.client.RestTemplate;

@EnableAsync
@EnableJpaAuditing(auditorAwareRef = "auditorAware")
@SpringBootApplication
public class FirmaSApplication {

    public static void main(String[] args) {
        SpringApplication.run(FirmaSApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public CryptoMain cryptoMain() {
        return new CryptoMain();
    }

    /**
     * The signed-in user's name (the token's preferred_username), the same name that
     * CampaignController reads.
     */
    @Bean
    public AuditorAware<String> auditorAware() {
        // With no Authentication, or one that is not authenticated, the Optional is empty and
        // auditing leaves @CreatedBy unset instead of failing.
        return () -> Optional.ofNullable(SecurityContextHolder.getContext().getAuthentication())
                .filter(Authentication::isAuthenticated)
                .map(Authentication::getName);
    }
}
