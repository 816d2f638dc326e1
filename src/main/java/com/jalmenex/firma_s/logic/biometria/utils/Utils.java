/*
 * Static helpers for document intake and biometric payload handling. isPdfFile checks a Base64 PDF
 * header, and getPageNumber counts pages with iText. limpiarCamposSoloLetras normalises text to an
 * uppercase identifier. validateBiometricObject reshapes an incoming liveness payload in place: it
 * folds a message list into a map, merges a String error into that map through
 * constructErrorMessageMap and validarErrorPoint, and blanks list-valued front and back
 * indicators.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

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
     * Spaces become underscores, then everything outside ASCII letters, digits and underscore is
     * dropped: "Juan Pérez-1" gives "JUAN_PREZ1". A null input throws.
     */
    public static String limpiarCamposSoloLetras(String valor) {
        valor = valor.replace(" ", "_");
        valor = valor.replaceAll("[^0-9a-zA-Z_]", "");
        return valor.toUpperCase();
    }

    public static Boolean isPdfFile(String base64String) {
        // Invalid Base64, or decoded data shorter than five bytes, throws from here; nothing is
        // caught.
        byte[] data = Base64.getDecoder().decode(base64String);
        // Header bytes are read with the platform default charset; the five compared characters
        // are ASCII.
        String headerStr = new String(data, 0, 5);
        return headerStr.equals("%PDF-");
    }

    /**
     * Any reader failure, including bytes that are not a PDF, is reported as a BAD_REQUEST
     * CustomException.
     */
    public static int getPageNumber(byte[] pdfContent) {
        try {
            PdfReader reader = new PdfReader(new ByteArrayInputStream(pdfContent));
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
     * Mutates and returns the same map. The "tipo" key must be present, since equals is called on
     * it. Payloads of any other type pass through unchanged.
     */
    public static Map<String, Object> validateBiometricObject(Map<String, Object> biometricObject) {
        log.info("validate json");
        Object tipo = biometricObject.get("tipo");
        Object error = biometricObject.get("error");

        if (tipo.equals(Constants.PRUEBA_VIDA)) {
            // VALIDAR SI EN LOS INDICADORES EXISTEN REVERSO ANVERSO, NO VENDRAN LISTAS
            Map<String, Object> indicadores = (Map<String, Object>) biometricObject.get("indicadores");
            Object messages = biometricObject.get("messages");

            // Example: messages ["a","b"] with error "x" end as {"data":"a | b","error":"x"}.
            Map<String,Object> validatedMessage = validateMessageStringList(messages);

            /*
             * validar la lista de mensajes, sino tiene mensajes quedara null
             * */
            if (validatedMessage != null) {
                biometricObject.put("messages", validatedMessage);
            }

            /*
             * se valida el error y, si existe, se agrega al map de mensajes
             * */
            Map<String, Object> concatErrMessage = constructErrorMessageMap(error, biometricObject.get("messages"));
            // When messages is neither null nor a Map, for instance a String, no map comes back
            // and the error is not recorded.
            if (concatErrMessage != null) {
                biometricObject.put("messages", concatErrMessage);
            }

            /*
             * empieza la validacion del map de indicadores
             * */
            if (indicadores != null) {
                Object reverso = indicadores.get("reverso");
                Object anverso = indicadores.get("anverso");
                // A list in place of a section object is replaced by null, while the key stays.
                if (reverso instanceof List) {
                    // Eliminar la lista
                    indicadores.put("reverso", null);
                }
                if (anverso instanceof List) {
                    // Eliminar la lista
                    indicadores.put("anverso", null);
                }
                biometricObject.put("indicadores", indicadores);
            }
        }
        return biometricObject;
    }

    /**
     * Returns null when there is nothing to merge. An existing "error" entry is extended with " |
     * ", so "a" plus "b" becomes "a | b".
     */
    private static Map<String, Object> constructErrorMessageMap(Object error, Object mapmessages) {
        String validatedError = validarErrorPoint(error);
        if (validatedError != null) {
            if (mapmessages == null) {
                Map<String, Object> msgs = new HashMap<>();
                msgs.put("error", validatedError);
                return msgs;
            } else if (mapmessages instanceof Map) {
                try {
                    Map<String, Object> msgs = (Map<String, Object>) mapmessages;
                    if (msgs.get("error") == null) {
                        msgs.put("error", validatedError);
                    } else {
                        String errmsg = msgs.get("error").toString();
                        msgs.put("error", errmsg + " | " + validatedError);
                    }
                    return msgs;
                } catch (Exception e) {
                    log.warn("NO SE PUDO CASTEAR EL MAPA DE MENSAJES");
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Lists become {"data": joined text} with " | " between elements, and an empty list gives
     * {"data": ""}. Maps are returned as they are; other types and null give null.
     */
    private static Map<String, Object> validateMessageStringList(Object messages) {
        if (messages != null) {
            log.info("messages exits");
            if (messages instanceof List && ((List<?>) messages).isEmpty()) {
                log.info("list");
            }
            if (messages instanceof List) {
                // si es una lista entonces lo casteo a un map
                Map<String, Object> messagesMap = new HashMap<>();
                try {
                    // The cast is unchecked, so a non-String element only fails at the assignment
                    // below, and the catch then returns null.
                    List<String> data = (List<String>) messages;
                    String dataMap = "";
                    // Convertir el arreglo de Strings a un solo String separado por |
                    for (int i = 0; i < data.size(); i++) {
                        String msg = data.get(i);
                        // Agregar "|" excepto al último elemento
                        if (i == data.size() - 1) {
                            dataMap += msg;
                        } else {
                            dataMap += msg + " | ";
                        }
                    }
                    messagesMap.put("data", dataMap);
                    return messagesMap;
                } catch (Exception e) {
                    return null;
                }

            } else if (messages instanceof Map) {
                log.info("map");
                try {
                    return (Map<String, Object>) messages;
                } catch (Exception e) {
                    return null;
                }

            }
        }
        return null;
    }

    /**
     * Only String errors produce a message; Integer codes and all other types are ignored.
     */
    public static String validarErrorPoint(Object error) {
        try {
            //validar el error si es diferente a un int
            if (error instanceof Integer) {
                return null;
            } else if (error instanceof String) {
                return String.valueOf(error);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

}
