/*
 * Turns biometric liveness results into ordered maps for callbacks. construirPreCallback builds
 * the interim message with just the group code. construirCallback builds the final one from a
 * TCallbackBiometria, copying attempt counts and images and decrypting identity fields through a
 * single static CryptoMain shared by all calls. Every map is a LinkedHashMap, so keys keep
 * insertion order. Sections whose source object is null are left empty or omitted, while missing
 * nested objects elsewhere throw straight to the caller because nothing here catches.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TDataBiometria;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TImageData;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadorSeccion;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadores;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TMetadata;

import ec.tws2.crypto.run.CryptoMain;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class UtilMapper {

    /**
     * One instance serves every call of the static methods.
     */
    private static final CryptoMain cryptoMain = new CryptoMain();

    /**
     * This is the interim callback sent while the liveness check is still running. It always
     * reports status 200 and carries the group code as "codigo".
     */
    public static Map<String, Object> construirPreCallback(String codigoGrupo) {
        log.info("Construyendo callback para la transaccion PROCENSANDO");
        LinkedHashMap<String, Object> response = new LinkedHashMap<>();
        response.put("status", 200);
        response.put("tipo", Constants.PRUEBA_VIDA_PROCESANDO);
        response.put("codigo", codigoGrupo);
        return response;
    }

    /**
     * Top-level keys come out in the order status, error, tipo, codigo, data, indicadores,
     * fecha_respuesta. codigo is read through solicitud and firmanteMultiple, so both must be
     * non-null.
     */
    public static Map<String, Object> construirCallback(TCallbackBiometria callback) {
        log.info("Construyendo callback para la transaccion PROCESADO");
        LinkedHashMap<String, Object> response = new LinkedHashMap<>();
        response.put("status", callback.getResponse());
        // A null errorMessage becomes "", so the key is always present.
        response.put("error", callback.getErrorMessage() == null ? "" : callback.getErrorMessage().getError());
        response.put("tipo", Constants.PRUEBA_VIDA);
        response.put("codigo", callback.getSolicitud().getFirmanteMultiple().getCodigoGrupo());

        // Mapeo del objeto 'data'
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        TDataBiometria dataBio = callback.getData();
        // With no data, the "data" key still holds an empty map.
        if (dataBio != null) {
            data.put("ip_registrada", dataBio.getIp());
            data.put("bio_intento_frontal", dataBio.getFrontAttempt());
            data.put("bio_intento_reverso", dataBio.getBackAttempt());
            data.put("bio_intento_selfie", dataBio.getSelfieAttempt());
            data.put("bio_intento_dactilar", 1); // Valor estático

            // Mapeo de imágenes
            if (dataBio.getImageData() != null) {
                for (TImageData img : dataBio.getImageData()) {
                    // Each image's type must be non-null, since switching on a null String throws
                    // NullPointerException. Unknown types are skipped, and a repeated type
                    // overwrites the earlier entry.
                    switch (img.getType()) {
                        case Constants.IDENTIFICATION_FRONT:
                            data.put("img_frontal", img.getImage());
                            data.put("rostroSimilitudFrontal", img.getSimilarity());
                            break;
                        case Constants.IDENTIFICATION_BACK:
                            data.put("img_reverso", img.getImage());
                            break;
                        case "IDENTIFICATION_SELFIE":
                            data.put("img_selfie", img.getImage());
                            data.put("rostroSimilitudSelfie", img.getSimilarity());
                            // The selfie similarity fills two keys with the same value.
                            data.put("rostroSimilitud", img.getSimilarity());
                            break;
                    }
                }
            }
        }
        response.put("data", data);

        // Mapeo de indicadores
        TIndicadores indicadores = callback.getIndicator();
        LinkedHashMap<String, Object> indicadoresMap = new LinkedHashMap<>();

        // Each of anverso, reverso and metadata is added only when its source section exists, so
        // an absent indicator object yields an empty map.
        if (indicadores != null) {
            // Anverso
            if (indicadores.getFront() != null) {
                TIndicadorSeccion front = indicadores.getFront();
                LinkedHashMap<String, Object> anversoMap = new LinkedHashMap<>();
                anversoMap.put("identificacion", cryptoMain.decrypt(front.getIdentificationNumber()));
                anversoMap.put("metadata", cryptoMain.decrypt(front.getMetadata()));
                // Fixed value; it is not read from the input.
                anversoMap.put("esFotoEspejo", "no");
                indicadoresMap.put("anverso", anversoMap);
            }

            // Reverso
            if (indicadores.getBack() != null) {
                TIndicadorSeccion back = indicadores.getBack();
                LinkedHashMap<String, Object> reversoMap = new LinkedHashMap<>();
                reversoMap.put("codigoDactilar", cryptoMain.decrypt(back.getFingerCode()));
                reversoMap.put("metadata", cryptoMain.decrypt(back.getMetadata()));
                // Confidence comes from the indicator object rather than from the back section,
                // and it is written under two keys.
                String confidence = indicadores.getConfidence();
                reversoMap.put("confianza", confidence);
                reversoMap.put("confianza_indicadores", confidence);
                // Same decrypted finger code as codigoDactilar.
                reversoMap.put("codigoDactilarEncontrado", cryptoMain.decrypt(back.getFingerCode()));
                indicadoresMap.put("reverso", reversoMap);
            }

            // Metadata
            if (indicadores.getMetadata() != null) {
                // Within this block, getProcessed() and getResult() must both be non-null, or the
                // call throws.
                TMetadata meta = indicadores.getMetadata();
                LinkedHashMap<String, Object> metadata = new LinkedHashMap<>();

                // Procesada
                LinkedHashMap<String, Object> procesadaMap = new LinkedHashMap<>();
                procesadaMap.put("identificacion", cryptoMain.decrypt(meta.getProcessed().getIdentificationNumber()));
                procesadaMap.put("nombre_completo", cryptoMain.decrypt(meta.getProcessed().getFullName()));
                procesadaMap.put("codigo_dactilar", cryptoMain.decrypt(meta.getProcessed().getFingerCode()));
                // nacionalidad is filled from the request's city, not from the processed document.
                procesadaMap.put("nacionalidad", cryptoMain.decrypt(callback.getSolicitud().getCity()));
                procesadaMap.put("estado_civil", "");
                procesadaMap.put("sexo", "");
                procesadaMap.put("fecha_nacimiento", cryptoMain.decrypt(meta.getProcessed().getBirthDate()));
                procesadaMap.put("lugar_nacimiento", cryptoMain.decrypt(meta.getProcessed().getBirthPlace()));
                procesadaMap.put("fecha_emision", cryptoMain.decrypt(meta.getProcessed().getExpeditionDate()));
                procesadaMap.put("fecha_caducidad", cryptoMain.decrypt(meta.getProcessed().getExpirationDate()));
                metadata.put("procesada", procesadaMap);

                // Referencia
                LinkedHashMap<String, Object> referenciaMap = new LinkedHashMap<>();
                // Reference values come from the original request, except the birth date and the
                // age fields, which reuse the processed document.
                referenciaMap.put("identificacion", cryptoMain.decrypt(callback.getSolicitud().getIdentificationNumber()));
                referenciaMap.put("codigo_dactilar", cryptoMain.decrypt(callback.getSolicitud().getFingerCode()));
                referenciaMap.put("fecha_nacimiento", cryptoMain.decrypt(meta.getProcessed().getBirthDate()));
                // Copied without decryption.
                referenciaMap.put("fecha_mayor_edad", meta.getProcessed().getOlderAgeDate());
                referenciaMap.put("edad_actual", cryptoMain.decrypt(meta.getProcessed().getCurrentAge()));
                referenciaMap.put("fecha_actual", cryptoMain.decrypt(meta.getProcessed().getCurrentDate()));
                metadata.put("referencia", referenciaMap);

                // Resultado
                LinkedHashMap<String, Object> resultadoMap = new LinkedHashMap<>();
                // Only the selfie, front, adult and current-document flags come from the result.
                // Every other flag is a constant true, and the summary text is blank.
                resultadoMap.put("ok_selfie_fuente", meta.getResult().getSelfie());
                resultadoMap.put("es_selfie_valida", true);
                resultadoMap.put("ok_frontal_fuente", meta.getResult().getFront());
                resultadoMap.put("existe_fuente", true);
                resultadoMap.put("cliente_en_lista_blanca", true);
                resultadoMap.put("codigo_dactilar_detectado", true);
                resultadoMap.put("es_cedula_mayor_edad", meta.getResult().getAdult());
                resultadoMap.put("es_cedula_vigente", meta.getResult().getCurrentDocument());
                resultadoMap.put("es_horario_valido", true);
                resultadoMap.put("fecha_nacimiento_detectada", true);
                resultadoMap.put("identificacion_detectada", true);
                resultadoMap.put("selfie_intentos_moderado", true);
                resultadoMap.put("texto_resumen", "");
                metadata.put("resultado", resultadoMap);

                indicadoresMap.put("metadata", metadata);
            }
        }
        response.put("indicadores", indicadoresMap);
        // Always "yyyy-MM-dd HH:mm:ss.SSS", e.g. "2024-01-05 10:20:30.123".
        response.put("fecha_respuesta", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));

        return response;
    }
}
