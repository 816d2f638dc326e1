/*
 * Contract for finding users by username or identification and for saving a user, each answer
 * wrapped in an ApiResponse.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.utils.ApiResponse;

import org.springframework.http.ResponseEntity;

public interface UsuarioService {

  ResponseEntity<ApiResponse<?>> findUserByUserName(String username);

  ResponseEntity<ApiResponse<?>> findUserByIdentification (String identification);

  ResponseEntity<ApiResponse<?>>  saveUser (TUsuario usuario);

}
