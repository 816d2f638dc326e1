/*
 * Registers electronic-signature requests and their documents, then hands each request to the
 * FirmaSegura service through firmaSeguraServiceAPI. The single-signer flows build a TSolicitud
 * through crearSolicitudInicial, attach it to a new TFirmanteMultiple group and save it. They then
 * send the request out and store the returned link and code through guardarRespuestaExterna before
 * answering with a SolicitudResponseDTO. The batch flow creates one group for several signers,
 * whose documents are shared and whose signature positions are assigned per signer. Later calls
 * attach documents to an existing group, either by today's transaction for a cedula or by group
 * code, and the latter also starts the signing callback.
 */
package com.jalmenex.firma_s.logic.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.data.DataFirmaS;
import com.jalmenex.firma_s.logic.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.model.TSolicitud;
import com.jalmenex.firma_s.logic.model.TSolicitudResponse;
import com.jalmenex.firma_s.logic.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.model.dto.FirmadocumentoDTO;
import com.jalmenex.firma_s.logic.model.dto.SolicitudDTO;
import com.jalmenex.firma_s.logic.model.dto.SolicitudResponseDTO;
import com.jalmenex.firma_s.logic.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.repository.FirmaUbicacionDAO;
import com.jalmenex.firma_s.logic.repository.FirmanteMultipleDAO;
import com.jalmenex.firma_s.logic.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.repository.SolicitudResponseDAO;
import com.jalmenex.firma_s.logic.restTemplate.service.FirmaSeguraServiceAPI;
import com.jalmenex.firma_s.logic.service.CallbackService;
import com.jalmenex.firma_s.logic.service.FirmanteMultipleService;
import com.jalmenex.firma_s.logic.service.SolicitudService;
import com.jalmenex.firma_s.utils.ApiResponse;
import com.jalmenex.firma_s.utils.DecriptUtils;
import com.jalmenex.firma_s.utils.GenerateRandomUtils;
import com.jalmenex.firma_s.utils.ValidationUtils;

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

