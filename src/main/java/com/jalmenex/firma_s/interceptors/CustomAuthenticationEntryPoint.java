/*
 * Turns a failed authentication into a 401 JSON reply. Spring Security calls commence when a
 * request lacks valid credentials, and the body is an ApiResponse error. Its message reads "Token
 * caducado" when the exception text mentions an expired JWT, and a generic not-authorized text
 * otherwise.
 */
package com.jalmenex.firma_s.interceptors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component
public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException)
            throws IOException {
        response.setContentType("application/json");
        response.setStatus(HttpStatus.UNAUTHORIZED.value());

        String mensaje = "No autorizado.";
        // Uppercasing makes the match case-insensitive, so a message such as "JWT expired at ..."
        // selects the expired-token text.
        if (authException.getMessage().toUpperCase().contains("JWT EXPIRED")) {
        	mensaje = "Token caducado";
        }

        ApiResponse<Object> apiResponse = ApiResponse.error(HttpStatus.UNAUTHORIZED.value(), mensaje);
        // Status and content type are set above, before the body is written, because headers can
        // no longer change once the output stream is committed.
        String jsonResponse = new ObjectMapper().writeValueAsString(apiResponse);
        response.getOutputStream().println(jsonResponse);
    }
}
