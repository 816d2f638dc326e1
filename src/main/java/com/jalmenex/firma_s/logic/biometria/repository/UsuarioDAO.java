/*
 * Finds a user by username or by identificacion through derived queries; each returns null when no
 * user matches.
 */
package com.jalmenex.firma_s.logic.biometria.repository;

import com.jalmenex.firma_s.logic.biometria.model.TUsuario;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UsuarioDAO extends JpaRepository<TUsuario, Long>{
    
    TUsuario findUsuarioByUsername(String username);
    TUsuario findUsuarioByIdentificacion(String identificacion);
    
}