@Slf4j
@Service
@RequiredArgsConstructor
public class SolicitudServiceImpl implements SolicitudService {
	private final SolicitudDAO solicitudDAO;
	private final SolicitudResponseDAO solicitudResponseDAO;
	private final FirmaSeguraServiceAPI firmaSeguraServiceAPI;
	private final DocumentoDAO documentoDAO;
	private final FirmaUbicacionDAO firmaUbicacionDAO;
	/**
	 * Encrypts single values (fingerprint code, identification) both before storage and before
	 * lookups, so a stored value and a search key match only when both pass through this same
	 * call.
	 */
	private final CryptoMain cryptoService;
  /**
   * Supplies the "tws.callback.bio-firm" property, which every flow here sends to FirmaSegura as
   * the callback instead of the caller's callback URL; the caller's URL is only stored on the
   * TSolicitud.
   */
  private final Environment env;
	private final ObjectMapper objectMapper;
	private final FirmanteMultipleService firmanteMultipleService;
	private final FirmanteMultipleDAO firmanteMultipleDAO;
	/**
	 * Used only by the batch flow, which saves the group's shared documents and maps each signer's
	 * coordinates onto them.
	 */
	private final DocumentoCoreServiceImpl core;
	/**
	 * Encrypts a whole TSolicitud in crearSolicitudInicial, while the other flows encrypt
	 * individual fields with cryptoService.
	 */
	private final DecriptUtils encriptor;
  private final CallbackService callbackService;
/**
 * Registers a one-signer request without documents. The group is created before the request is
 * saved so the request can reference it. The FirmaSegura call is made only after the save, and the
 * plain fingerprint code and identification go out while their encrypted forms are stored.
 * CustomException is thrown from a method with no throws clause, so it is unchecked and the
 * default transactional rule rolls back the saved rows when it or any other runtime exception
 * escapes.
 */
@Override
@Transactional
public ResponseEntity<ApiResponse<?>> saveSolicitud(String fingerCode, String telefono, String city, String address,
		String callbackUrl, String identificationNumber, String validationLinkLifeTime, String email) {

	// A fresh random value per call; the duplicate check below rejects it with 400 instead of
	// generating another.
	String referenceTransaction = GenerateRandomUtils.generarIdentificadorAleatorio();
	 String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();
  TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(
      grupoCodigo,"1"
    );
  
  // The validated text is later turned into an int with Integer.parseInt, which throws
  // NumberFormatException if it is not an integer string.
  String validatedLinkLifeTime= ValidationUtils.validationLifeTimeLink(validationLinkLifeTime);
	TSolicitud solicitud = new TSolicitud(referenceTransaction, cryptoService.encriptar(fingerCode), telefono, city,
			address, email, Integer.parseInt(validatedLinkLifeTime), cryptoService.encriptar(identificationNumber),callbackUrl);

	// Verificar si ya existe una solicitud con la misma referencia de transacción
	if (solicitudDAO.existsByReferenceTransaction(referenceTransaction)) {
		throw new CustomException("Ya existe un registro con esta referencia de transaccion",
				HttpStatus.BAD_REQUEST);
	}
  // The group is set after construction because the TSolicitud constructor takes no group.
  solicitud.setFirmanteMultiple(grupo);

	// Guardar la solicitud
	TSolicitud savedSolicitud = solicitudDAO.save(solicitud);

	TSolicitudResponse solicitudResponse = new TSolicitudResponse();
	SolicitudResponseDTO responseDTO=new SolicitudResponseDTO();
	// Enviar los datos a FirmaSegura y obtener la respuesta
	ResponseEntity<DataFirmaS> firma = firmaSeguraServiceAPI.sendToFirmaSegura(referenceTransaction, fingerCode,
			telefono, city, address, env.getProperty("tws.callback.bio-firm"), identificationNumber,Integer.parseInt(validatedLinkLifeTime), email);
  // All response fields come from the body of the external call, and the DTO echoes the plain
  // identification that was passed in, not the stored encrypted one.
  responseDTO.setCodigo(firma.getBody().getTransactionalSignatureRequestId());
  responseDTO.setIdentificacion(identificationNumber);
  responseDTO.setUrl(firma.getBody().getValidationLink());
  // short_url is always returned as an empty string in every flow here.
  responseDTO.setShort_url("");
	// Guardar la respuesta de FirmaSegura
	solicitudResponse.setSolicitud(savedSolicitud);
	solicitudResponse.setUrl(firma.getBody().getValidationLink());
	solicitudResponse.setLinkExpirationDate(firma.getBody().getLinkExpirationDate());
	solicitudResponse.setRegistrationDate(firma.getBody().getRegistrationDate());
	solicitudResponse.setCodigo(firma.getBody().getTransactionalSignatureRequestId());
	solicitudResponseDAO.save(solicitudResponse);

	return new ResponseEntity<>(ApiResponse.ok(200, responseDTO),HttpStatus.OK);
}
/**
 * Same steps as the simple biometric flows, but the documents JSON is parsed and stored with
 * signature positions. rollbackOn = Exception.class also rolls the saved request, group and
 * documents back when the checked JsonProcessingException from parsing escapes, not only on
 * runtime failures. The lifetime sent to FirmaSegura is read back from the saved entity, so it is
 * the validated value, not the raw argument.
 */
@Override
@Transactional(rollbackOn = Exception.class)
	public ResponseEntity<ApiResponse<?>> SolicitudGenericBiometriaFirma(String codigoCliente, String identificacion,
																														 String codigoDactilar,
																														 String nombres, String apellidoPaterno,
																														 String apellidoMaterno, String email, String celular,
																														 String domicilio,
																														 String ciudad, String documentos, String motivo,
																														 String origen, String callback,
																														 String validationLifeTimeLink, String canal)
			throws JsonMappingException, JsonProcessingException {

		// ----------------------------
		// 1️⃣ Crear solicitud y asignar firmante múltiple
		// ----------------------------
		TSolicitud savedSolicitud = crearSolicitudInicial(
				codigoCliente, identificacion, codigoDactilar, nombres,
				apellidoPaterno, apellidoMaterno, email, celular, domicilio,
				ciudad, documentos, motivo, origen, callback, validationLifeTimeLink, canal
		);

		// ----------------------------
		// 2️⃣ Enviar a Firma Segura
		// ----------------------------
		DataFirmaS responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(),
				codigoDactilar,
				celular,
				ciudad,
				domicilio,
				env.getProperty("tws.callback.bio-firm"),
				identificacion,
				savedSolicitud.getValidationLinkLifeTime(),
				email
		).getBody();

