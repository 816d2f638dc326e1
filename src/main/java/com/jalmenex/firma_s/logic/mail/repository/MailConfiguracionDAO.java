/*
 * Spring Data JPA repository for mail configuration entities with Long ids, plus a derived lookup
 * by configuration code that returns an Optional.
 */
package com.jalmenex.firma_s.logic.mail.repository;

import com.jalmenex.firma_s.logic.mail.model.TMailConfiguracion;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MailConfiguracionDAO extends JpaRepository<TMailConfiguracion, Long> {
    Optional<TMailConfiguracion> findByCodigoConfiguracion(String codigoConfiguracion);
}
