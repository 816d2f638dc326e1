/*
 * Stores and reads TSolicitudResponse rows only through the inherited JpaRepository methods, keyed
 * by Long.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.TSolicitudResponse;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SolicitudResponseDAO extends JpaRepository<TSolicitudResponse, Long> {

}
