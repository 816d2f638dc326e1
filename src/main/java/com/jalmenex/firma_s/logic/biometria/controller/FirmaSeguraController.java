/*
 * Provides multipart POST endpoints that create signing and biometric-verification requests and
 * trigger signing of documents. Each handler follows the same order: it binds the form fields,
 * runs a ValidationUtils check on the raw values where one is called, then makes a single
 * SolicitudService or CallbackService call. The ResponseEntity from that call is returned
 * unchanged, so a validation method that throws stops the request before any service runs. Several
 * handlers declare Jackson exceptions, which propagate from the code they call rather than being
 * handled here.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.jalmenex.firma_s.logic.biometria.service.CallbackService;
import com.jalmenex.firma_s.logic.biometria.service.SolicitudService;
import com.jalmenex.firma_s.logic.biometria.utils.ValidationUtils;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@AllArgsConstructor
@RestController
public class FirmaSeguraController {

    private final SolicitudService solicitudService;
    private final CallbackService callbackService;
    protected final Environment env;

    /**
     * Every parameter except callbackUrl is required, so Spring answers 400 when one is missing,
     * before the validator runs. The form field tiempoValidoLink is bound to the variable
     * tiempoVidaLink.
     */
    @PostMapping(value = "/solicitud-firma", consumes = "multipart/form-data")
    public ResponseEntity<?> guardarSolicitud(@RequestParam(value = "codigoDactilar", required = true) String codigoDactilar,
    		@RequestParam(value = "telefono", required = true) String telefono,
    		@RequestParam(value = "ciudad", required = true) String ciudad,
    		@RequestParam(value = "direccion", required = true) String direccion,
    		@RequestParam(value = "email", required = true) String email,
    		@RequestParam(value = "tiempoValidoLink", required = true) String tiempoVidaLink,
    		@RequestParam(value = "callbackUrl",required = false) String callbackUrl,
    		@RequestParam(value = "identificacion",required = true) String identificacion) {
        log.info("Inicia proceso para guardar solicitud de firma segura");

		// The argument order differs from the request parameters: callbackUrl comes before
		// identificacion, and email comes last. Keep this order when editing, since all values are
		// Strings and the compiler will not catch a swap.
		ValidationUtils.ValidarSolicitud(codigoDactilar, telefono, ciudad, direccion, callbackUrl, identificacion, tiempoVidaLink, email);

		// The service receives the values in the same order as the validator above.
		return solicitudService.saveSolicitud(codigoDactilar, telefono, ciudad, direccion, callbackUrl, identificacion, tiempoVidaLink, email);
    }
    
    /**
     * Builds a single-flow biometric-plus-signature request. Every field is optional at binding,
     * so presence checks are left to ValidationUtils. The form field tiempoValidoLink is bound
     * twice, so tiempoVidaLink and tiempoValidoLink hold the same value; the service call uses
     * tiempoValidoLink.
     */
    @PostMapping(value = "/v2/solicitud/biometria_firma", consumes = "multipart/form-data")
    public ResponseEntity<?> callbiometriaFirmaFlujoUnico(@RequestParam(value = "codigoCliente", required = false) String codigoCliente,
                                                   @RequestParam(value = "identificacion", required = false) String identificacion,
                                                   @RequestParam(value = "codigoDactilar", required = false) String codigoDactilar,
                                                   @RequestParam(value = "tiempoValidoLink", required = false) String tiempoVidaLink,
                                                   @RequestParam(value = "nombres", required = false) String nombres,
                                                   @RequestParam(value = "apellido_paterno", required = false) String apellidoPaterno,
                                                   @RequestParam(value = "apellido_materno", required = false) String apellidoMaterno,
                                                   @RequestParam(value = "email", required = false) String email,
                                                   @RequestParam(value = "celular", required = false) String celular,
                                                   @RequestParam(value = "domicilio", required = false) String domicilio,
                                                   @RequestParam(value = "ciudad", required = false) String ciudad,
                                                   @RequestParam(value = "documentos", required = false) String documentos,
                                                   @RequestParam(value = "callback", required = false) String callback,
                                                   @RequestParam(value = "motivo", required = false) String motivo,
                                                   @RequestParam(value = "origen", required = false) String origen,
                                                   @RequestParam(value = "canal", required = false) String canal,
                                                   @RequestParam(value = "provider", required = false) String provider,
                                                   @RequestParam(value = "tiempoValidoLink", required = false) String tiempoValidoLink)
            throws JsonMappingException, JsonProcessingException {

        // Validar parámetros
    	ValidationUtils.validarParamsFirmaFlujoUnico(codigoCliente, identificacion, nombres, apellidoPaterno, apellidoMaterno, email, celular, domicilio, ciudad, documentos, callback, motivo, origen);

    	// codigoDactilar, tiempoValidoLink and canal are not among the validator's arguments, but
    	// all three reach the service. callback also moves position: the validator gets it right
    	// after documentos, while the service gets it after origen.
    	return solicitudService.SolicitudGenericBiometriaFirma(
    			codigoCliente, 
    			identificacion, 
    			codigoDactilar, 
    			nombres, 
    			apellidoPaterno, 
    			apellidoMaterno, 
    			email, 
    			celular, 
    			domicilio, 
    			ciudad, 
    			documentos,
    			motivo, 
    			origen, 
    			callback, 
    			tiempoValidoLink,
    			canal);
    }
    
    /**
     * Unlike /v2/solicitud/biometria, this route validates with ValidarBiometria, which also
     * receives codigoDactilar, tiempoValidoLink and canal. Both routes then call the same
     * solicitudBiometriaSimple service method.
     */
    @PostMapping(value = "/solicitud-biometria", consumes = "multipart/form-data")
    public ResponseEntity<?> guardarSolicitudBiometria(@RequestParam(value = "codigoCliente", required = false) String codigoCliente,
                                                         @RequestParam(value = "identificacion", required = false) String identificacion,
                                                         @RequestParam(value = "codigoDactilar", required = false) String codigoDactilar,
                                                         @RequestParam(value = "tiempoValidoLink", required = false) String tiempoVidaLink,
                                                         @RequestParam(value = "nombres", required = false) String nombres,
                                                         @RequestParam(value = "apellido_paterno", required = false) String apellidoPaterno,
                                                         @RequestParam(value = "apellido_materno", required = false) String apellidoMaterno,
                                                         @RequestParam(value = "email", required = false) String email,
                                                         @RequestParam(value = "celular", required = false) String celular,
                                                         @RequestParam(value = "domicilio", required = false) String domicilio,
                                                         @RequestParam(value = "ciudad", required = false) String ciudad,
                                                         @RequestParam(value = "callback", required = false) String callback,
                                                         @RequestParam(value = "motivo", required = false) String motivo,
                                                         @RequestParam(value = "origen", required = false) String origen,
                                                         @RequestParam(value = "canal", required = false) String canal,
                                                         @RequestParam(value = "provider", required = false) String provider,
                                                         @RequestParam(value = "tiempoValidoLink", required = false) String tiempoValidoLink)
            throws JsonMappingException, JsonProcessingException {
        // The log text is identical to guardarSolicitud's, so log lines alone do not tell the two
        // routes apart.
        log.info("Inicia proceso para guardar solicitud de firma segura");

        ValidationUtils.ValidarBiometria(codigoCliente, identificacion, codigoDactilar, nombres, apellidoPaterno, apellidoMaterno, email, celular, domicilio, ciudad, motivo, origen, callback, tiempoValidoLink, canal);

        // The argument list matches the ValidarBiometria call above position by position.
        return solicitudService.solicitudBiometriaSimple(codigoCliente, identificacion, codigoDactilar, nombres, apellidoPaterno, apellidoMaterno, email, celular, domicilio, ciudad, motivo, origen, callback, tiempoValidoLink, canal);
    }

    
    /**
     * Only callbackUrl and motivo are optional. firmantes and documentos arrive as text, and the
     * same five values go to the validator and the service in the same order.
     */
    @PostMapping(value = "/solicitud-multiples-firmantes", consumes = "multipart/form-data")
    public ResponseEntity<?> guardarMultiplesSolicitudes(@RequestParam(value = "firmantes", required = true) String firmantes,
    		@RequestParam(value = "tiempoValidoLink", required = true) String tiempoVidaLink,
    		@RequestParam(value = "callbackUrl",required = false) String callbackUrl,
    		@RequestParam(value = "documentos",required = true) String documentos,
    		@RequestParam(value = "motivo",required = false) String motivo) throws JsonMappingException, JsonProcessingException, NumberFormatException {
    		ValidationUtils.validarParamsMultiplesFirmantes(firmantes, tiempoVidaLink, callbackUrl, documentos, motivo);
    		return solicitudService.saveMultiplesFirmantes(firmantes, tiempoVidaLink, callbackUrl, documentos, motivo);
    }
    
    @PostMapping(value = "/v1/solicitud/firma", consumes = "multipart/form-data")
    public ResponseEntity<?> firmarDocumentos(
    		@RequestParam("identification") String identification,
            @RequestParam("referenceTransaction") String referenceTransaction,
            @RequestParam("certificate") String certificate,
            @RequestParam("password") String password,
            @RequestParam("documentos") String documentos) throws JsonMappingException, JsonProcessingException{
    	return callbackService.firmarDocumentos(identification,referenceTransaction, certificate, password, documentos);
	}
    
    /**
     * This route validates with validarParamsBiometriaSimple, which is not given codigoDactilar,
     * tiempoValidoLink or canal, although all three reach the service.
     */
    @PostMapping(value = "/v2/solicitud/biometria", consumes = "multipart/form-data")
    public ResponseEntity<?> solicitudBiometriaSimple(@RequestParam(value = "codigoCliente", required = false) String codigoCliente,
                                                      @RequestParam(value = "identificacion", required = false) String identificacion,
                                                      @RequestParam(value = "codigoDactilar", required = false) String codigoDactilar,
                                                      @RequestParam(value = "nombres", required = false) String nombres,
                                                      @RequestParam(value = "apellido_paterno", required = false) String apellidoPaterno,
                                                      @RequestParam(value = "apellido_materno", required = false) String apellidoMaterno,
                                                      @RequestParam(value = "email", required = false) String email,
                                                      @RequestParam(value = "celular", required = false) String celular,
                                                      @RequestParam(value = "domicilio", required = false) String domicilio,
                                                      @RequestParam(value = "ciudad", required = false) String ciudad,
                                                      @RequestParam(value = "callback", required = false) String callback,
                                                      @RequestParam(value = "motivo", required = false) String motivo,
                                                      @RequestParam(value = "origen", required = false) String origen,
                                                      @RequestParam(value = "canal", required = false) String canal,
                                                      @RequestParam(value = "tiempoValidoLink", required = false) String tiempoValidoLink)
            throws JsonMappingException, JsonProcessingException {

        // Validar parámetros
        ValidationUtils.validarParamsBiometriaSimple(codigoCliente, identificacion, nombres, apellidoPaterno, apellidoMaterno, email, celular, domicilio, ciudad, callback, motivo, origen);

        // This is the same service call, with the same argument order, as /solicitud-biometria.
        return solicitudService.solicitudBiometriaSimple(codigoCliente, identificacion, codigoDactilar, nombres, apellidoPaterno, apellidoMaterno, email, celular, domicilio, ciudad, motivo, origen, callback, tiempoValidoLink, canal);
    }

    /**
     * Both parameters are required, so Spring rejects a request missing either one before
     * validation.
     */
    @PostMapping(value = "/v2/solicitud/register-sign", consumes = "multipart/form-data")
    public ResponseEntity<?> registrarDocumentosYFirmar(@RequestParam(value = "referenceTransaction", required = true) String referenceTransaction,
            @RequestParam(value = "documentos", required = true) String documentos) throws JsonMappingException, JsonProcessingException {
    	
    	// ValidarSolicitudDocumentos takes ten values. The literal "skip" fills the eight middle
    	// positions, for which this route has no data, so only referenceTransaction and documentos
    	// carry request values.
    	ValidationUtils.ValidarSolicitudDocumentos(referenceTransaction,"skip","skip","skip","skip","skip","skip","skip","skip",documentos);
    	
    	 // Runs only after the document check above returns without throwing.
    	 return solicitudService.registrarDocumentosYFirmar(referenceTransaction, documentos);
    }



}
