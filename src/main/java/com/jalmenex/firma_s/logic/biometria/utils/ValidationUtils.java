/*
 * Static checks for incoming signing and biometric requests. Most methods test their parameters
 * for null or empty text, collect one message per missing value in a StringBuilder, and throw a
 * single exception listing all of them, so a caller learns every missing field in one round trip.
 * Two methods also parse JSON arrays of documents or signers with the shared ObjectMapper and
 * check each element, reporting unparseable input as a format message instead of failing at once.
 * validateBiometricObject instead repairs a biometric result JSON in place, and validarUsuario
 * stops at the first missing field. No state is shared beyond the mapper, so the methods can be
 * called in any order.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.model.dto.SolicitudDTO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;

@Slf4j
public class ValidationUtils {
    /**
     * One ObjectMapper shared by the JSON-handling methods. Jackson's ObjectMapper may be used
     * concurrently once configured, and nothing here reconfigures it, so static use from many
     * request threads needs no locking.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Checks eleven required client and request fields for null or empty text, so whitespace-only
     * values pass. If any are missing it throws CustomException with BAD_REQUEST, naming every
     * missing field in check order; otherwise it returns normally.
     */
    public static void ValidarBiometria(String codigoCliente, String identificacion, String codigoDactilar, String nombres, String apellido_paterno, String apellido_materno, String email, String celular, String domicilio, String ciudad, String motivo, String origen, String callback, String tiempo_valido_link, String canal) {
        // Each missing field appends its name plus the two-character separator ", ", and the order
        // of the if-blocks fixes the order of names in the message.
        final StringBuilder errores = new StringBuilder();

        if (codigoCliente == null || codigoCliente.isEmpty()) {
            errores.append("codigoCliente, ");
        }
        if (identificacion == null || identificacion.isEmpty()) {
            errores.append("identificacion, ");
        }
        if (nombres == null || nombres.isEmpty()) {
            errores.append("nombres, ");
        }
        if (apellido_paterno == null || apellido_paterno.isEmpty()) {
            errores.append("apellido_paterno, ");
        }
        if (apellido_materno == null || apellido_materno.isEmpty()) {
            errores.append("apellido_materno, ");
        }
        if (email == null || email.isEmpty()) {
            errores.append("email, ");
        }
        if (celular == null || celular.isEmpty()) {
            errores.append("celular, ");
        }
        if (domicilio == null || domicilio.isEmpty()) {
            errores.append("domicilio, ");
        }
        if (ciudad == null || ciudad.isEmpty()) {
            errores.append("ciudad, ");
        }
        if (callback == null || callback.isEmpty()) {
            errores.append("callback, ");
        }
        if (motivo == null || motivo.isEmpty()) {
            errores.append("motivo, ");
        }
        if (errores.length() > 0) {
            // Drops the trailing ", " left by the last name. For example, missing email and ciudad
            // builds "email, ciudad, " and becomes "email, ciudad". This only runs when the
            // builder is non-empty, so the new length never goes negative.
            errores.setLength(errores.length() - 2);
            final String errorMessage = "Faltan los siguientes parámetros: " + errores.toString();
            throw new CustomException(errorMessage, HttpStatus.BAD_REQUEST);
        }
    }

  /*metodo para validar parametros obligatorios de la solicitud */
    public static void ValidarSolicitud(String fingerCode, String telefono, String city, String address, String callbackUrl, String identificationNumber, String validationLinkLifeTime, String email) {
        // Builds full Spanish sentences rather than bare field names, one per missing value, and
        // throws CustomException with BAD_REQUEST if any were collected.
        StringBuilder errores = new StringBuilder();

        if (fingerCode == null || fingerCode.isEmpty()) {
            errores.append("El codigo Dactilar (fingerCode) es un campo obligatorio, ");
        }
        if (telefono == null || telefono.isEmpty()) {
            errores.append("El numero de contacto es obligatorio, ");
        }
        if (city == null || city.isEmpty()) {
            errores.append("la ciudad es un campo obligatorio, ");
        }
        if (address == null || address.isEmpty()) {
            errores.append("La dirección es un campo obligatorio, ");
        }
        if(callbackUrl != null && callbackUrl.isEmpty()){
            
        }
        if (identificationNumber == null || identificationNumber.isEmpty()) {
            errores.append("El número de identificación es obligatorio, ");
        }
        if( email == null || email.isEmpty()){
           errores.append("El correo electrónico es un campo obligatorio, ");
        }
        if(errores.length() > 0) {
            // Every message here ends in ", ", so removing two characters trims only the last
            // separator, and the final sentence is left without trailing punctuation.
            errores.setLength(errores.length() - 2);
            String errorMessage = "Faltan los siguientes parametros: "+errores.toString();
            throw new CustomException(errorMessage, HttpStatus.BAD_REQUEST);
        }
    }

    
    // validar params para el metodo de biometria simple
    public static void validarParamsBiometriaSimple(
        String codigoCliente, String identificacion, String nombres,
        String apellido_paterno, String apellido_materno, String email,
        String celular, String domicilio, String ciudad,
        String callback, String motivo, String origen) {
    
        // Same checks, order, messages and BAD_REQUEST outcome as ValidarBiometria, but the
        // parameters come in a different order. Every parameter is a String, so a caller that
        // passes arguments in the wrong order still compiles and validates the wrong values.
        final StringBuilder errores = new StringBuilder();
    
        if (codigoCliente == null || codigoCliente.isEmpty()) {
            errores.append("codigoCliente, ");
        }
        if (identificacion == null || identificacion.isEmpty()) {
            errores.append("identificacion, ");
        }
        if (nombres == null || nombres.isEmpty()) {
            errores.append("nombres, ");
        }
        if (apellido_paterno == null || apellido_paterno.isEmpty()) {
            errores.append("apellido_paterno, ");
        }
        if (apellido_materno == null || apellido_materno.isEmpty()) {
            errores.append("apellido_materno, ");
        }
        if (email == null || email.isEmpty()) {
            errores.append("email, ");
        }
        if (celular == null || celular.isEmpty()) {
            errores.append("celular, ");
        }
        if (domicilio == null || domicilio.isEmpty()) {
            errores.append("domicilio, ");
        }
        if (ciudad == null || ciudad.isEmpty()) {
            errores.append("ciudad, ");
        }
        if (callback == null || callback.isEmpty()) {
            errores.append("callback, ");
        }
        if (motivo == null || motivo.isEmpty()) {
            errores.append("motivo, ");
        }
    
        // Si hay errores, lanzar la excepción
        if (errores.length() > 0) {
            errores.setLength(errores.length() - 2); // quitar última coma
            final String errorMessage = "Faltan los siguientes parámetros: " + errores.toString();
            throw new CustomException(errorMessage, HttpStatus.BAD_REQUEST);
        }
    }
    
    /** 
     * validar params para el flujo de firma unico (incluye el campo documentos)
    */
    public static void validarParamsFirmaFlujoUnico(String codigoCliente, String identificacion, String nombres,
    String apellido_paterno, String apellido_materno, String email,
    String celular, String domicilio, String ciudad,
    String documentos, String callback, String motivo, String origen) {


    // Extends the simple biometric check with documentos, which is tested only for presence as
    // text. Its JSON content is not parsed here, unlike ValidarSolicitudDocumentos. A missing
    // documentos is listed between ciudad and callback in the message.
    final StringBuilder errores = new StringBuilder();

    if (codigoCliente == null || codigoCliente.isEmpty()) {
      errores.append("codigoCliente, ");
    }
    if (identificacion == null || identificacion.isEmpty()) {
      errores.append("identificacion, ");
    }
    if (nombres == null || nombres.isEmpty()) {
      errores.append("nombres, ");
    }
    if (apellido_paterno == null || apellido_paterno.isEmpty()) {
      errores.append("apellido_paterno, ");
    }
    if (apellido_materno == null || apellido_materno.isEmpty()) {
      errores.append("apellido_materno, ");
    }
    if (email == null || email.isEmpty()) {
      errores.append("email, ");
    }
    if (celular == null || celular.isEmpty()) {
      errores.append("celular, ");
    }
    if (domicilio == null || domicilio.isEmpty()) {
      errores.append("domicilio, ");
    }
    if (ciudad == null || ciudad.isEmpty()) {
      errores.append("ciudad, ");
    }
    if (documentos == null || documentos.isEmpty()) {
    errores.append("documentos, ");
    }
    if (callback == null || callback.isEmpty()) {
        errores.append("callback, ");
      }
    if (motivo == null || motivo.isEmpty()) {
      errores.append("motivo, ");
    }

    // Si hay errores, lanzar la excepción
    if (errores.length() > 0) {
      errores.setLength(errores.length() - 2); // quitar última coma
      final String errorMessage = "Faltan los siguientes parámetros: " + errores.toString();
      throw new CustomException(errorMessage, HttpStatus.BAD_REQUEST);
    }
  }


    /**
     * Validates a document-signing request. The general fields produce sentence-style messages.
     * Then documentos must be a non-empty JSON array in which each element has a code, a name,
     * base64 content, a tipo, and at least one coordinate and one page. Everything found is
     * reported together in one CustomException with BAD_REQUEST.
     */
    public static void ValidarSolicitudDocumentos(
            String referenceTransaction,
            String fingerCode,
            String telefono,
            String city,
            String address,
            String callbackUrl,
            String identificationNumber,
            String validationLinkLifeTime,
            String email,
            String documentos
    ) {
        StringBuilder errores = new StringBuilder();

        // Validaciones generales
        if (referenceTransaction == null || referenceTransaction.isEmpty()) {
            errores.append("referenceTransaction es un campo obligatorio, ");
        }
        if (fingerCode == null || fingerCode.isEmpty()) {
            errores.append("El codigo Dactilar (fingerCode) es un campo obligatorio, ");
        }
        if (telefono == null || telefono.isEmpty()) {
            errores.append("El numero de contacto es obligatorio, ");
        }
        if (city == null || city.isEmpty()) {
            errores.append("la ciudad es un campo obligatorio, ");
        }
        if (address == null || address.isEmpty()) {
            errores.append("La dirección es un campo obligatorio, ");
        }
        // Unlike ValidarSolicitud, an absent or empty callbackUrl is recorded as an error here.
        if (callbackUrl == null || callbackUrl.isEmpty()) {
            errores.append("El callbackUrl es un campo obligatorio, ");
        }
        if (identificationNumber == null || identificationNumber.isEmpty()) {
            errores.append("El número de identificación es obligatorio, ");
        }
        if (email == null || email.isEmpty()) {
            errores.append("El correo electrónico es un campo obligatorio, ");
        }

        // === VALIDAR documentos ===
        if (documentos != null && !documentos.isEmpty()) {
            try {
                // Parses the text into DocumentDTO objects. Malformed JSON, or a value that does
                // not map to a list of DocumentDTO, throws and is caught below.
                List<DocumentDTO> listaDocs = MAPPER.readValue(
                        documentos,
                        new TypeReference<List<DocumentDTO>>() {}
                );

                // "[]" parses successfully to an empty list, which gets its own message, distinct
                // from the parse-failure message.
                if (listaDocs.isEmpty()) {
                    errores.append("Debe enviar al menos un documento en 'documentos'. ");
                } else {
                    // Validar cada documento
                    for (DocumentDTO doc : listaDocs) {
                        if (doc.getCodigoDocumento() == null || doc.getCodigoDocumento().isEmpty()) {
                            errores.append("codigoDoc es obligatorio en uno de los documentos. ");
                        }
                        if (doc.getNombre() == null || doc.getNombre().isEmpty()) {
                            errores.append("nombreDoc es obligatorio en uno de los documentos. ");
                        }
                        if (doc.getArchivoBase64() == null || doc.getArchivoBase64().isEmpty()) {
                            errores.append("pdfBase64 es obligatorio en uno de los documentos. ");
                        }
                        // Whatever getCoordenadasComoLista or getPaginasComoLista throw is caught
                        // below and reported as invalid JSON. Messages already appended earlier in
                        // the loop are kept.
                        if (doc.getCoordenadasComoLista().isEmpty()) {
                            errores.append("Debe proporcionar al menos una coordenada por documento. ");
                        }

                        if (doc.getPaginasComoLista().isEmpty()) {
                            errores.append("Debe proporcionar al menos una pagina por documento. ");
                        }
                         if (doc.getTipo() == null || doc.getTipo().isEmpty()) {
                        errores.append("Debe proporcionar al menos una tipo por documento. ");
                    }
                    }
                }
            } catch (Exception e) {
                // Any exception inside the try, whether from parsing or from the per-document
                // getters, yields this single format message, and no further documents are checked
                // after that point.
                errores.append("El formato del campo 'documentos' no es válido JSON. ");
            }
        } else {
            errores.append("El campo 'documentos' es obligatorio y no puede estar vacío. ");
        }

        if (errores.length() > 0) {
            // Every message in this method ends in ", " or ". ", so cutting two characters always
            // removes exactly the last separator. For example, "...por documento. " becomes
            // "...por documento".
            errores.setLength(errores.length() - 2);
            String errorMessage = "Faltan los siguientes parametros: " + errores.toString();
            throw new CustomException(errorMessage, HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Parses a biometric response and normalizes it in place. It requires status and
     * referenceTransaction, turns missing or blank image entries into empty strings, gives an
     * ERROR status a default errorMessage object, and adds an empty indicator object when absent.
     * It returns the same mutated tree.
     */
    public static JsonNode validateBiometricObject(String jsonRaw) {
        try {
            JsonNode root = MAPPER.readTree(jsonRaw);
    
            // Verificar campos base
            if (!root.has("status") || !root.has("referenceTransaction")) {
                // This is thrown inside the try, so callers never see the IllegalArgumentException
                // directly: the catch below wraps it in the generic RuntimeException and keeps it
                // as the cause.
                throw new IllegalArgumentException("Faltan campos esenciales: status o referenceTransaction");
            }
    
            // Normalizar imageData[*].image vacíos
            if (root.has("data") && root.get("data").has("imageData")) {
                // Each imageData element is cast to ObjectNode, so elements must be JSON objects;
                // a non-object element raises ClassCastException, which is also wrapped below.
                // Whitespace-only images such as "  " are rewritten to "".
                for (JsonNode image : root.get("data").get("imageData")) {
                    if (image.get("image") == null || image.get("image").asText().isBlank()) {
                        ((ObjectNode) image).put("image", "");
                    }
                }
            }
    
            // Validar si tiene errorMessage según status
            if ("ERROR".equalsIgnoreCase(root.get("status").asText()) && !root.has("errorMessage")) {
                ((ObjectNode) root).set("errorMessage", MAPPER.createObjectNode().put("error", "Error no especificado"));
            }
    
            // Asegurar que exista "indicator"
            if (!root.has("indicator")) {
                ((ObjectNode) root).set("indicator", MAPPER.createObjectNode());
            }
    
            return root;
        } catch (Exception e) {
            // Every failure, including the missing-field check above and any failed cast, surfaces
            // as this unchecked RuntimeException with the original exception as its cause.
            throw new RuntimeException("JSON inválido o malformado", e);
        }
    }
    

    /**
     * Returns the link lifetime to use. Null, empty or whitespace-only input falls back to "1440".
     * Any other value is returned unchanged, with no trimming and no numeric check, so " 30 "
     * stays " 30 ".
     */
    public static String  validationLifeTimeLink(String lifeTimeLink){
        String lifeTime;
        if (lifeTimeLink == null || lifeTimeLink.trim().isEmpty()) {
            lifeTime = "1440";
        }else{
       
            lifeTime =  lifeTimeLink;
        }
        return lifeTime;
    }


    /**
     * Validates a multi-signer request. It checks the link lifetime and the reason, parses
     * documentosJson into DocumentDTO and firmantesJson into SolicitudDTO lists, and checks each
     * element. Unlike the single-signer methods it throws IllegalArgumentException rather than
     * CustomException, and it trims nothing from the message.
     */
    public static void validarParamsMultiplesFirmantes(
            String firmantesJson,
            String tiempoVidaLink,
            String callbackUrl,
            String documentosJson,
            String motivo
    ) {
        final StringBuilder errores = new StringBuilder();

        // === Validar tiempo de vida del link y motivo ===
        if (tiempoVidaLink == null || tiempoVidaLink.isBlank()) {
            errores.append("Debe especificar el tiempo de vida del link. ");
        }
        if (motivo == null || motivo.isBlank()) {
            errores.append("Debe especificar el motivo de la solicitud. ");
        }

        // === Validar Documentos ===
        try {
            // Each list is parsed in its own try, so an unparseable documentos still lets the
            // signers be checked, and both problems are reported together.
            List<DocumentDTO> listaDocs = MAPPER.readValue(documentosJson, new TypeReference<List<DocumentDTO>>() {});

            if (listaDocs.isEmpty()) {
                errores.append("Debe enviar al menos un documento en 'documentos'. ");
            } else {
                for (DocumentDTO doc : listaDocs) {
                    if (isBlank(doc.getCodigoDocumento())) {
                        errores.append("codigoDocumento es obligatorio en uno de los documentos. ");
                    }
                    if (isBlank(doc.getNombre())) {
                        errores.append("nombreDoc es obligatorio en uno de los documentos. ");
                    }
                    if (isBlank(doc.getArchivoBase64())) {
                        errores.append("archivoBase64 es obligatorio en uno de los documentos. ");
                    }
                    // getPagina is turned into text with toString before the shared isBlank check,
                    // so a null pagina, or one whose text is empty, is reported.
                    if (isBlank(doc.getPagina() != null ? doc.getPagina().toString() : null)) {
                        errores.append("pagina es obligatoria en uno de los documentos. ");
                    }
                    if (isBlank(doc.getTipo())) {
                        errores.append("tipo es obligatorio en uno de los documentos. ");
                    }
                }
            }
        } catch (Exception e) {
            errores.append("El formato del campo 'documentos' no es un JSON válido. ");
        }

        // === Validar Firmantes ===
        try {
            List<SolicitudDTO> listaFirmantes = MAPPER.readValue(firmantesJson, new TypeReference<List<SolicitudDTO>>() {});

            if (listaFirmantes.isEmpty()) {
                errores.append("Debe enviar al menos un firmante en 'firmantes'. ");
            } else {
                for (SolicitudDTO f : listaFirmantes) {
                    // validarFirmante appends into this same builder, so signer messages follow
                    // the document messages in one combined list.
                    validarFirmante(f, errores);
                }
            }
        } catch (Exception e) {
            errores.append("El formato del campo 'firmantes' no es un JSON válido. ");
        }

        if (errores.length() > 0) {
            // No separator is trimmed here, so the message ends with ". ".
            throw new IllegalArgumentException("Errores de validación: " + errores.toString());
        }
    }

    /**
     * Appends one message per missing signer field to the caller's builder and never throws for
     * missing values; the caller decides when to raise. Messages carry no signer index, so two
     * signers missing email produce the same sentence twice.
     */
    private static void validarFirmante(SolicitudDTO f, StringBuilder errores) {
        if (isBlank(f.getCodigoCliente())) {
            errores.append("El códigoCliente es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getCodigoDactilar())) {
            errores.append("El código dactilar es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getNombres())) {
            errores.append("El nombre es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getApellido_paterno())) {
            errores.append("El apellido_paterno es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getApellido_materno())) {
            errores.append("El apellido_materno es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getIdentificacion())) {
            errores.append("La identificación es obligatoria para todos los firmantes. ");
        }
        if (isBlank(f.getEmail())) {
            errores.append("El email es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getCelular())) {
            errores.append("El celular es obligatorio para todos los firmantes. ");
        }
        if (isBlank(f.getCiudad())) {
            errores.append("La ciudad es obligatoria para todos los firmantes. ");
        }
        if (isBlank(f.getDomicilio())) {
            errores.append("La direccion es obligatoria para todos los firmantes. ");
        }
        if (f.getCoordenadas() == null || f.getCoordenadas().isEmpty()) {
            errores.append("Debe especificar al menos una coordenada por firmante. ");
        }
    }

    /**
     * Null-or-empty test only: a string of spaces counts as present, unlike String.isBlank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }


    /**
     * Checks a TUsuario field by field and throws IllegalArgumentException on the first missing
     * one, so each call reports at most one problem. Fields are checked in the order nombres,
     * apellidos, identificacion, email, telefono, ciudad, direccion, codigoDactilar. It returns
     * the same instance when all pass, and a null usuario fails with NullPointerException at the
     * first getter.
     */
    public static @NonNull TUsuario validarUsuario(TUsuario usuario) {
        if (isBlank(usuario.getNombres())) {
            throw new IllegalArgumentException("El nombre es obligatorio para todos los firmantes. ");
        }
        if (isBlank(usuario.getApellidoPaterno())) {
            throw new IllegalArgumentException("El apellido_paterno es obligatorio para todos los firmantes. ");
        }
        if (isBlank(usuario.getApellidoMaterno())) {
            throw new IllegalArgumentException("El apellido_materno es obligatorio para todos los firmantes. ");
        }
        if (isBlank(usuario.getIdentificacion())) {
            throw new IllegalArgumentException("La identificación es obligatoria para todos los firmantes. ");
        }
        if (isBlank(usuario.getEmail())) {
            throw new IllegalArgumentException("El email es obligatorio para todos los firmantes. ");
        }
        if (isBlank(usuario.getTelefono())) {
            throw new IllegalArgumentException("El telefono es obligatorio para todos los firmantes. ");
        }
        if (isBlank(usuario.getCiudad())) {
            throw new IllegalArgumentException("La ciudad es obligatoria para todos los firmantes. ");
        }
        if (isBlank(usuario.getDireccion())) {
            throw new IllegalArgumentException("La direccion es obligatoria para todos los firmantes. ");
        }
        if (isBlank(usuario.getCodigoDactilar())) {
            throw new IllegalArgumentException("El codigoDactilar es obligatorio para todos los firmantes. ");
        }
        return usuario;
    }
}
