/*
 * Holds string constants whose values equal their own names, so each can be compared or stored as
 * a plain text key.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

public class Constants {
    public static final String ENTREGA_DOCUMENTO = "ENTREGA_DOCUMENTO";

    public static final String IDENTIFICATION_FRONT = "IDENTIFICATION_FRONT";
    public static final String IDENTIFICATION_BACK = "IDENTIFICATION_BACK";
    public static final String PRUEBA_VIDA = "PRUEBA_VIDA";
    public static final String PRUEBA_VIDA_PROCESANDO = "PRUEBA_VIDA_PROCESANDO";
}
