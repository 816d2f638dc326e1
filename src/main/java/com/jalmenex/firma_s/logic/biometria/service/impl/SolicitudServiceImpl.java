/*
 * Creates biometric signing requests and their documents. Each entry point builds a TSolicitud
 * tied to a TFirmanteMultiple signer group and saves it. It then calls the external signing
 * service with the caller's unencrypted values and stores the returned validation link, code and
 * dates as a TSolicitudResponse. The single-signer paths share crearSolicitudInicial and
 * guardarRespuestaExterna, while saveMultiplesFirmantes saves the documents once per group and
 * repeats request, coordinates and external call for each signer. saveDocuments and
 * getInformacion4Firma find today's latest request by encrypted identification, and
 * registrarDocumentosYFirmar adds documents to an existing group and hands signing to the callback
 * service.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.data.DataFirmaS;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitudResponse;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.FirmadocumentoDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmaUbicacionDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmanteMultipleDAO;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudResponseDAO;
import com.jalmenex.firma_s.logic.biometria.restTemplate.service.FirmaSeguraServiceAPI;
import com.jalmenex.firma_s.logic.biometria.service.CallbackService;
import com.jalmenex.firma_s.logic.biometria.service.DocumentoCoreService;
import com.jalmenex.firma_s.logic.biometria.service.FirmanteMultipleService;
import com.jalmenex.firma_s.logic.biometria.service.SolicitudService;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;
import com.jalmenex.firma_s.logic.biometria.utils.GenerateRandomUtils;
import com.jalmenex.firma_s.logic.biometria.utils.ValidationUtils;
import com.jalmenex.firma_s.logic.model.dto.SolicitudDTO;
import com.jalmenex.firma_s.logic.model.dto.SolicitudResponseDTO;

import ec.tws2.crypto.run.CryptoMain;

import jakarta.transaction.Transactional;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class SolicitudServiceImpl implements SolicitudService {

	private final SolicitudDAO solicitudDAO;
	private final DocumentoDAO documentoDAO;
	private final FirmanteMultipleDAO firmanteMultipleDAO;
	private final SolicitudResponseDAO solicitudResponseDAO;
	private final CallbackService  callbackService;
	private final FirmaUbicacionDAO firmaUbicacionDAO;

	private final FirmaSeguraServiceAPI firmaSeguraServiceAPI;

	/**
	 * Shared document logic: saves documents for a group, with or without coordinates, and links
	 * signature positions to a request.
	 */
	private final DocumentoCoreService core;

	private final ObjectMapper objectMapper;

	private final FirmanteMultipleService firmanteMultipleService;

	/**
	 * Encrypts a whole TSolicitud; only crearSolicitudInicial uses it, while the other paths
	 * encrypt field by field with cryptoService.
	 */
	private final DecriptUtils encriptor;

	/**
	 * Supplies the tws.callback.bio-firm property, which every call to sendToFirmaSegura here
	 * sends as the callback URL; the caller's webhookUrl is only stored.
	 */
	private final Environment env;
	
	/**
	 * Field-level encryption. saveDocuments and getInformacion4Firma pass its output to repository
	 * lookups, so a match depends on it yielding the same ciphertext for the same input.
	 */
	private final CryptoMain cryptoService;

	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> saveSolicitud(String fingerCode, String phoneNumber, String city,
			String domicile, String webhookUrl, String identificationNumber, String validationLinkLifeTime,
			String email) {

		// The reference ties the stored request to the external signing request; it is sent as the
		// first argument of sendToFirmaSegura.
		String referenceTransaction = GenerateRandomUtils.generarIdentificadorAleatorio();

		String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();

		// A one-member group ("1" as the signer count), so this single request has the same group
		// structure as the multi-signer path.
		TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(grupoCodigo, "1");

		// The validated lifetime is a String; Integer.parseInt below throws NumberFormatException
		// if it is not a decimal integer.
		var validatedLinkLifeTime = ValidationUtils.validationLifeTimeLink(validationLinkLifeTime);

		// Fingerprint code, identification and city are encrypted for storage (the biometric
		// callback decrypts the city), but the external call below receives them as passed in.
		TSolicitud solicitud = new TSolicitud(referenceTransaction, cryptoService.encriptar(fingerCode), phoneNumber, cryptoService.encriptar(city),
				domicile, email, Integer.parseInt(validatedLinkLifeTime), cryptoService.encriptar(identificationNumber), webhookUrl);

		// The reference was just generated at random, so this only rejects a collision with an
		// existing row, as a 400 response.
		if (solicitudDAO.existsByReferenceTransaction(referenceTransaction)) {
			throw new CustomException("Ya existe un registro con esta referencia de transaccion",
					HttpStatus.BAD_REQUEST);
		}
		solicitud.setFirmanteMultiple(grupo);
		// The request is saved before the external call, so a runtime failure in that call rolls
		// back this row and the group under @Transactional.
		TSolicitud savedSolicitud = solicitudDAO.save(solicitud);

		TSolicitudResponse solicitudResponse = new TSolicitudResponse();

		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();

		ResponseEntity<DataFirmaS> firma = firmaSeguraServiceAPI.sendToFirmaSegura(referenceTransaction, fingerCode,
				phoneNumber, city, domicile, env.getProperty("tws.callback.bio-firm"), identificationNumber,
				Integer.parseInt(validatedLinkLifeTime), email);

		// The body of the external response feeds both the returned DTO and the stored
		// TSolicitudResponse, so both carry the same code and link.
		responseDTO.setCodigo(firma.getBody().getTransactionalSignatureRequestId());
		responseDTO.setIdentificacion(identificationNumber);
		responseDTO.setUrl(firma.getBody().getValidationLink());
		// Short URL is always returned empty on this path.
		responseDTO.setShort_url("");

		// insertar en TSolicitudResponse
		solicitudResponse.setSolicitud(savedSolicitud);
		solicitudResponse.setUrl(firma.getBody().getValidationLink());
		solicitudResponse.setLinkExpirationDate(firma.getBody().getLinkExpirationDate());
		solicitudResponse.setRegistrationDate(firma.getBody().getRegistrationDate());
		solicitudResponse.setCodigo(firma.getBody().getTransactionalSignatureRequestId());

		solicitudResponseDAO.save(solicitudResponse);

		return new ResponseEntity<>(ApiResponse.ok(200, responseDTO), HttpStatus.OK);
	}

	/**
	 * rollbackOn = Exception.class makes checked exceptions, such as JsonProcessingException from
	 * document parsing, also roll back the saved request, group and documents.
	 */
	@Override
	@Transactional(rollbackOn = Exception.class)
	public ResponseEntity<ApiResponse<?>> SolicitudGenericBiometriaFirma(String customerCode, String identificationNumber,
			String fingerCode, String name, String lastName, String mothersLastName, String email,
			String phoneNumber, String domicile, String city, String documentos, String reason, String origen, String webhookUrl,
			String validationLifeTime, String channel) throws JsonMappingException, JsonProcessingException {


		// Parses and saves any documents passed as JSON along with the request, before anything is
		// sent outside.
		TSolicitud savedSolicitud = crearSolicitudInicial(customerCode, identificationNumber, fingerCode, name,
				lastName, mothersLastName, email, phoneNumber, domicile, city, documentos, reason, origen, webhookUrl, validationLifeTime,
				channel);

		// The lifetime is read back from the saved entity, where it is already validated and
		// parsed.
		ResponseEntity<DataFirmaS> responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(), fingerCode, phoneNumber,
				city, domicile, env.getProperty("tws.callback.bio-firm"), identificationNumber,
				savedSolicitud.getValidationLinkLifeTime(), email);

		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma.getBody());

		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificationNumber);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}

	/**
	 * Builds and saves the request for the single-signer paths; called from inside this class, it
	 * runs within the caller's transaction.
	 */
	@Transactional
	public TSolicitud crearSolicitudInicial(String customerCode, String identificationNumber, String fingerCode,
			String name, String lastName, String mothersLastName, String email, String phoneNumber, String domicile,
			String city, String documentos, String reason, String origen, String webhookUrl, String validationLifeTime,
			String channel) throws JsonProcessingException {

		String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();
		TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(grupoCodigo, "1");

		// For example, "Ana", "Pérez" and "Ruiz" give "Ana Pérez Ruiz".
		String fullName =  name + " " + lastName + " " + mothersLastName;
		String referenceTransaction =	GenerateRandomUtils.generarIdentificadorAleatorio();
		int lifetime = Integer.parseInt(ValidationUtils.validationLifeTimeLink(validationLifeTime));

		TSolicitud solicitud = new TSolicitud(customerCode, fullName, referenceTransaction, fingerCode,
				phoneNumber, city, domicile, webhookUrl, identificationNumber,
				lifetime, email, origen, channel, reason);

		// Encrypt before saving
		solicitud = encriptor.encryptSolicitud(solicitud);
		// The group is set on the object returned by encryptSolicitud, because that is the one
		// saved.
		solicitud.setFirmanteMultiple(grupo);

		// The reference is fresh at random, so this fails only on a collision, returning 400.
		if (solicitudDAO.existsByReferenceTransaction(referenceTransaction)) {
			throw new CustomException("Ya existe un registro con esta referencia de transacción",
					HttpStatus.BAD_REQUEST);
		}

		TSolicitud savedSolicitud = solicitudDAO.save(solicitud);

		// Guardar documentos con coordenadas si existen
		if (documentos != null && !documentos.isEmpty() && !documentos.equals("[]")) {
			// Documents go to the request's group with their coordinates; null, "" and "[]" skip
			// parsing, which is how the document-less entry points opt out.
			List<DocumentDTO> documentosDto = objectMapper.readValue(documentos,
					new TypeReference<List<DocumentDTO>>() {
					});
			core.guardarDocumentosConCoordenadas(documentosDto, grupo);
		}

		return savedSolicitud;
	}

	/**
	 * Copies link, expiry date, registration date and request id from the external reply onto a
	 * new row linked to the request; callers build their DTO from the saved row.
	 */
	@Transactional
	public TSolicitudResponse guardarRespuestaExterna(TSolicitud solicitud, DataFirmaS responseFirma) {
		TSolicitudResponse res = new TSolicitudResponse();
		res.setSolicitud(solicitud);
		res.setUrl(responseFirma.getValidationLink());
		res.setLinkExpirationDate(responseFirma.getLinkExpirationDate());
		res.setRegistrationDate(responseFirma.getRegistrationDate());
		res.setCodigo(responseFirma.getTransactionalSignatureRequestId());

		return solicitudResponseDAO.save(res);
	}

	/**
	 * Attaches documents to today's latest request for an identification. Each document and each
	 * signature position is saved with its own DAO call.
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> saveDocuments(String identificacion, String documentos)
			throws JsonMappingException, JsonProcessingException {

		// Lookups match on the encrypted identification, as in getInformacion4Firma.
		var nroTransaccion = this.solicitudDAO.findLatestTransactionToday(cryptoService.encriptar(identificacion));

		// No request today for this identification: 400.
		if (nroTransaccion == null) {
			throw new CustomException("No existe una solicitud asociada a la cédula proporcionada",
					HttpStatus.BAD_REQUEST);
		}
		// The documents join the request's signer group, which signing reads them from.
		TFirmanteMultiple grupo = solicitudDAO.findByReferenceTransaction(nroTransaccion).getFirmanteMultiple();

		// Throws JsonProcessingException if documentos is not a JSON array of DocumentDTO;
		// documents saved up to then are kept.
		List<DocumentDTO> documentosDto = objectMapper.readValue(documentos, new TypeReference<List<DocumentDTO>>() {
		});

		for (DocumentDTO docDto : documentosDto) {
			TDocumento documento = new TDocumento();
			documento.setCodigoDocumento(docDto.getCodigoDocumento());
			documento.setNombre(docDto.getNombre());
			documento.setTipo(docDto.getTipo());
			// The page node is stored as its JSON text (toString serializes it), so a list such as
			// ["1","263.0,403.59375"] is kept whole.
			if (docDto.getPagina() != null) {
				documento.setPagina(docDto.getPagina().toString());
			}
			documento.setArchivoBase64(docDto.getArchivoBase64());
			documento.setFechaRegistro(LocalDateTime.now());
			documento.setGrupo(grupo);

			if (docDto.getCoordenada() != null) {
				documento.setCoordenada(docDto.getCoordenada().toString());
			}

			// The saved document is what the positions reference.
			TDocumento savedDoc = documentoDAO.save(documento);

			// Guardar firma ubicación si vienen páginas y coordenadas
			guardarFirmasDesdeJson(docDto.getPagina(), docDto.getCoordenada(), savedDoc);
		}

		return new ResponseEntity<>(ApiResponse.ok(200, "Documentos guardados exitosamente"), HttpStatus.OK);
	}

	/**
	 * Turns the page and coordinate JSON into TFirmaUbicacion rows. A page node is either textual
	 * or an array, so at most one of the two branches runs. Non-textual entries are skipped, and a
	 * null page saves nothing.
	 */
	private void guardarFirmasDesdeJson(JsonNode paginaNode, JsonNode coordenadaNode, TDocumento savedDoc) {

		// 1) Caso clásico: pagina = "3", coordenadas = ["263.0,403.59375"]
		if (paginaNode != null && paginaNode.isTextual()) {
			// One page for every coordinate in the array.
			String pagina = paginaNode.asText();

			if (coordenadaNode != null && coordenadaNode.isArray()) {
				for (JsonNode coordNode : coordenadaNode) {
					if (coordNode != null && coordNode.isTextual()) {
						// "263.0,403.59375" gives posX "263.0" and posY "403.59375"; text without
						// a comma gives posX only and posY null.
						String[] parts = coordNode.asText().split(",");
						TFirmaUbicacion firma = new TFirmaUbicacion();
						firma.setDocumento(savedDoc);
						firma.setPagina(pagina);
						firma.setPosX(parts.length > 0 ? parts[0].trim() : null);
						firma.setPosY(parts.length > 1 ? parts[1].trim() : null);
						firma.setFechaCreacion(LocalDateTime.now());

						firmaUbicacionDAO.save(firma);
					}
				}
			}
		}

		// 2) Caso de lista mixta: ["1","263.0,403.59375","2", ...]
		if (paginaNode != null && paginaNode.isArray()) {

			// The current page carries forward: ["1","10,20","30,40","2","50,60"] saves (1,10,20),
			// (1,30,40) and (2,50,60).
			String pagina = null;

			for (JsonNode item : paginaNode) {

				// Si viene "1", "2", "3" lo guardo como página actual
				if (item.isTextual() && !item.asText().contains(",")) {
					pagina = item.asText();
				}

				// Si viene un string con coordenadas, crear firma
				if (item.isTextual() && item.asText().contains(",")) {

					String[] parts = item.asText().split(",");

					TFirmaUbicacion firma = new TFirmaUbicacion();
					firma.setDocumento(savedDoc);
					// A coordinate before any page number is placed on page "last".
					firma.setPagina(pagina != null ? pagina : "last");
					firma.setPosX(parts.length > 0 ? parts[0].trim() : null);
					firma.setPosY(parts.length > 1 ? parts[1].trim() : null);
					firma.setFechaCreacion(LocalDateTime.now());

					firmaUbicacionDAO.save(firma);
				}
			}
		}
	}

	/**
	 * Returns the signing data for today's latest request of an identification.
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> getInformacion4Firma(String dni) {

		log.info("identificacion:{}",dni);
		
		// The identification is encrypted before lookup, matching how it is stored.
		var nroTransaccion = this.solicitudDAO.findLatestTransactionToday(cryptoService.encriptar(dni));

		log.info("nroTransaccion:{}",nroTransaccion);
		
		// Fetches the certificate data for that reference.
		FirmadocumentoDTO firmadocumentoDTO = this.solicitudDAO.obtenerCertificadoPorReferencia(nroTransaccion);
		
		log.info("firmadocumentoDTO:{}",firmadocumentoDTO);

		// No request: 400; request found but no signing data: 404.
		if (nroTransaccion == null) {
			throw new CustomException("No existe una solicitud asociada a la cédula proporcionada",
					HttpStatus.BAD_REQUEST);
		}
		
		if (firmadocumentoDTO == null) {
			throw new CustomException("No se encontró información de firma para la cédula proporcionada",
					HttpStatus.NOT_FOUND);
		}

		return new ResponseEntity<>(ApiResponse.ok(200, firmadocumentoDTO), HttpStatus.OK);
	}

	/**
	 * Signers and documents arrive as JSON arrays. Documents are saved once for the whole group,
	 * and each signer then gets its own request, signature positions and external request. A
	 * checked parsing failure is not in rollbackOn here.
	 */
	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> saveMultiplesFirmantes(String firmantes, String validationLifeTime,
			String webhookUrl, String documentos, String reason) throws JsonProcessingException {

		List<SolicitudDTO> firmantesDto = objectMapper.readValue(firmantes, new TypeReference<List<SolicitudDTO>>() {
		});

		List<DocumentDTO> documentosDto = objectMapper.readValue(documentos, new TypeReference<List<DocumentDTO>>() {
		});

		String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();
		// The group records its signer count, so three signers give "3".
		TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(grupoCodigo,
				String.valueOf(firmantesDto.size()));

		// The saved documents are kept so that each signer's coordinates can be matched to them.
		List<TDocumento> documentosGuardados = core.guardarDocumentosNoFirmantes(documentosDto, grupo);

		List<SolicitudResponseDTO> respuestas = new ArrayList<>();

		// One lifetime, validated once, applies to every signer.
		int tiempoExpiracion = Integer.parseInt(ValidationUtils.validationLifeTimeLink(validationLifeTime));

		for (SolicitudDTO firmante : firmantesDto) {

			// 1. Crear y guardar solicitud
			TSolicitud solicitudSaved = crearSolicitudParaFirmante(firmante, grupo, tiempoExpiracion, webhookUrl,
					reason);
			// Each signer's coordinates decide where that signer signs in the shared documents.
			log.info("informacion de coordenadas {}",firmante.getCoordenadas());

			// 2. Asociar y guardar firmas (coordenadas)
			List<TFirmaUbicacion> firmas = core.asignarCoordenadasASolicitud(solicitudSaved, documentosGuardados,
					firmante.getCoordenadas());
			
			// Logs the saved positions for this signer.
			log.info("Firmas guardadas: {}", firmas);

			// 3. Obtener firma segura y guardar respuesta
			SolicitudResponseDTO response = generarSolicitudFirmaSegura(firmante,
				    solicitudSaved,
				    tiempoExpiracion,
				    env.getProperty("tws.callback.bio-firm"));
			// The response list follows signer order, one entry per signer.
			respuestas.add(response);
		}

		return ResponseEntity.ok(ApiResponse.ok(200, respuestas));
	}

	// =====================================================================
	// ===== MÉTODOS PRIVADOS AUXILIARES
	// =====================================================================

	private TSolicitud crearSolicitudParaFirmante(SolicitudDTO f, TFirmanteMultiple grupo, int tiempoExpiracion,
			String webhookUrl, String reason) {

		// Surnames follow the given names, paternal first.
		String fullName =  f.getNombres() + " " + f.getApellido_paterno() + " " + f.getApellido_materno();

		// Every field except customer code, reference, lifetime, origin and channel is encrypted;
		// origin and channel are fixed to "BIO" and "WEB".
		TSolicitud solicitud = new TSolicitud(f.getCodigoCliente(),
				cryptoService.encriptar(fullName),
				GenerateRandomUtils.generarIdentificadorAleatorio(),
				cryptoService.encriptar(f.getCodigoDactilar()),
				cryptoService.encriptar(f.getCelular()),
				cryptoService.encriptar(f.getCiudad()), 
				cryptoService.encriptar(f.getDomicilio()),
				cryptoService.encriptar(webhookUrl),
				cryptoService.encriptar(f.getIdentificacion()), 
				tiempoExpiracion, 
				cryptoService.encriptar(f.getEmail()),
				"BIO", "WEB",  
				cryptoService.encriptar(reason));

		solicitud.setFirmanteMultiple(grupo);

		// The saved entity carries the generated reference used by the external call.
		return solicitudDAO.save(solicitud);
	}

	/**
	 * Sends one signer's unencrypted data with the stored reference, saves the reply as a
	 * TSolicitudResponse and returns it as a DTO with an empty short URL.
	 */
	private SolicitudResponseDTO generarSolicitudFirmaSegura(SolicitudDTO firmante,
			TSolicitud solicitudSaved,
			int tiempoExpiracion,
			String callbackUrl) {

		// Values come from the DTO rather than the saved entity, because the entity holds
		// ciphertext.
		ResponseEntity<DataFirmaS> responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				solicitudSaved.getReferenceTransaction(),
				firmante.getCodigoDactilar(),
				firmante.getCelular(),
				firmante.getCiudad(),
				firmante.getDomicilio(),
				callbackUrl,
				firmante.getIdentificacion(),
				tiempoExpiracion,
				firmante.getEmail());

		// Every field of the stored response is read from this body.
		DataFirmaS data = responseFirma.getBody();

		TSolicitudResponse solicitudResponse = new TSolicitudResponse();
		solicitudResponse.setSolicitud(solicitudSaved);
		solicitudResponse.setUrl(data.getValidationLink());
		solicitudResponse.setLinkExpirationDate(data.getLinkExpirationDate());
		solicitudResponse.setRegistrationDate(data.getRegistrationDate());
		solicitudResponse.setCodigo(data.getTransactionalSignatureRequestId());

		solicitudResponseDAO.save(solicitudResponse);

		SolicitudResponseDTO dto = new SolicitudResponseDTO();
		// The DTO takes its code and URL from the response just saved, so caller and database
		// agree.
		dto.setCodigo(solicitudResponse.getCodigo());
		dto.setIdentificacion(firmante.getIdentificacion());
		dto.setUrl(solicitudResponse.getUrl());
		dto.setShort_url("");

		return dto;
	}

	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> SolicitudGenericBiometria(String customerCode, String identificationNumber,
			String fingerCode, String name, String lastName, String mothersLastName, String email,
			String phoneNumber, String domicile, String city,	 String reason, String origen, String webhookUrl,
			String validationLifeTime, String channel) throws JsonMappingException, JsonProcessingException {

		// Passing "" as documentos makes crearSolicitudInicial skip document parsing.
		TSolicitud savedSolicitud = crearSolicitudInicial(customerCode, identificationNumber, fingerCode, name,
				lastName, mothersLastName, email, phoneNumber, domicile, city, "", reason, origen, webhookUrl, validationLifeTime,
				channel);

		ResponseEntity<DataFirmaS> responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(), fingerCode, phoneNumber, 
				city, domicile, env.getProperty("tws.callback.bio-firm"), identificationNumber,
				savedSolicitud.getValidationLinkLifeTime(), email);

		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma.getBody());

		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificationNumber);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}

	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> solicitudBiometriaSimple(String customerCode, String identificationNumber,
			String fingerCode, String name, String lastName, String mothersLastName, String email,
			String phoneNumber, String domicile, String city, String reason, String origen, String webhookUrl,
			String validationLifeTime, String channel) throws JsonMappingException, JsonProcessingException {

		// Passing "[]" skips documents through the explicit "[]" check rather than isEmpty.
		TSolicitud savedSolicitud = crearSolicitudInicial(customerCode, identificationNumber, fingerCode, name,
				lastName, mothersLastName, email, phoneNumber, domicile, city, "[]", reason, origen, webhookUrl, validationLifeTime,
				channel);

		ResponseEntity<DataFirmaS> responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(), fingerCode, phoneNumber, 
				city, domicile, env.getProperty("tws.callback.bio-firm"), identificationNumber,
				savedSolicitud.getValidationLinkLifeTime(), email);

		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma.getBody());

		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificationNumber);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}

	/**
	 * Adds documents to an existing group and runs signing and forwarding at once, in this thread,
	 * returning the callback's status and body.
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> registrarDocumentosYFirmar(String referenceTransaction, String documentos)
			throws JsonMappingException, JsonProcessingException {

		// 1. Obtener grupo con CÓDIGO ÚNICO
		var registroGrupo = firmanteMultipleDAO.findOneByCodigoGrupo(referenceTransaction);
		// The lookup key is the group code, despite the parameter name; a missing record or a
		// record without a group both give 404.
		TFirmanteMultiple grupo = registroGrupo != null ? registroGrupo.getFirmanteMultiple() : null;

		if (grupo == null) {
			throw new CustomException("Solicitud no encontrada para referenceTransaction: " + referenceTransaction,
					HttpStatus.NOT_FOUND);
		}

		// 2. Parsear y guardar documentos
		List<DocumentDTO> documentosDto = objectMapper.readValue(documentos, new TypeReference<List<DocumentDTO>>() {
		});

		// The group must already hold at least one request, because the first one's reference
		// drives signing; get(0) on an empty list throws.
		core.guardarDocumentosConCoordenadas(documentosDto, grupo);

		// 3. Obtener refTx de la primera solicitud del grupo
		String refTx = grupo.getSolicitudes().get(0).getReferenceTransaction();
		// procesarFirmadoYReenvio signs and forwards using that reference, and its HTTP status and
		// body are returned as they are.
		log.info("Llamando a procesarFirmadoYReenvio de forma síncrona con refTx: {}", refTx);

		// 4. Llamar directamente y esperar respuesta
		ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> callbackResponse = callbackService
				.procesarFirmadoYReenvio(refTx);

		// 5. Retornar respuesta
		return ResponseEntity.status(callbackResponse.getStatusCode()).body(callbackResponse.getBody());
	}

}
