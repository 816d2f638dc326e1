/*
 * Stores a biometric callback for a request and starts signing of its signer group's documents. It
 * also signs uploaded documents with a supplied certificate. guardarCallbackBiometria links child
 * objects to their parents, encrypts and saves the callback in its own transaction, and notifies
 * the result. It then schedules group signing on another thread after commit, but only while some
 * document is unsigned. firmarDocumentos parses a JSON document list, stores the documents with
 * their coordinates, then signs, marks and saves each one in turn.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TImageData;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadores;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TMetadata;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.repository.CallbackBiometriaDAO;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmaUbicacionDAO;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.service.CallbackService;
import com.jalmenex.firma_s.logic.biometria.service.ReenvioService;
import com.jalmenex.firma_s.logic.biometria.service.SignDocumentoService;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Slf4j
@Service
@RequiredArgsConstructor
public class CallbackServiceImpl implements CallbackService {

	private final CallbackBiometriaDAO callbackDAO;
	private final SolicitudDAO solicitudDAO;
	private final DocumentoDAO documentoDAO;
	private final FirmaUbicacionDAO firmaDAO;
	private final SignDocumentoService signDocumentService;
	private final DecriptUtils encriptUtils;
	private final ReenvioService reenvioService;
	private final ObjectMapper objectMapper;
	private final DocumentoCoreServiceImpl core;

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public ResponseEntity<ApiResponse<?>> guardarCallbackBiometria(TCallbackBiometria callback) {
		String refTransaction = callback.getReferenceTransaction();
		TSolicitud solicitud = solicitudDAO.findByReferenceTransaction(refTransaction);
		if (solicitud == null) {
			throw new CustomException("Error: No se encontró la solicitud con referenceTransaction: " + refTransaction, HttpStatus.BAD_REQUEST);
		}
		callback.setSolicitud(solicitud);
	    // Each child gets a reference to its parent before saving, so stored rows point back to
	    // this callback. Null branches are skipped.
	    if (callback.getData() != null) {
	        callback.getData().setCallback(callback);
	        if (callback.getData().getImageData() != null) {
	            for (TImageData image : callback.getData().getImageData()) {
	                image.setDataBiometria(callback.getData());
	            }
	        }
	    }
	    if (callback.getErrorMessage() != null) {
	        callback.getErrorMessage().setCallback(callback);
	    }
	    if (callback.getIndicator() != null) {
	        TIndicadores indicadores = callback.getIndicator();
	        indicadores.setCallback(callback);
	        if (indicadores.getFront() != null) {
	            indicadores.getFront().setIndicator(indicadores);
	        }
	        if (indicadores.getBack() != null) {
	            indicadores.getBack().setIndicator(indicadores);
	        }
	        if (indicadores.getMetadata() != null) {
	            TMetadata metadata = indicadores.getMetadata();
	            metadata.setIndicadores(indicadores);
	            if (metadata.getProcessed() != null) {
	                metadata.getProcessed().setMetadata(metadata);
	            }
	            if (metadata.getResult() != null) {
	                metadata.getResult().setMetadata(metadata);
	            }
	        }
	    }
	    // The encrypted instance returned replaces callback, and that instance is the one saved
	    // and used from here on.
	    callback = encriptUtils.encriptando(callback);
		callbackDAO.save(callback);
		// Verificar documentos y reenviar si aplica
		long totalDocs = documentoDAO.contarTotalPorGrupo(callback.getSolicitud().getFirmanteMultiple().getCodigoGrupo());
		try {
			// Notification comes before the document checks, so a group with zero documents is
			// still notified. If it throws, no signing is scheduled and a 500 is returned.
			reenvioService.notificarBiometria(callback);
			if (totalDocs == 0) {
				log.info("No existen documentos asociados a la transacción {}, se omite la firma.", callback.getReferenceTransaction());
				return new ResponseEntity<>(ApiResponse.ok(200, "Información guardada (sin documentos para firmar)"), HttpStatus.OK);
			}
			// estanTodosFirmados returns false for an empty list, but zero documents already
			// returned above. Here false means at least one document is unsigned, which is the
			// only case that schedules signing.
			if (!estanTodosFirmados(callback.getSolicitud().getFirmanteMultiple().getCodigoGrupo())) {
				final String refTx = callback.getReferenceTransaction();
				// The REQUIRES_NEW transaction provides the active synchronization this
				// registration needs. afterCommit runs only on commit, so the asynchronous signer
				// reads the already committed callback, and a rollback schedules nothing.
				TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
					@Override
					public void afterCommit() {
						// With no executor argument, runAsync uses the common ForkJoinPool. The
						// HTTP response does not wait for it, and any exception is only logged
						// with its message.
						CompletableFuture.runAsync(() -> {
							try {
								log.info("Iniciando proceso de firma asíncrono para refTx: {}", refTx);
								procesarFirmadoYReenvio(refTx);
							} catch (Exception e) {
								log.error("Error en el proceso de firma asíncrono para {}: {}", refTx, e.getMessage());
							}
						});
					}
				});
			}
			return new ResponseEntity<>(ApiResponse.ok(200, "Información guardada y documentos procesados para firma"), HttpStatus.OK);
		} catch (Exception e) {
			// Si falla el envío de biometría, la información ya quedó guardada
			log.error("Error enviando biometría del grupo {}: {}", solicitud.getFirmanteMultiple().getCodigoGrupo(), e.getMessage());
			// This branch is reached when notification, the signed check or scheduling throws. The
			// callback was saved before this point, and the response carries the exception
			// message.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(ApiResponse.error(500, "Biometría guardada pero error al reenviar: " + e.getMessage()));
		}
	}

	@Override
	@Transactional
	public ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> procesarFirmadoYReenvio(String referenceTransaction) {
		log.info("Procesando firmado y reenvío para: {}", referenceTransaction);
		return signDocumentService.signAllDocumentsForGroup(referenceTransaction);
	}
	
	/**
	 * Compares the signed count with the total. For example, 3 documents with 2 signed gives
	 * false, and 3 of 3 gives true. A null or empty list gives false, so an empty group is never
	 * fully signed.
	 */
	public boolean estanTodosFirmados(String codigoGrupo) {
	    List<TDocumento> documentos = documentoDAO.findAllDocumentsByGrupo(codigoGrupo);
	    if (documentos == null || documentos.isEmpty()) return false;
	    long total = documentos.size();
	    long firmados = documentos.stream().filter(TDocumento::isFirmado).count();
	    return total > 0 && total == firmados;
	}
	
	@Override
	@Transactional
	public ResponseEntity<ApiResponse<?>> firmarDocumentos(String identification, String referenceTransaction, 
			String certificate, String password, String documentosJson) throws JsonMappingException, JsonProcessingException {
	    // A missing request answers 404, and a request without a signer group answers 400.
	    TSolicitud solicitud = solicitudDAO.findByReferenceTransaction(referenceTransaction);
	    if (solicitud ==  null) {
	    	throw new CustomException("Solicitud no encontrada", HttpStatus.NOT_FOUND);
	    }
	    TFirmanteMultiple grupo = solicitud.getFirmanteMultiple();
	    if (grupo == null) {
	    	throw new CustomException("Grupo de firmantes no encontrado", HttpStatus.BAD_REQUEST);
	    }
	    // documentosJson must be a JSON array of DocumentDTO. Malformed JSON throws the declared
	    // Jackson exceptions to the caller.
	    List<DocumentDTO> documentosDto = objectMapper.readValue(
	    		documentosJson,
	            new TypeReference<List<DocumentDTO>>() {}
	    );
	    List<TDocumento> savedDocs = core.guardarDocumentosConCoordenadas(documentosDto, grupo);
	    firmarDocumentos(savedDocs, identification, referenceTransaction, certificate, password);
	    return new ResponseEntity<>(ApiResponse.ok(200, "Documentos firmados y almacenados correctamente."), HttpStatus.OK);
	}
	
	// Método sobrecargado que firma una lista de documentos ya guardados
	public void firmarDocumentos(List<TDocumento> documentos, String identification, 
			String referenceTransaction, String certificate, String password) {
	    // Coordinates are fetched by document id, so documents must already be saved. certificate
	    // must be Base64, or decode throws IllegalArgumentException. password must be in the
	    // encrypted form that encriptUtils.decrypt accepts.
	    for (TDocumento doc : documentos) {
	        List<TFirmaUbicacion> coordenadas = firmaDAO.findLocationByIdDocumento(doc.getId());
	        byte[] certificadoBytes = Base64.getDecoder().decode(certificate);
	        String decryptedPassword = encriptUtils.decrypt(password);
	        String pdfFirmado = signDocumentService.signDocumento(
	            doc.getArchivoBase64(),
	            certificadoBytes,
	            decryptedPassword,
	            coordenadas,
	            identification
	        );
	        // The signer reports failure as a returned string with this prefix rather than an
	        // exception. It becomes a 500 CustomException that stops the loop, so later documents
	        // stay unsigned in this call.
	        if (pdfFirmado != null && pdfFirmado.startsWith("Error firmando PDF:")) {
	            throw new CustomException(pdfFirmado, HttpStatus.INTERNAL_SERVER_ERROR);
	        }
	        // The unsigned content is cleared and replaced by the signed PDF. The document is
	        // stamped with the current time, flagged as signed and saved individually.
	        doc.setArchivoBase64(null);
	        doc.setArchivoBase64Signed(pdfFirmado);
	        doc.setFechaFirmado(LocalDateTime.now());
	        doc.setFirmado(true);
	        documentoDAO.save(doc);
	    }
	}
}
