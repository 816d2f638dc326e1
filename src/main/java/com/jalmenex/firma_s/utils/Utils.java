/*
 * Static helpers for request handling: reducing text to uppercase letters, digits and underscores;
 * checking and counting pages of PDF content; and reshaping a provider's biometric JSON map.
 * validateBiometricObject drives the reshaping. It first calls validateMessageStringList to turn
 * "messages" into a map, then calls constructErrorMessageMap, which uses validarErrorPoint to
 * merge a text error into that map. The biometric map is edited in place and returned.
 */
package com.jalmenex.firma_s.utils;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.jalmenex.firma_s.exceptions.CustomException;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;

@Slf4j
public class Utils {

    /**
     * Spaces become underscores before the filter runs, so they survive it. For example, "José
     * Pérez-1" becomes "José_Pérez-1", then "Jos_Prez1", then "JOS_PREZ1", because accented
     * letters and hyphens fall outside the allowed class.
     */
    public static String limpiarCamposSoloLetras(String valor) {
        valor = valor.replace(" ", "_");
        // Eliminar caracteres especiales
        valor = valor.replaceAll("[^0-9a-zA-Z_]", "");
        // Convertir a mayúsculas
        return valor.toUpperCase();
    }

    /**
     * Only the first five decoded bytes are compared with the "%PDF-" signature. Malformed Base64
     * makes the decoder throw IllegalArgumentException.
     */
    public static Boolean isPdfFile(String base64String) {

        // Decodificar Base64 a bytes
        byte[] data = Base64.getDecoder().decode(base64String);

        // Convertir primeros 5 bytes a string para verificar "%PDF-"
        String headerStr = new String(data, 0, 5);

        return headerStr.equals("%PDF-");
    }

    public static int getPageNumber(byte[] pdfContent) {
        // Any failure while parsing, such as bytes that are not a readable PDF, is reported as a
        // CustomException with BAD_REQUEST, and the original exception is discarded.
        try {
            // Leer los bytes del PDF
            PdfReader reader = new PdfReader(new ByteArrayInputStream(pdfContent));

            // Crear un nuevo documento PdfDocument
            PdfDocument document = new PdfDocument(reader);
            int numberOfPages = document.getNumberOfPages();
            document.close();
            reader.close();
            return numberOfPages;
        } catch (Exception e) {
            throw new CustomException("No se ha podido identificar la página a firmar", HttpStatus.BAD_REQUEST);
        }

    }

    /**
     * Only maps whose tipo equals PRUEBA_VIDA are changed; others are returned untouched. For
     * example, messages ["a","b"] with error "x" ends as a messages map holding data "a | b" and
     * error "x".
     */
    public static Map<String, Object> validateBiometricObject(Map<String, Object> biometricObject) {
        log.info("validate json");
        Object tipo = biometricObject.get("tipo");
        Object error = biometricObject.get("error");
        if(tipo.equals(Constants.PRUEBA_VIDA)) {
            Map<String, Object> indicadores = (Map<String, Object>) biometricObject.get("indicadores");

            // validar messages, si es lista convertir a un mapa con el texto concatenado por " | "
            Object messages = biometricObject.get("messages");

            Map<String, Object> validatedMessage = validateMessageStringList(messages);
            if(validatedMessage != null) {
                biometricObject.put("messages", validatedMessage);
            }

            // This runs after the list conversion and rereads "messages", so the error is merged
            // into the converted map rather than into the original list.
            Map<String, Object> concatErrMessage = constructErrorMessageMap(error, biometricObject.get("messages"));
            if(concatErrMessage != null) {
                biometricObject.put("messages", concatErrMessage);
            }
            if(indicadores != null){
                Object reverso = indicadores.get("reverso");
                Object anverso = indicadores.get("anverso");
                // A section sent as a list is replaced by null, so later readers see anverso and
                // reverso each as a map or null.
                if(reverso instanceof List){
                    indicadores.put("reverso", null);
                }
                if(anverso instanceof List){
                    indicadores.put("anverso", null);
                }
                biometricObject.put("indicadores", indicadores);
            }
        }
        return biometricObject;
    }

    /**
     * Returns null, which leaves messages unchanged, when the error is not a String or when
     * messages is neither null nor a map. A null messages value yields a new map holding only the
     * error. An existing error "e1" combined with a new error "x" becomes "e1 | x". When messages
     * is a map, that same map is modified and returned.
     */
    private static Map<String, Object> constructErrorMessageMap(Object error, Object mapmessages) {
        String validatedError = validarErrorPoint(error);
        if(validatedError != null) {
            if(mapmessages == null) {
                Map<String, Object> msgs = new HashMap<>();
                msgs.put("error", validatedError);
                return msgs;
            } else if(mapmessages instanceof Map<?, ?>){
                try {
                    Map<String, Object> msgs = (Map<String, Object>) mapmessages;
                    if(msgs.get("error") == null){
                        msgs.put("error", validatedError);
                    }else{
                        String errmsg = msgs.get("error").toString();
                        msgs.put("error", errmsg +" | "+ validatedError);
                    }
                    return msgs;
                }catch (Exception e) {
                    log.warn("NO SE PUDO CASTEAR EL MAPA DE MENSAJES");
                    return null;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> validateMessageStringList(Object messages) {
        if(messages != null) {
            log.info("messages exits");
            // An empty list only logs here; the join below turns it into an empty "data" string.
            if(messages instanceof List<?> && ((List<?>) messages).isEmpty()) {
                log.info("list");
            }
            //Si es una lista debemos mapear toda esa info a un mapa (Errores formateados en lista)
            if(messages instanceof List<?>){
                Map<String, Object> messagesMap = new HashMap<>();
                try {
                    List<String> data = (List<String>) messages;
                    String dataMap = "";
                    // Elements are joined with " | " and no trailing separator, so ["a","b","c"]
                    // gives "a | b | c". A non-String element makes the assignment throw
                    // ClassCastException, which the catch turns into null, so the caller keeps the
                    // original value.
                    for(int i = 0; i < data.size(); i++) {
                        String msg = data.get(i);
                        if(i == data.size()-1) {
                            dataMap += msg;
                        }else{
                            dataMap += msg + " | ";
                        }
                    }
                    messagesMap.put("data", dataMap);
                    return messagesMap;
                }catch (Exception e){
                    return null;
                }
            } else if(messages instanceof Map<?, ?>) {
                log.info("map");
                try {
                    return (Map<String, Object>) messages;
                }catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Método para validar si el valor enviado por la request del proveedor
     * es un String o Integer.
     * En caso de no ser un String se envia null
     */
    public static String validarErrorPoint(Object error) {
        try{
            // pregunta Integer
            if (error instanceof Integer) {
                // Integer error codes get null, like every other non-String value, so only text
                // errors reach the messages map.
                return null;
            }
            // pregunta String
            if (error instanceof String) {
                return String.valueOf(error);
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }
}
