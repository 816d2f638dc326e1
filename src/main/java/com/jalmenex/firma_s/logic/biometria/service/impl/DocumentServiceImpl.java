/*
 * Read-only query service that wraps repository pages and lists in ApiResponse bodies sent with
 * HTTP 200. Date-range filters arrive as strings and are converted with DateUtil before querying.
 * Identification and city searches go through the encryptor, because those fields are matched by
 * their encrypted value. On paged queries, only the message changes with whether the page is
 * empty.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoDetalleView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoFiltroView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoFirmanteView;
import com.jalmenex.firma_s.logic.biometria.model.view.DocumentoResumenView;
import com.jalmenex.firma_s.logic.biometria.model.view.FirmanteMultipleView;
import com.jalmenex.firma_s.logic.biometria.model.view.SolicitudFirmanteView;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoSolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmanteMultipleDAO;
import com.jalmenex.firma_s.logic.biometria.service.DocumentoService;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.biometria.utils.DateUtil;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DocumentServiceImpl implements DocumentoService {
	
	private final DocumentoSolicitudDAO documentoSolicitudDAO;
	private final FirmanteMultipleDAO firmanteMultipleDAO;
	private final DocumentoDAO documentoDAO;
	private final DecriptUtils encriptor;
	
	@Override
	public ResponseEntity<ApiResponse<?>> filtrarDocumentos(String cedula, String city, Boolean firmado, String fechaFirmadoInicio, String fechaFirmadoFin, Pageable pageable) {
		// Both bounds are parsed the same way, and how a null or malformed string is treated is
		// left to DateUtil.
		LocalDateTime fechaInicio = DateUtil.getLocalDateTimeFromString(fechaFirmadoInicio);
		LocalDateTime fechaFin = DateUtil.getLocalDateTimeFromString(fechaFirmadoFin);
		// The request's identification and city are stored encrypted, so they are matched by their
		// encrypted value; nulls are passed to the repository query as is.
		Page<DocumentoFiltroView> result = documentoSolicitudDAO.filtrarDocumentos(encriptor.encrypt(cedula),
				encriptor.encrypt(city), firmado, fechaInicio, fechaFin, pageable);
		// An empty page still returns 200. For example, zero matches gives the message "No se
		// encontraron resultados" with the empty page as data.
		return new ResponseEntity<>(ApiResponse.ok(200,
			result.isEmpty()? "No se encontraron resultados" : "Consulta ejecutada correctamente",
			result), HttpStatus.OK);
	}
	
	@Override
	public ResponseEntity<ApiResponse<?>> FindAllDocuments(Pageable pageable) {
		// No filter is applied, and paging and size come entirely from the caller's Pageable.
		Page<DocumentoResumenView> result = documentoSolicitudDAO.findAllByOrderByFechaRegistroDesc(pageable);
		return new ResponseEntity<>(ApiResponse.ok(200,
			result.isEmpty()? "No se encontraron resultados" : "Consulta ejecutada correctamente",
			result), HttpStatus.OK);
	}
	
	@Override
	public ResponseEntity<ApiResponse<?>> getPdfByCodigo(String id, String codigoDocumento) {
		// id must be numeric. Integer.parseInt throws NumberFormatException for null or
		// non-numeric input such as "12a", and that exception propagates to the caller. A lookup
		// that finds nothing still answers 200 with whatever the repository returned.
		DocumentoDetalleView documento = documentoSolicitudDAO.findByIdAndCodigoDocumento(Integer.parseInt(id), codigoDocumento);
	    return new ResponseEntity<>(ApiResponse.ok(200, documento), HttpStatus.OK);
	}
	
	/**
	 * Trae los firmantes filtrados por fechas; estadoDocumento no se aplica en la consulta
	 */
	@Override
	public ResponseEntity<ApiResponse<?>> filtrarMultipleDocumento(String estadoDocumento, String fechaFirmadoInicio, String fechaFirmadoFin, Pageable pageable) {
		// Only the two date bounds and the page reach the repository query, so estadoDocumento has
		// no effect on the result.
		LocalDateTime fechaInicio = DateUtil.getLocalDateTimeFromString(fechaFirmadoInicio);
		LocalDateTime fechaFin = DateUtil.getLocalDateTimeFromString(fechaFirmadoFin);
		Page<FirmanteMultipleView> result = firmanteMultipleDAO.findGruposMultiplesEntreFechas(
			fechaInicio, fechaFin, pageable
		);
		
		return new ResponseEntity<>(ApiResponse.ok(200,
		    result.isEmpty()? "No se encontraron firmantes" : "Consulta ejecutada correctamente",
		    result), HttpStatus.OK);
	}
	
	@Override
	public ResponseEntity<ApiResponse<?>> getFirmantesByCodigoGrupo(String codigoGrupo) {
		// The list is returned as is, so an unknown group code still gets a 200 response with
		// whatever the repository returns.
		List<SolicitudFirmanteView> data = documentoDAO.findFirmantesByCodigoGrupo(codigoGrupo);
 	    return new ResponseEntity<>(ApiResponse.ok(200, data), HttpStatus.OK);
	}

	@Override
	public ResponseEntity<ApiResponse<?>> getDocumentosByCodigoGrupo(String codigoGrupo) {
		// Works like the signer lookup above, but returns the group's documents instead of its
		// signers.
		List<DocumentoFirmanteView> data = documentoDAO.findDocumentosByCodigoGrupo(codigoGrupo);
 	    return new ResponseEntity<>(ApiResponse.ok(200, data), HttpStatus.OK);
	}
}
