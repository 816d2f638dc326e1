/*
 * Provides form-encoded POST endpoints under /doc/ for searching and reading signing documents.
 * They return paged, filtered lists of single and multi-signer documents, a PDF looked up by
 * document id and code, and the signers or documents of a signing group. Each method only binds
 * request parameters and delegates to DocumentoService, which builds the whole ResponseEntity.
 */
package com.jalmenex.firma_s.logic.biometria.controller;

import com.jalmenex.firma_s.logic.biometria.service.DocumentoService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@AllArgsConstructor
@RestController
@RequestMapping("/doc/")
public class DocumentoController {

    private final DocumentoService documentoService;

    /**
     * Every filter is optional and reaches the service as null when absent. The dates stay plain
     * strings here, so their format is handled by the service. Pageable is resolved by Spring Data
     * from the page, size and sort request parameters.
     */
    @PostMapping(value = "filter", consumes = "application/x-www-form-urlencoded")
    public ResponseEntity<?> filtrarDocumentos(
            @RequestParam(value = "cedula", required = false) String cedula,
            @RequestParam(value = "ciudad", required = false) String ciudad,
            @RequestParam(value = "firmado", required = false) Boolean firmado,
            @RequestParam(value = "fechaFirmadoInicio", required = false) String fechaFirmadoInicio,
            @RequestParam(value = "fechaFirmadoFin", required = false) String fechaFirmadoFin,
            Pageable pageable) {

        return documentoService.filtrarDocumentos(cedula, ciudad, firmado, fechaFirmadoInicio, fechaFirmadoFin, pageable);
    }
    
    /**
     * Both parameters are required, so a request missing either one is rejected with 400 before
     * the service is reached.
     */
    @PostMapping(value = "getPdfByCode", consumes = "application/x-www-form-urlencoded")
    public ResponseEntity<?> getPdfByCode(
            @RequestParam(value = "idDocumento", required = true) String idDocumento,
            @RequestParam(value = "codigo", required = true) String codigo) {
    	// Both identifiers are written to the info log on every call.
    	log.info("idDocumento {} codigo {}", idDocumento, codigo);
        return documentoService.getPdfByCodigo(idDocumento, codigo);
    }
    
    /**
     * Uses the same paging and date filters as filter, but with a document state in place of the
     * person filters.
     */
    @PostMapping(value = "multiple-documents", consumes = "application/x-www-form-urlencoded")
    public ResponseEntity<?> filtrarMultipleDocumento(
            @RequestParam(value = "estadoDocumento", required = false) String estadoDocumento,
            @RequestParam(value = "fechaFirmadoInicio", required = false) String fechaFirmadoInicio,
            @RequestParam(value = "fechaFirmadoFin", required = false) String fechaFirmadoFin,
            Pageable pageable) {

        return documentoService.filtrarMultipleDocumento(estadoDocumento,fechaFirmadoInicio, fechaFirmadoFin, pageable);
    }
    
    /**
     * Looks up the signers of a group; codigoGrupo is required, so an absent value gets 400.
     */
    @PostMapping(value = "firmantes", consumes = "application/x-www-form-urlencoded")
    public ResponseEntity<?> getFirmantesByCodigoGrupo(@RequestParam(value = "codigoGrupo",required = true) String codigoGrupo) {
        return documentoService.getFirmantesByCodigoGrupo(codigoGrupo);
    }
    
    /**
     * Takes the same codigoGrupo input as firmantes but returns the group's documents instead of
     * its signers.
     */
    @PostMapping(value = "find-all-documents", consumes = "application/x-www-form-urlencoded")
    public ResponseEntity<?> findAllDocuments(@RequestParam(value = "codigoGrupo",required = true) String codigoGrupo) {
        return documentoService.getDocumentosByCodigoGrupo(codigoGrupo);
    }
    
}
