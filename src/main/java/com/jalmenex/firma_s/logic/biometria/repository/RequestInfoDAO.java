/*
 * Exposes only the inherited JpaRepository operations for TRequestInfo rows keyed by Long.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.entity.TRequestInfo;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RequestInfoDAO extends JpaRepository<TRequestInfo, Long>{
    
}
