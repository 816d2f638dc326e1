/*
 * Reads only the token column of the TAuth row whose jti equals the argument, returning null when
 * no row matches.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.entity.TAuth;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface AuthDAO  extends JpaRepository<TAuth, Long> {
    
    @Query("SELECT ta.token FROM TAuth ta WHERE ta.jti= :jti")
    String findTokenByJti(String jti);
    
}
