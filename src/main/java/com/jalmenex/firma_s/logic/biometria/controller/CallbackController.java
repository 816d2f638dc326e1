/*
 * Receives biometric callbacks as a JSON map and serializes them back to text for
 * ValidationUtils.validateBiometricObject. It then binds the validated tree to TCallbackBiometria,
 * stamps the receipt time and stores the entity through CallbackService. A second endpoint asks
 * ReenvioService to resend the callback for a reference transaction. Jackson failures are answered
 * with 400 and a fixed message.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.service.CallbackService;
import com.jalmenex.firma_s.logic.biometria.service.ReenvioService;
import com.jalmenex.firma_s.logic.biometria.utils.ValidationUtils;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@Slf4j
@RestController
@RequestMapping("callback/v1")
public class CallbackController {

	private final ObjectMapper objectMapper;
	private final CallbackService callbackService;
	private final ReenvioService resendService;
	
	@PostMapping(value = "/callback-biometria")
	public ResponseEntity<?> callbackBiometria(@RequestBody Map<String, Object> callback) {
		try {
			log.info("Callback recibido: {}", callback);
			// The map is written back to JSON text because the validator takes a raw string and
			// returns a JsonNode.
			String rawJson = objectMapper.writeValueAsString(callback);
			JsonNode validado = ValidationUtils.validateBiometricObject(rawJson);
			// The validated node, not the original map, is serialized and bound to the entity, so
			// only what the validator returns reaches storage.
			String jsonValidado = objectMapper.writeValueAsString(validado);
			// Parse to pojo
			TCallbackBiometria tCallbackBiometria = objectMapper.readValue(jsonValidado, TCallbackBiometria.class);
			// The registration time is set on the server after binding, so it overrides any value
			// the payload carried.
			tCallbackBiometria.setFechaRegistro(LocalDateTime.now());
			callbackService.guardarCallbackBiometria(tCallbackBiometria);
			return ResponseEntity.ok("Callback procesado correctamente");

		} catch (JsonProcessingException e) {
			// Only Jackson processing failures land here; any other exception from validation or
			// saving propagates out of the handler.
			log.error("Error processing JSON", e);
			return ResponseEntity.badRequest().body("Error procesando el JSON recibido");
		}
	}
	
	@PostMapping(value = "/reenviar")
	public void reenviarCallback(@RequestParam String referenceTransaction) {
		// The method returns void, so a successful call answers 200 with an empty body.
		resendService.reenvioBiometriaCallback(referenceTransaction);
	}

}
