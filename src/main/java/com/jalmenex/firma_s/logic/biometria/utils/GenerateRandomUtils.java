package com.jalmenex.firma_s.logic.biometria.utils;

import java.util.UUID;

/**
 * Identifiers are "ca" plus a 36-character UUID, 38 characters in total.
 */
public class GenerateRandomUtils {

    /**
     * Genera un identificador aleatorio.
     *
     * @return Una cadena que representa el identificador generado.
     */
    public static String generarIdentificadorAleatorio() {
        // Prefijo con 'ca' y añadir un UUID aleatorio
        return "ca" + UUID.randomUUID();
    }
}