		// ----------------------------
		// 3️⃣ Guardar respuesta de firma
		// ----------------------------
		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma);

		// ----------------------------
		// 4️⃣ Armar respuesta de la API
		// ----------------------------
		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificacion);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}

	/**
	 * Builds, encrypts and saves the request, then stores any documents and their signature
	 * positions under the request's group. Called from methods of this class, the call bypasses
	 * the Spring proxy, so this annotation starts nothing of its own and the work joins the
	 * caller's transaction. The group is created before the duplicate-reference check, so a
	 * rejection still follows group creation within that transaction.
	 */
	@Transactional
	public TSolicitud crearSolicitudInicial(String codigoCliente, String identificacion, String codigoDactilar,
																			String nombres, String apellidoPaterno,
																			String apellidoMaterno,
																			String email, String celular, String domicilio, String ciudad,
																			String documentos, String motivo, String origen,
																			String callback,
																			String validationLifeTimeLink, String canal)
			throws JsonProcessingException {

		// Crear y asignar firmante múltiple
		String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();
		TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(grupoCodigo, "1");

		// Plain concatenation: "Ana", "Paz", "Ruiz" gives "Ana Paz Ruiz", and a null part appears
		// as the text "null".
		String fullName = nombres + " " + apellidoPaterno + " " + apellidoMaterno;
		String referenceTransaction = GenerateRandomUtils.generarIdentificadorAleatorio();
		int lifetime = Integer.parseInt(ValidationUtils.validationLifeTimeLink(validationLifeTimeLink));

		TSolicitud solicitud = new TSolicitud(codigoCliente, fullName, referenceTransaction, codigoDactilar, celular,
				ciudad, domicilio, callback, identificacion, lifetime, email, origen, canal, motivo);

		// The entity returned by encryptSolicitud replaces the local reference, and the group is
		// attached to that returned object.
		solicitud = encriptor.encryptSolicitud(solicitud);
		solicitud.setFirmanteMultiple(grupo);

		// The reference was generated a few lines earlier, so this only fails on a collision with
		// an existing random identifier.
		if (solicitudDAO.existsByReferenceTransaction(referenceTransaction)) {
			throw new CustomException("Ya existe un registro con esta referencia de transacción",
					HttpStatus.BAD_REQUEST);
		}

		// The document block is skipped for null, "" and "[]", which is how the two simple
		// biometric flows, passing "" and "[]", avoid parsing altogether.
		TSolicitud savedSolicitud = solicitudDAO.save(solicitud);
		// Guardar documentos si vienen
		if (documentos != null && !documentos.isEmpty() && !documentos.equals("[]")) {
			List<DocumentDTO> documentosDto = objectMapper.readValue(
					documentos,
					new TypeReference<List<DocumentDTO>>() {
					});

			for (DocumentDTO docDto : documentosDto) {
				TDocumento doc = new TDocumento();
				doc.setCodigoDocumento(docDto.getCodigoDocumento());
				doc.setNombre(docDto.getNombre());
				doc.setTipo(docDto.getTipo());
				doc.setArchivoBase64(docDto.getArchivoBase64());
				doc.setFechaRegistro(LocalDateTime.now());
				// Documents hang off the group, not the request, so every request in the same
				// group sees them.
				doc.setGrupo(grupo);

				// toString stores the raw JSON form, so a text page "2" is kept with its quotes
				// and an array as ["1","3"], while the signature rows below use asText values
				// without quotes.
				if (docDto.getPagina() != null)
					doc.setPagina(docDto.getPagina().toString());
				if (docDto.getCoordenada() != null)
					doc.setCoordenada(docDto.getCoordenada().toString());

				TDocumento savedDoc = documentoDAO.save(doc);

				// Convertir JSON a listas para paginas y coordenadas
				List<String> paginas = convertirJsonNodeALista(docDto.getPagina());
				List<String> coords = convertirJsonNodeALista(docDto.getCoordenada());

				// Coordinates drive the loop, and each is paired with a page: the page at the same
				// index, else the first page, else "last". With pagina ["1","3"] and coordenada
				// ["10,20","30,40","50,60"], three rows are saved: page 1 at 10,20, page 3 at
				// 30,40 and page 1 again at 50,60.
				for (int i = 0; i < coords.size(); i++) {
					String coordenada = coords.get(i);
					if (coordenada == null || coordenada.trim().isEmpty())
						continue;

					// "last" is the page used when no pagina value was sent at all.
					String pagina = "last";
					if (paginas.size() > i) {
						pagina = paginas.get(i);
					} else if (!paginas.isEmpty()) {
						pagina = paginas.get(0);
					}

					// Only the first two comma parts are used: "10, 20" gives X "10" and Y "20",
					// "10" gives Y null, and any third part is ignored.
					String[] parts = coordenada.split(",");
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
		return savedSolicitud;
	}

	/**
	 * Turns a page or coordinate node into strings: null or JSON null gives an empty list, an
	 * array gives one entry per element and any other node gives a single entry. Jackson's asText
	 * returns "" for an object or array element, so nested containers become blank entries, which
	 * the callers skip.
	 */
	private List<String> convertirJsonNodeALista(JsonNode nodo) {
		List<String> lista = new ArrayList<>();
		if (nodo == null || nodo.isNull())
			return lista;

		if (nodo.isArray()) {
			for (JsonNode n : nodo) {
				lista.add(n.asText());
			}
		} else {
			lista.add(nodo.asText());
		}
		return lista;
	}

	/**
	 * Copies the validation link, its expiry, the registration date and the external request id
	 * into a new response row linked to the request. The caller's DTO reads code and URL from the
	 * saved row.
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
	 * Attaches documents to the group of the cedula's most recent request registered today.
	 * Positions are read by guardarFirmasDesdeJson, whose page/coordinate rules differ from the
	 * index pairing used in crearSolicitudInicial. The method has no transactional annotation, and
	 * a malformed documentos string throws before any document is saved.
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> saveDocuments(String cedula, String documentos)
			throws JsonMappingException, JsonProcessingException {
		// Only a transaction registered today for this cedula is accepted; the cedula is matched
		// by its encrypted value, as in getInformacion4Firma.
		String nroTransaccion = solicitudDAO.findLatestTransactionToday(cryptoService.encriptar(cedula));
		if (nroTransaccion == null) {
			throw new CustomException("No existe una solicitud asociada a la cédula proporcionada",
					HttpStatus.BAD_REQUEST);
		}
		// The documents join the request's signer group, which signing reads them from.
		TFirmanteMultiple grupo = solicitudDAO.findByReferenceTransaction(nroTransaccion).getFirmanteMultiple();

		List<DocumentDTO> documentosDto = objectMapper.readValue(
				documentos,
				new TypeReference<List<DocumentDTO>>() {
				});
		for (DocumentDTO docDto : documentosDto) {

			TDocumento documento = new TDocumento();
			documento.setCodigoDocumento(docDto.getCodigoDocumento());
			documento.setNombre(docDto.getNombre());
			documento.setTipo(docDto.getTipo());
			if (docDto.getPagina() != null) {
				documento.setPagina(docDto.getPagina().toString());
			}
			documento.setArchivoBase64(docDto.getArchivoBase64());
			documento.setFechaRegistro(LocalDateTime.now());
			documento.setGrupo(grupo);
			if (docDto.getCoordenada() != null) {
				documento.setCoordenada(docDto.getCoordenada().toString());
			}
			// The document row is saved first because each signature position row references it.
			TDocumento savedDoc = documentoDAO.save(documento);

			// Procesar coordenadas y páginas de firma si corresponde
			guardarFirmasDesdeJson(docDto.getPagina(), docDto.getCoordenada(), savedDoc);

		}
		return new ResponseEntity<>(ApiResponse.ok(200, "Documentos guardados exitosamente"), HttpStatus.OK);

	}

	/**
	 * Reads positions in one of two mutually exclusive shapes, since a node is never both text and
	 * array. If pagina is a number, an object or absent, nothing is saved.
	 */
	private void guardarFirmasDesdeJson(JsonNode paginaNode, JsonNode coordenadaNode, TDocumento savedDoc) {
		// CASO 1 → página es un texto y coordenada es un array
		if (paginaNode != null && paginaNode.isTextual()) {
			String pagina = paginaNode.asText();

			// In this shape only text elements of a coordinate array count; a number element or a
			// coordenada given as a single string produces no rows.
			if (coordenadaNode != null && coordenadaNode.isArray()) {
				for (JsonNode coordNode : coordenadaNode) {
					if (coordNode != null && coordNode.isTextual()) {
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

		// CASO 2 → página es un array (puede contener texto + coordenada)
		if (paginaNode != null && paginaNode.isArray()) {
			// In this shape the coordenada node is ignored and pagina holds labels and "x,y" pairs
			// together. Each label applies to the pairs after it until the next label.
			// ["2","10,20","5","30,40"] saves page 2 at 10,20 and page 5 at 30,40, and a pair
			// before any label is saved on page "last".
			String pagina = null;
			for (JsonNode item : paginaNode) {
				// A comma is what separates a position from a page label, so a label itself can
				// never contain one.
				if (item.isTextual() && !item.asText().contains(",")) {
					pagina = item.asText();
				}
				if (item.isTextual() && item.asText().contains(",")) {
					String[] parts = item.asText().split(",");
					TFirmaUbicacion firma = new TFirmaUbicacion();
					firma.setDocumento(savedDoc);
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
	 * Returns the signing data for the cedula's latest request registered today. The certificate
	 * query runs before either null check, so it also runs when no transaction was found. That
	 * case is then reported as 400, ahead of the 404 for a transaction without signing data.
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> getInformacion4Firma(String dni) {
		log.info("identificacion:{}", dni);
		// The lookup key is the encrypted cedula, so it only matches requests whose identification
		// went through the same encryption.
		String nroTransaccion = solicitudDAO.findLatestTransactionToday(cryptoService.encriptar(dni));
		log.info("nroTransaccion:{}", nroTransaccion);
		FirmadocumentoDTO firmadocumentoDTO = solicitudDAO.obtenerCertificadoPorReferencia(nroTransaccion);
		log.info("firmadocumentoDTO:{}", firmadocumentoDTO);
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
 * Creates one group for all signers, with the signer count as its size: 3 signers give "3", where
 * the single flows use "1". The documents are saved once for the group and reused for every
 * signer. Each signer then gets their own request, positions and FirmaSegura call, and the answers
 * come back in the input order. An empty signer list yields a group of "0" and an empty answer
 * list. A failure part way rolls back under the default rule only for runtime exceptions.
 */
@Override
@Transactional
public ResponseEntity<ApiResponse<?>> saveMultiplesFirmantes(String firmantes, String validationLifeTimeLink,
		String callbackUrl, String documentos, String motivo)
		throws JsonProcessingException {

	// 1️⃣ Parsear datos de firmantes y documentos
	List<SolicitudDTO> firmantesDto = objectMapper.readValue(firmantes, new TypeReference<>() {});
	// Both lists are parsed before anything is saved, so malformed JSON leaves no rows behind.
	List<DocumentDTO> documentosDto = objectMapper.readValue(documentos, new TypeReference<>() {});

	// 2️⃣ Crear firmante múltiple y guardar documentos comunes
	String grupoCodigo = GenerateRandomUtils.generarIdentificadorAleatorio();
	TFirmanteMultiple grupo = firmanteMultipleService.crearFirmanteMultiple(grupoCodigo, String.valueOf(firmantesDto.size()));

	// Saved before the loop because each signer's coordinates are matched against these saved
	// documents.
	List<TDocumento> documentosGuardados = core.guardarDocumentosNoFirmantes(documentosDto, grupo);
	List<SolicitudResponseDTO> respuestas = new ArrayList<>();

	// 3️⃣ Procesar cada firmante
	int tiempoExpiracion = Integer.parseInt(ValidationUtils.validationLifeTimeLink(validationLifeTimeLink));

	// The lifetime was validated once above and is shared by every signer in the batch.
	for (SolicitudDTO firmante : firmantesDto) {
		TSolicitud solicitudSaved = crearSolicitudParaFirmante(firmante, grupo, tiempoExpiracion, callbackUrl, motivo);

		log.info("informacion de coordenadas {}",firmante.getCoordenadas());

		// 3.2 Asignar coordenadas de firma
		List<TFirmaUbicacion> firmas = core.asignarCoordenadasASolicitud(solicitudSaved, documentosGuardados, firmante.getCoordenadas());
		log.info("Firmas guardadas: {}", firmas);

		// 3.3 Enviar a FirmaSegura y guardar respuesta
		SolicitudResponseDTO response = generarSolicitudFirmaSegura(firmante, solicitudSaved, tiempoExpiracion, env.getProperty("tws.callback.bio-firm"));
		// The callback passed here is the configured property, not callbackUrl, which is only
		// stored on each request.
		respuestas.add(response);
	}

	// 4️⃣ Retornar respuesta
	return ResponseEntity.ok(ApiResponse.ok(200, respuestas));
}

/**
 * Unlike crearSolicitudInicial, no duplicate-reference check comes before the save, and the
 * request is linked to the shared group rather than a new one.
 */
private TSolicitud crearSolicitudParaFirmante(SolicitudDTO f, TFirmanteMultiple grupo, int tiempoExpiracion,
		String callbackUrl, String motivo) {

	String fullName = f.getNombres() + " " + f.getApellido_paterno() + " " + f.getApellido_materno();
	// The origin and channel are fixed to "BIO" and "WEB" for every signer in a batch. Each signer
	// gets its own random reference transaction. The fingerprint code and identification are stored
	// encrypted, as in the other flows, so that lookups by their encrypted value find the row.
	TSolicitud solicitud = new TSolicitud(
			f.getCodigoCliente(),
			fullName,
			GenerateRandomUtils.generarIdentificadorAleatorio(),
			cryptoService.encriptar(f.getCodigoDactilar()),
			f.getCelular(),
			f.getCiudad(),
			f.getDomicilio(),
			callbackUrl,
			cryptoService.encriptar(f.getIdentificacion()),
			tiempoExpiracion,
			f.getEmail(),
			"BIO",
			"WEB",
			motivo
	);
	solicitud.setFirmanteMultiple(grupo);
	return solicitudDAO.save(solicitud);
}

/**
 * Sends the signer's plain fingerprint code and identification, stores the external answer as a
 * response row and builds that signer's DTO from the saved row. It matches guardarRespuestaExterna
 * plus DTO assembly in one step.
 */
private SolicitudResponseDTO generarSolicitudFirmaSegura(SolicitudDTO firmante, TSolicitud solicitudSaved,
		int tiempoExpiracion, String callbackUrl) {

	ResponseEntity<DataFirmaS> responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
			solicitudSaved.getReferenceTransaction(),
			firmante.getCodigoDactilar(),
			firmante.getCelular(),
			firmante.getCiudad(),
			firmante.getDomicilio(),
			callbackUrl,
			firmante.getIdentificacion(),
			tiempoExpiracion,
			firmante.getEmail()
	);

	// The body is used without a status check, so any failure in reading it surfaces as an
	// exception inside the caller's transaction.
	DataFirmaS data = responseFirma.getBody();

	TSolicitudResponse solicitudResponse = new TSolicitudResponse();
	solicitudResponse.setSolicitud(solicitudSaved);
	solicitudResponse.setUrl(data.getValidationLink());
	solicitudResponse.setLinkExpirationDate(data.getLinkExpirationDate());
	solicitudResponse.setRegistrationDate(data.getRegistrationDate());
	solicitudResponse.setCodigo(data.getTransactionalSignatureRequestId());
	solicitudResponseDAO.save(solicitudResponse);

	SolicitudResponseDTO dto = new SolicitudResponseDTO();
	dto.setCodigo(solicitudResponse.getCodigo());
	dto.setIdentificacion(firmante.getIdentificacion());
	dto.setUrl(solicitudResponse.getUrl());
	dto.setShort_url("");
	return dto;
}

	/**
	 * Single-signer biometric request with no documents: passing "" makes crearSolicitudInicial
	 * skip document parsing. Origin and channel are stored as given. The rest matches
	 * SolicitudGenericBiometriaFirma, except that rollback follows the default rule of runtime
	 * exceptions only.
	 */
	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> SolicitudGenericBiometria(String codigoCliente, String identificacion,
			String codigoDactilar, String nombres,
			String apellidoPaterno, String apellidoMaterno, String email,
			String celular, String domicilio, String ciudad,
			String motivo, String origen, String callback,
			String validationLifeTimeLink, String canal) throws JsonMappingException, JsonProcessingException {

		// 2️⃣ Crear solicitud inicial y firmante múltiple
		TSolicitud savedSolicitud = crearSolicitudInicial(
				codigoCliente, identificacion, codigoDactilar, nombres,
				apellidoPaterno, apellidoMaterno, email, celular, domicilio,
				ciudad, "", motivo, origen, callback, validationLifeTimeLink, canal
		);

		// 4️⃣ Enviar a Firma Segura
		DataFirmaS responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(),
				codigoDactilar,
				celular,
				ciudad,
				domicilio,
				env.getProperty("tws.callback.bio-firm"),
				identificacion,
				savedSolicitud.getValidationLinkLifeTime(),
				email
		).getBody();

		// 5️⃣ Guardar respuesta de firma
		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma);

		// 6️⃣ Armar respuesta de la API
		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificacion);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}

	/**
	 * Same behaviour as SolicitudGenericBiometria; the only difference is passing "[]" instead of
	 * "" as documents, and both values skip the document block.
	 */
	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> solicitudBiometriaSimple(String codigoCliente, String identificacion,
			String codigoDactilar, String nombres,
			String apellidoPaterno, String apellidoMaterno, String email,
			String celular, String domicilio, String ciudad,
			String motivo, String origen, String callback,
			String validationLifeTimeLink, String canal) throws JsonMappingException, JsonProcessingException {

		// 3️⃣ Crear solicitud inicial y firmante múltiple
		TSolicitud savedSolicitud = crearSolicitudInicial(
				codigoCliente, identificacion, codigoDactilar, nombres,
				apellidoPaterno, apellidoMaterno, email, celular, domicilio,
				ciudad, "[]", motivo, origen, callback, validationLifeTimeLink, canal
		);

		// 4️⃣ Enviar a Firma Segura
		DataFirmaS responseFirma = firmaSeguraServiceAPI.sendToFirmaSegura(
				savedSolicitud.getReferenceTransaction(),
				codigoDactilar,
				celular,
				ciudad,
				domicilio,
				env.getProperty("tws.callback.bio-firm"),
				identificacion,
				savedSolicitud.getValidationLinkLifeTime(),
				email
		).getBody();

		// 5️⃣ Guardar respuesta de firma
		TSolicitudResponse savedResponse = guardarRespuestaExterna(savedSolicitud, responseFirma);

		// 6️⃣ Armar respuesta de la API
		SolicitudResponseDTO responseDTO = new SolicitudResponseDTO();
		responseDTO.setCodigo(savedResponse.getCodigo());
		responseDTO.setIdentificacion(identificacion);
		responseDTO.setUrl(savedResponse.getUrl());
		responseDTO.setShort_url("");

		return ResponseEntity.ok(ApiResponse.ok(200, responseDTO));
	}
/**
 * Adds documents to an existing group and then starts signing and forwarding for it. The argument
 * is matched as a group code through findOneByCodigoGrupo, which returns a request of that group.
 * Documents and positions follow the same page pairing as crearSolicitudInicial, and all of them
 * are saved before the callback runs so it can read them.
 */
@Override
public ResponseEntity<ApiResponse<?>> registrarDocumentosYFirmar(String referenceTransaction, String documentos)
    throws JsonMappingException, JsonProcessingException {
  // 1️⃣ Buscar el grupo de firmantes asociado a referenceTransaction
  TSolicitud registroGrupo = firmanteMultipleDAO.findOneByCodigoGrupo(referenceTransaction);
  // A null lookup result leads to the 404 below instead of a NullPointerException.
  TFirmanteMultiple grupo = registroGrupo != null ? registroGrupo.getFirmanteMultiple() : null;

    if (grupo==null) {
        throw new CustomException("Solicitud no encontrada para referenceTransaction: " + referenceTransaction,
                HttpStatus.NOT_FOUND);
    }
  List<DocumentDTO> documentosDto = objectMapper.readValue(
      documentos,
      new TypeReference<List<DocumentDTO>>() {});

  for (DocumentDTO docDto : documentosDto) {
    TDocumento doc = new TDocumento();
    doc.setCodigoDocumento(docDto.getCodigoDocumento());
    doc.setNombre(docDto.getNombre());
    doc.setTipo(docDto.getTipo());
    doc.setArchivoBase64(docDto.getArchivoBase64());
    doc.setFechaRegistro(LocalDateTime.now());
    doc.setGrupo(grupo);

    if (docDto.getPagina() != null)
      doc.setPagina(docDto.getPagina().toString());

    if (docDto.getCoordenada() != null)
      doc.setCoordenada(docDto.getCoordenada().toString());

    TDocumento savedDoc = documentoDAO.save(doc);

    // 3️⃣ Procesar las coordenadas y páginas si vienen definidas
    List<String> paginas = convertirJsonNodeALista(docDto.getPagina());
    List<String> coords = convertirJsonNodeALista(docDto.getCoordenada());

    for (int i = 0; i < coords.size(); i++) {
      String coordenada = coords.get(i);
      if (coordenada == null || coordenada.trim().isEmpty())
        continue;

      String pagina = "last";
      if (paginas.size() > i) {
        pagina = paginas.get(i);
      } else if (!paginas.isEmpty()) {
        pagina = paginas.get(0);
      }

      String[] parts = coordenada.split(",");
      TFirmaUbicacion firma = new TFirmaUbicacion();
      firma.setDocumento(savedDoc);
      firma.setPagina(pagina);
      firma.setPosX(parts.length > 0 ? parts[0].trim() : null);
      firma.setPosY(parts.length > 1 ? parts[1].trim() : null);
      firma.setFechaCreacion(LocalDateTime.now());
      firmaUbicacionDAO.save(firma);
    }
  }

  // The callback is keyed by the reference transaction of the group's first listed request, so
  // with several signers only that request's reference is passed.
  callbackService.procesarFirmadoYReenvio(
      grupo.getSolicitudes().get(0).getReferenceTransaction());

  return ResponseEntity.ok(ApiResponse.ok(200, "Documentos procesados"));
}
}
