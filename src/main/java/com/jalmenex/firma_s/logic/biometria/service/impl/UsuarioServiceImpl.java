/*
 * Looks up and registers users through DecriptUtils. Lookups pass the encrypted form of the search
 * key to the DAO and decrypt the found entity before it is returned. Saving encrypts the whole
 * user first and refuses a duplicate identificacion.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.logic.biometria.repository.UsuarioDAO;
import com.jalmenex.firma_s.logic.biometria.service.UsuarioService;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class UsuarioServiceImpl implements UsuarioService{

	private final UsuarioDAO usuarioDAO;
	
	private final DecriptUtils decriptUtils;

	@Override
	public ResponseEntity<ApiResponse<?>> findUserByUserName(String username) {
		log.info("nombre de usuario"+username);
		// The DAO is queried with the encrypted username, not the plain value received.
		TUsuario usuario = this.usuarioDAO.findUsuarioByUsername(this.decriptUtils.encrypt(username));
		if(null == usuario) {
			throw new CustomException("No existe un registro con esta referencia de transacción", HttpStatus.BAD_REQUEST);
		}
		// The decrypted entity, not the stored one, is what goes into the response with code 200.
		usuario = this.decriptUtils.decryptUsuario(usuario);
		
		return new ResponseEntity<ApiResponse<?>>(ApiResponse.ok(200, usuario), HttpStatus.OK);
	}

	@Override
	public ResponseEntity<ApiResponse<?>> saveUser(TUsuario usuario) {
		// Encryption happens before the duplicate check, so the check queries with the
		// identificacion returned by encryptUsuario. A match throws BAD_REQUEST and nothing is
		// saved.
		usuario = this.decriptUtils.encryptUsuario(usuario);
		
		if(null != this.usuarioDAO.findUsuarioByIdentificacion(usuario.getIdentificacion())) {
			throw new CustomException("Ya existe un usuario con esta identificación", HttpStatus.BAD_REQUEST);
		}
		
		this.usuarioDAO.save(usuario);
		return new ResponseEntity<ApiResponse<?>>(ApiResponse.ok(200, "Usuario guardado exitosamente"), HttpStatus.OK);
	}

	@Override
	public ResponseEntity<ApiResponse<?>> findUserByIdentification(String identification) {
		log.info("identificacion de usuario"+identification);
		// As with the username lookup, the identification is encrypted before the query, and a
		// miss throws BAD_REQUEST.
		TUsuario usuario = this.usuarioDAO.findUsuarioByIdentificacion(this.decriptUtils.encrypt(identification));
		if(null == usuario) {
			throw new CustomException("No existe un registro con esta identificación", HttpStatus.BAD_REQUEST);
		}
		usuario = this.decriptUtils.decryptUsuario(usuario);
		
		return new ResponseEntity<ApiResponse<?>>(ApiResponse.ok(200, usuario), HttpStatus.OK);
	}
	

}
