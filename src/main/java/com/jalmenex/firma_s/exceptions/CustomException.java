package com.jalmenex.firma_s.exceptions;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * Error raised for the client: its message and HTTP status reach the answer through
 * GlobalExceptionHandler.
 */
@Getter
public class CustomException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;

    /**
     * status must not be null, because the handler calls getStatus().value().
     */
    public CustomException(String message, HttpStatus status) {
        super(message);
        this.status = status;
    }
}
