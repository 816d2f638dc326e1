package com.jalmenex.firma_s.utils;

import java.util.UUID;

public class GenerateRandomUtils {

  /**
   * Example length: "ca" plus the 36-character UUID text gives 38 characters.
   */
  public static String generarIdentificadorAleatorio() {
    // Combinar el prefijo 'ca' con un UUID aleatorio
    return "ca" + UUID.randomUUID();
  }
}
