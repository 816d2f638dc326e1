package com.jalmenex.firma_s.utils;

import java.util.UUID;

public class GenerateRandomUtils {

  public static String generarIdentificadorAleatorio() {
    // Generar un UUID aleatorio
    UUID uuidAleatorio = UUID.randomUUID();

    // Combinar el prefijo 'ca' con el UUID
    String identificador = "ca" + uuidAleatorio.toString();

    return identificador;
  }
}
