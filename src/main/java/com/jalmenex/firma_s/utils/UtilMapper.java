/*
 * Builds insertion-ordered maps that report a biometric request's progress: a short "processing"
 * payload keyed by a transaction reference, and a full result payload flattened from a
 * TCallbackBiometria. The full builder copies attempt counts and images into "data", then nests
 * front, back and metadata sections under "indicadores". Those sections mix callback values,
 * request values and fixed literals. Both methods are static and keep no state, so the Spring
 * component annotations bring no shared data.
 */
package com.jalmenex.firma_s.utils;

import com.jalmenex.firma_s.logic.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.model.biometria.TDataBiometria;
import com.jalmenex.firma_s.logic.model.biometria.TImageData;
import com.jalmenex.firma_s.logic.model.biometria.TIndicadorSeccion;
import com.jalmenex.firma_s.logic.model.biometria.TIndicadores;
import com.jalmenex.firma_s.logic.model.biometria.TMetadata;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class UtilMapper {

    /**
     * Returns three keys in this order: a fixed status of 200, the PRUEBA_VIDA_PROCESANDO type,
     * and the given reference as "codigo". LinkedHashMap iterates in insertion order, which keeps
     * the key order.
     */
    public static Map<String, Object> construirPreCallback(String referenceTransaction) {
        log.info("Construyendo callback para la transaccion PROCENSANDO");

        Map<String, Object> response = new LinkedHashMap<>();

        response.put("status", 200);
        response.put("tipo", Constants.PRUEBA_VIDA_PROCESANDO);
        response.put("codigo", referenceTransaction);

        return response;
    }

    /**
     * Top-level keys are added in the order status, error, tipo, codigo, data, indicadores,
     * fecha_respuesta. "data" and "indicadores" are always present but stay empty maps when the
     * callback carries no biometric data or no indicators.
     */
    public static Map<String, Object> construirCallback(TCallbackBiometria callback) {
        log.info("Construyendo callback para la transaccion PROCESADO");
        Map<String, Object> response = new LinkedHashMap<>();

        response.put("status", callback.getResponse());
        // A null error message becomes an empty string, so the "error" key always holds a string.
        response.put("error", callback.getErrorMessage() == null ? "" : callback.getErrorMessage());
        response.put("tipo", Constants.PRUEBA_VIDA);
        // Here "codigo" is the group code of the request's multiple-signer record, not a
        // transaction reference as in the processing payload.
        response.put("codigo", callback.getSolicitud().getFirmanteMultiple().getCodigoGrupo());

        // Construir objeto data
        Map<String, Object> data = new LinkedHashMap<>();

        // Obtener data biométrica
        TDataBiometria dataBio = callback.getData();

        if (dataBio != null) {
            data.put("ip_registrada", dataBio.getIp());
            data.put("bio_intento_frontal", dataBio.getFrontAttempt());
            data.put("bio_intento_reverso", dataBio.getBackAttempt());
            data.put("bio_intento_selfie", dataBio.getSelfieAttempt());
            // The fingerprint attempt count is fixed at 1 rather than read from the callback.
            data.put("bio_intento_dactilar", 1);

            // Mapear imageData
            if (dataBio.getImageData() != null) {
                // Each image is routed by its type, and types matching none of the three cases are
                // skipped. A later image of the same type overwrites the keys written by an
                // earlier one. The selfie similarity is written under both rostroSimilitudSelfie
                // and rostroSimilitud.
                for (TImageData img : dataBio.getImageData()) {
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
                            data.put("rostroSimilitud", img.getSimilarity());
                            break;
                    }
                }
            }
        }

        response.put("data", data);

        // Construir indicadores
        TIndicadores indicadores = callback.getIndicator();
        Map<String, Object> indicadoresMap = new LinkedHashMap<>();

        if (indicadores != null) {
            // Anverso
            if (indicadores.getFront() != null) {
                TIndicadorSeccion front = indicadores.getFront();
                Map<String, Object> anversoMap = new LinkedHashMap<>();
                anversoMap.put("identificacion", front.getIdentificationNumber());
                anversoMap.put("metadata", front.getMetadata());
                // esFotoEspejo is the literal "no" in every payload.
                anversoMap.put("esFotoEspejo", "no");
                indicadoresMap.put("anverso", anversoMap);
            }

            // Reverso
            if (indicadores.getBack() != null) {
                TIndicadorSeccion back = indicadores.getBack();
                Map<String, Object> reversoMap = new LinkedHashMap<>();
                reversoMap.put("codigoDactilar", back.getFingerCode());
                reversoMap.put("metadata", back.getMetadata());
                // The confidence is read from the indicator root, not from the back section, and
                // is copied into both confianza and confianza_indicadores.
                // codigoDactilarEncontrado repeats the back section's finger code.
                String confidence = indicadores.getConfidence();
                reversoMap.put("confianza", confidence);
                reversoMap.put("confianza_indicadores", confidence);
                reversoMap.put("codigoDactilarEncontrado", back.getFingerCode());
                indicadoresMap.put("reverso", reversoMap);
            }

            // Metadata
            if (indicadores.getMetadata() != null) {
                // Only the metadata object itself is null-checked; its processed and result parts
                // are read directly by the three sub-maps below.
                TMetadata meta = indicadores.getMetadata();
                Map<String, Object> metadata = new LinkedHashMap<>();

                // Procesada
                Map<String, Object> procesadaMap = new LinkedHashMap<>();
                procesadaMap.put("identificacion", meta.getProcessed().getIdentificationNumber());
                procesadaMap.put("nombre_completo", meta.getProcessed().getFullName());
                procesadaMap.put("codigo_dactilar", meta.getProcessed().getFingerCode());
                // nacionalidad is filled from the request's city, while estado_civil and sexo are
                // fixed empty strings.
                procesadaMap.put("nacionalidad", callback.getSolicitud().getCity());
                procesadaMap.put("estado_civil", "");
                procesadaMap.put("sexo", "");
                procesadaMap.put("fecha_nacimiento", meta.getProcessed().getBirthDate());
                procesadaMap.put("lugar_nacimiento", meta.getProcessed().getBirthPlace());
                procesadaMap.put("fecha_emision", meta.getProcessed().getExpeditionDate());
                procesadaMap.put("fecha_caducidad", meta.getProcessed().getExpirationDate());
                metadata.put("procesada", procesadaMap);

                // Referencia
                Map<String, Object> referenciaMap = new LinkedHashMap<>();
                // The reference block pairs the identification and finger code submitted with the
                // request against birth date, age and date values taken from the processed
                // document data.
                referenciaMap.put("identificacion", callback.getSolicitud().getIdentificationNumber());
                referenciaMap.put("codigo_dactilar", callback.getSolicitud().getFingerCode());
                referenciaMap.put("fecha_nacimiento", meta.getProcessed().getBirthDate());
                referenciaMap.put("fecha_mayor_edad", meta.getProcessed().getOlderAgeDate());
                referenciaMap.put("edad_actual", meta.getProcessed().getCurrentAge());
                referenciaMap.put("fecha_actual", meta.getProcessed().getCurrentDate());
                metadata.put("referencia", referenciaMap);

                // Resultado
                Map<String, Object> resultadoMap = new LinkedHashMap<>();
                // Only four flags come from the callback: selfie, front, adult and current
                // document. Every other flag is the literal true, and texto_resumen is empty.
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

        // Indicators are attached even when empty. The timestamp added next is the JVM default
        // zone's local time, with millisecond precision.
        response.put("indicadores", indicadoresMap);

        // Fecha de respuesta
        response.put("fecha_respuesta", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));

        return response;
    }

}
