/*
 * Exposes mail configuration under /api/mail/configuracion. Each endpoint passes its path code or
 * JSON body to MailConfigurationService and returns the result with status 200. Saving accepts
 * JSON only, and the two preview endpoints return HTML text: one for a stored configuration looked
 * up by code, one for a DTO sent in the request body.
 */
package com.jalmenex.firma_s.logic.mail.controller;

import com.jalmenex.firma_s.logic.mail.model.dto.MailConfiguracionDTO;
import com.jalmenex.firma_s.logic.mail.service.MailConfigurationService;

import lombok.AllArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mail/configuracion")
@AllArgsConstructor
public class MailConfiguracionController {

    private final MailConfigurationService mailConfigService;

    @PostMapping(value = "/save", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MailConfiguracionDTO> saveOrUpdate(@RequestBody MailConfiguracionDTO dto) {
        return ResponseEntity.ok(mailConfigService.saveOrUpdate(dto));
    }

    @GetMapping("/{codigo}")
    public ResponseEntity<MailConfiguracionDTO> getByCodigo(@PathVariable String codigo) {
        return ResponseEntity.ok(mailConfigService.getByCodigo(codigo));
    }

    @GetMapping(value = "/preview/{codigo}", produces = MediaType.TEXT_HTML_VALUE)
    public ResponseEntity<String> getPreview(@PathVariable String codigo) {
        return ResponseEntity.ok(mailConfigService.getPreview(codigo));
    }

    /**
     * Takes the whole configuration as a JSON body, so a DTO that has not been saved can be
     * previewed. Unlike /save, no consumes type is declared.
     */
    @PostMapping(value = "/preview", produces = MediaType.TEXT_HTML_VALUE)
    public ResponseEntity<String> renderPreview(@RequestBody MailConfiguracionDTO dto) {
        return ResponseEntity.ok(mailConfigService.renderPreview(dto));
    }
}
