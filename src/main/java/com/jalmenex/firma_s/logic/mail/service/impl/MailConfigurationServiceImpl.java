/*
 * Persists mail configurations by code and reads them back as DTOs. saveOrUpdate upserts: it loads
 * the row with the DTO's code or starts a new one, copies the fields, stores the recipient and
 * attachment lists as JSON text, and returns the saved row through convertToDTO, which parses that
 * JSON back into lists. Lookups by code throw RuntimeException when nothing matches, and both
 * preview methods return the content unchanged.
 */
package com.jalmenex.firma_s.logic.mail.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.logic.mail.model.TMailConfiguracion;
import com.jalmenex.firma_s.logic.mail.model.dto.MailConfiguracionDTO;
import com.jalmenex.firma_s.logic.mail.repository.MailConfiguracionDAO;
import com.jalmenex.firma_s.logic.mail.service.MailConfigurationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class MailConfigurationServiceImpl implements MailConfigurationService {

    private final MailConfiguracionDAO mailConfiguracionDAO;
    private final ObjectMapper objectMapper;

    @Override
    @Transactional
    public MailConfiguracionDTO saveOrUpdate(MailConfiguracionDTO dto) {
        // A matching code reuses the existing row and its id, so save updates it; otherwise a
        // fresh entity is inserted.
        TMailConfiguracion entity = mailConfiguracionDAO.findByCodigoConfiguracion(dto.getCodigoEmail())
                .orElse(new TMailConfiguracion());

        entity.setCodigoConfiguracion(dto.getCodigoEmail());
        entity.setAsunto(dto.getAsunto());
        entity.setContenido(dto.getContenido());
        entity.setIsHtml(dto.getContentisHtml());
        
        try {
            // Lists become JSON text, e.g. a list of "a" and "b" is stored as ["a","b"]; a null
            // list is stored as the text null, which reads back as null rather than an empty list.
            entity.setDestinatarios(objectMapper.writeValueAsString(dto.getDestinatarios()));
            entity.setArchivos(objectMapper.writeValueAsString(dto.getArchivos()));
        } catch (JsonProcessingException e) {
            log.error("Error serializing list to JSON", e);
            // An unchecked exception makes the transactional method roll back.
            throw new RuntimeException("Error processing configuration data", e);
        }

        // Only new rows are marked active; an update keeps the existing flag.
        if (entity.getId() == null) {
            entity.setActive(true);
        }

        TMailConfiguracion saved = mailConfiguracionDAO.save(entity);
        return convertToDTO(saved);
    }

    @Override
    public MailConfiguracionDTO getByCodigo(String codigo) {
        return mailConfiguracionDAO.findByCodigoConfiguracion(codigo)
                .map(this::convertToDTO)
                .orElseThrow(() -> new RuntimeException("Configuration not found matching code: " + codigo));
    }

    @Override
    public String getPreview(String codigo) {
         // Unlike renderPreview, this reads the stored row, and null content is returned as null.
         TMailConfiguracion entity = mailConfiguracionDAO.findByCodigoConfiguracion(codigo)
            .orElseThrow(() -> new RuntimeException("Configuration not found matching code: " + codigo));
         // The preview is the stored content as is
         return entity.getContenido(); 
    }

    /**
     * The id and active flag are not carried into the DTO.
     */
    private MailConfiguracionDTO convertToDTO(TMailConfiguracion entity) {
        try {
            // A null column gives an empty list, while a column holding the JSON text null parses
            // to null.
            List<String> destinatarios = entity.getDestinatarios() != null ?
                    objectMapper.readValue(entity.getDestinatarios(), new TypeReference<List<String>>(){}) :
                    new ArrayList<>();
            
            List<String> archivos = entity.getArchivos() != null ?
                    objectMapper.readValue(entity.getArchivos(), new TypeReference<List<String>>(){}) :
                    new ArrayList<>();

            return MailConfiguracionDTO.builder()
                    .codigoEmail(entity.getCodigoConfiguracion())
                    .asunto(entity.getAsunto())
                    .contenido(entity.getContenido())
                    .contentisHtml(entity.getIsHtml())
                    .destinatarios(destinatarios)
                    .archivos(archivos)
                    .build();
        } catch (JsonProcessingException e) {
            // On malformed JSON both lists are emptied, even one that parsed, but scalar fields
            // are still returned.
            log.error("Error deserializing JSON to list", e);
            return MailConfiguracionDTO.builder()
                    .codigoEmail(entity.getCodigoConfiguracion())
                    .asunto(entity.getAsunto())
                    .contenido(entity.getContenido())
                    .contentisHtml(entity.getIsHtml())
                    .destinatarios(Collections.emptyList())
                    .archivos(Collections.emptyList())
                    .build();
        }
    }

    @Override
    public String renderPreview(MailConfiguracionDTO dto) {
        // Null content gives an empty string; nothing is looked up or stored.
        return dto.getContenido() != null ? dto.getContenido() : "";
    }
}
