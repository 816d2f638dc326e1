/*
 * Contract exposing a single lookup that returns a token as a string.
 */
package com.jalmenex.firma_s.logic.biometria.service;

public interface DataBaseService {
    String getTokenFromJti();
}
