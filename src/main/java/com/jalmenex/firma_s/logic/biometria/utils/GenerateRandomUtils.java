package com.jalmenex.firma_s.logic.biometria.utils;

import java.util.UUID;

public class GenerateRandomUtils {

    /**
     * Genera un identificador aleatorio.
     *
     * @return Una cadena que representa el identificador generado.
     */
    public static String generarIdentificadorAleatorio() {
        // Obtener un UUID aleatorio
        UUID uuidAleatorio = UUID.randomUUID();

        // Prefijo con 'ca' y añadir el UUID
        String identificador = "ca" + uuidAleatorio.toString();

        return identificador;
    }
}
