/*
 * Contract for finding users by user name or identification and for saving a TUsuario. Each method
 * wraps its result in a ResponseEntity of ApiResponse.
 */
package com.jalmenex.firma_s.logic.biometria.service;

import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import org.springframework.http.ResponseEntity;

public interface UsuarioService {
    ResponseEntity<ApiResponse<?>> findUserByUserName(String userName);

    ResponseEntity<ApiResponse<?>> findUserByIdentification(String identificacion);

    ResponseEntity<ApiResponse<?>> saveUser(TUsuario requestUser);
}
