/*
 * Sends HTTP JSON callbacks to the callback URL stored encrypted on a request, decrypting it with
 * DecriptUtils before each batch. Every group-level send, which means all but notificarBiometria,
 * proceeds only when estanTodosFirmados finds every document in the group signed. The sends follow
 * a fixed order: the group pre-callback, then the per-biometric callbacks where they apply, then
 * one delivery message per document through reenvioDocumentos. All posts go through PostToClient,
 * which uses a RestTemplate built inside this class.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.repository.CallbackBiometriaDAO;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.service.ReenvioService;
import com.jalmenex.firma_s.logic.biometria.utils.Constants;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;
import com.jalmenex.firma_s.logic.biometria.utils.UtilMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@AllArgsConstructor
public class ReenvioServiceImpl implements ReenvioService {

    private final DocumentoDAO documentoDAO;
    private final CallbackBiometriaDAO biometriaDAO;
    private final RestTemplate restTemplate = new RestTemplate();
    private final DecriptUtils decript;

    /**
     * A status of "REGISTERED" in any case sends the group pre-callback in place of the individual
     * biometric payload. Any failure, including decryption or an HTTP error, is logged and
     * swallowed, so the caller never sees it. REQUIRES_NEW runs this work in its own transaction,
     * apart from the caller's.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void notificarBiometria(TCallbackBiometria callback) {
        log.info("Notificando biometria id={} ref={}", callback);

        try {
            String url = decript.decrypt(callback.getSolicitud().getCallbackUrl());
            String codigoGrupo = callback.getSolicitud().getFirmanteMultiple().getCodigoGrupo();
            if ("REGISTERED".equalsIgnoreCase(callback.getStatus())) {
                // Caso especial → enviamos el pre-callback del grupo
                Map<String, Object> prePost = UtilMapper.construirPreCallback(codigoGrupo);
                  log.info("PreCallback a notificar :{}", prePost);
                PostToClient(prePost, url);
            } else {
                // Caso normal → enviamos el callback de biometría individual
                Map<String, Object> dto = UtilMapper.construirCallback(callback);
                PostToClient(dto, url);
            }
            log.info("Biometría notificada exitosamente id={} ref={}", callback.getId(), codigoGrupo);
        } catch (Exception e) {
            log.error("Error al notificar biometria id={}: {}", callback.getId(), e.getMessage());
            // No se relanza la excepción
        }
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void notificarDocumentos(String codigoGrupo) {
        // The URL comes from the group's first callback record, so a fully signed group with no
        // callback records sends nothing. Decryption and HTTP exceptions propagate.
        // reenvioDocumentos checks completeness again, which queries the documents a second time.
        if (estanTodosFirmados(codigoGrupo)) {
            // 2. Obtener la URL usando biometriaDAO.findByCodigoGrupo
            List<TCallbackBiometria> callbacks = biometriaDAO.findByCodigoGrupo(codigoGrupo);
            if (callbacks == null || callbacks.isEmpty()) {
                log.warn("No se encontraron callbacks para obtener URL del grupo {}", codigoGrupo);
                return;
            }

            String url = decript.decrypt(callbacks.get(0).getSolicitud().getCallbackUrl());

            // 3. Enviar pre-callback
            Map<String, Object> prePost = UtilMapper.construirPreCallback(codigoGrupo);
            PostToClient(prePost, url);

            // 4. Enviar documentos usando reenvioDocumentos
            reenvioDocumentos(codigoGrupo, url);
        } else {
            log.info("Aun faltan firmantes para el grupo {}, no se notifican documentos.", codigoGrupo);
        }
    }

    /**
     * Sends the pre-callback, every biometric callback in repository order, and then the
     * documents. An exception from any post leaves the loop, so later callbacks and the documents
     * are not sent, while earlier posts have already gone out.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void reenvioBiometriaCallback(String codigoGrupo) {
        if (!estanTodosFirmados(codigoGrupo)) {
            log.warn("No no estan todos firmado", codigoGrupo);
            return;
        }

        List<TCallbackBiometria> callbacks = biometriaDAO.findByCodigoGrupo(codigoGrupo);
        if (callbacks != null && !callbacks.isEmpty()) {
            String url = decript.decrypt(callbacks.get(0).getSolicitud().getCallbackUrl());

            // 3. Enviar pre-callback con códigos de grupo usando UtilMapper
            Map<String, Object> prePost = UtilMapper.construirPreCallback(codigoGrupo);
            PostToClient(prePost, url);

            // 4. Enviar biometrías usando UtilMapper
            for (TCallbackBiometria bio : callbacks) {
                Map<String, Object> dto = UtilMapper.construirCallback(bio);
                PostToClient(dto, url);
                log.info("Biometría enviada id={} ref={}", bio.getId(), codigoGrupo);
            }

            reenvioDocumentos(codigoGrupo,url);
        } else {
            log.warn("No hay biometrias para {}", codigoGrupo);
        }
    }
    /**
     * Follows the same sequence as reenvioBiometriaCallback but stops after the biometric
     * callbacks without sending documents, and joins the caller's transaction instead of opening a
     * new one.
     */
    @Override
    @Transactional
    public void reenvioBiometriaFirmaCallback(String codigoGrupo) {
        if (!estanTodosFirmados(codigoGrupo)) {
            log.warn("No no estan todos firmado", codigoGrupo);
            return;
        }

        List<TCallbackBiometria> callbacks = biometriaDAO.findByCodigoGrupo(codigoGrupo);
        if (callbacks != null && !callbacks.isEmpty()) {
            String url = decript.decrypt(callbacks.get(0).getSolicitud().getCallbackUrl());

            // 3. Enviar pre-callback con códigos de grupo usando UtilMapper
            Map<String, Object> prePost = UtilMapper.construirPreCallback(codigoGrupo);
            PostToClient(prePost, url);

            // 4. Enviar biometrías usando UtilMapper
            for (TCallbackBiometria bio : callbacks) {
                Map<String, Object> dto = UtilMapper.construirCallback(bio);
                PostToClient(dto, url);
                log.info("Biometría enviada id={} ref={}", bio.getId(), codigoGrupo);
            }
        } else {
            log.warn("No hay biometrias para {}", codigoGrupo);
        }
    }

    /**
     * Sends one POST per document in the group, each carrying status 200, the group code, the
     * delivery type and the document data, including the signed Base64 file. The LinkedHashMap
     * keeps the keys in insertion order in the JSON. Nothing is sent unless the group is fully
     * signed, and url must already be decrypted.
     */
    @Override
    @Transactional
    public void reenvioDocumentos(String codigoGrupo, String url) {

        if (estanTodosFirmados(codigoGrupo)) {
            int suma = 0;
            List<TDocumento> documentos = documentoDAO.findAllDocumentsByGrupo(codigoGrupo);
            for (TDocumento doc : documentos) {
                // Usar LinkedHashMap para mantener el orden
                Map<String, Object> response = new LinkedHashMap<>();
                response.put("status", 200);
                response.put("codigo", codigoGrupo);
                response.put("tipo", Constants.ENTREGA_DOCUMENTO);

                // Crear el objeto data
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("codigo_documento", doc.getCodigoDocumento());
                data.put("tipo", doc.getTipo());
                data.put("nombre", doc.getNombre());
                data.put("archivo", doc.getArchivoBase64Signed());
                response.put("data", data);

                // Formatear fecha actual
                String fechaRespuesta = LocalDateTime.now()
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                response.put("fecha_respuesta", fechaRespuesta);
                log.info("Callback a notificar :{}", response);

                PostToClient(response, url);
                // suma serves only the log, and because of the post-increment the first document
                // logs 0.
                log.info("Notificando: docs{}", suma++);
            }
        }
    }

    /**
     * Posts dto as JSON and returns the response body as a string. With the default error handler,
     * RestTemplate throws on 4xx and 5xx responses, so the caller receives an exception rather
     * than a body.
     */
    public <T> String PostToClient(T dto, String url) {
        log.info("Callback a notificar :{}", url);
        // Configuración de cabeceras
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Armado de request
        HttpEntity<T> request = new HttpEntity<>(dto, headers);
        log.info("Callback a notificar :{}", request);

        // Envío
        ResponseEntity<String> response = restTemplate.postForEntity(url, request, String.class);

        // Retorno del body de la respuesta
        return response.getBody();
    }

    /**
     * Returns true only when the group has at least one document and every document reports
     * isFirmado. For example, 3 documents with 2 signed give false, and no documents also give
     * false. Each call queries the repository again.
     */
    public boolean estanTodosFirmados(String codigoGrupo) {
        List<TDocumento> documentos = documentoDAO.findAllDocumentsByGrupo(codigoGrupo);

        if (documentos == null || documentos.isEmpty()) {
            return false; // si no hay documentos, asumimos que no hay firmados
        }

        long total = documentos.size();
        log.info("total documentos {}", total);
        long firmados = documentos.stream()
                .filter(TDocumento::isFirmado)
                .count();

        log.info("total firmados {}", firmados);
        return total > 0 && total == firmados;
    }


}
