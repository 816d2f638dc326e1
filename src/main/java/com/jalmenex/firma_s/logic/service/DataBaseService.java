/*
 * Contract exposing a single, argument-free lookup that returns a token string.
 */
package com.jalmenex.firma_s.logic.service;

public interface DataBaseService {

  public String getTokenFromJti();

}
