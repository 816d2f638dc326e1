/*
 * Offers three signer-side endpoints. One fetches signing information for a DNI through
 * SolicitudService. One saves a Base64 certificate as a .p12 file under the folder named by the
 * ruta.temporal.firma property. The third starts internal signing and resend for a transaction
 * through CallbackService.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.jalmenex.firma_s.logic.biometria.model.CertificadoRequest;
import com.jalmenex.firma_s.logic.biometria.service.CallbackService;
import com.jalmenex.firma_s.logic.biometria.service.SolicitudService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@AllArgsConstructor
@RestController
public class FirmanteController {
	
	private final SolicitudService solicitudService;
	private final CallbackService callbackService;
	protected final Environment env;
	
	@PostMapping(value="/proceso/getInformacion4firma", consumes = "application/x-www-form-urlencoded")
	public ResponseEntity<?> getInformacion4Firma(@RequestParam(value = "dni", required = true) String dni) {
		return solicitudService.getInformacion4Firma(dni);
	}
	
	@PostMapping("/guardar")
	public ResponseEntity<String> guardarCertificado(@RequestBody CertificadoRequest request) {
	    try {
	        // A string that is not valid Base64 throws IllegalArgumentException, which the catch
	        // below answers with 500 and the exception message.
	        byte[] decodedBytes = Base64.getDecoder().decode(request.getBase64());
	        // The file name is nombre plus ".p12", so nombre "ana" gives <folder>/ana.p12. If the
	        // property is missing, Path.of throws and the request also ends in 500.
	        Path path = Path.of(env.getProperty("ruta.temporal.firma"), request.getNombre() + ".p12");

	        // El nombre no debe salir de la carpeta configurada
	        if (!path.toAbsolutePath().normalize()
	                .startsWith(Path.of(env.getProperty("ruta.temporal.firma")).toAbsolutePath().normalize())) {
	            // Both paths are made absolute and normalized before comparing, so a nombre such
	            // as "../x" resolves outside the folder and gets 400.
	            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Nombre de certificado inválido");
	        }

	        // Crear carpetas si no existen
	        Files.createDirectories(path.getParent());

	        // Guardar archivo en disco
	        try (FileOutputStream fos = new FileOutputStream(path.toFile())) {
	            // FileOutputStream overwrites any existing file with the same name.
	            fos.write(decodedBytes);
	        }

	        // The reply includes the absolute path of the file on the server.
	        return ResponseEntity.ok("Certificado guardado en: " + path.toAbsolutePath());

	    } catch (Exception e) {
	        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	                .body("Error al guardar el certificado: " + e.getMessage());
	    }
	}
	
	@PostMapping("/firmar-internamente")
	public ResponseEntity<?> firmarInternamente(@RequestParam(value = "referenceTransaction",required = true) String referenceTransaction) {
		
		// Passes the required reference straight through and returns the service's response
		// unchanged.
		return callbackService.procesarFirmadoYReenvio(referenceTransaction);
	}
	
}
