package com.jalmenex.firma_s.logic.biometria.utils;

import com.jalmenex.firma_s.exceptions.CustomException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.springframework.http.HttpStatus;

public class DateUtil {

    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static LocalDateTime convertDateToLocalDateTime(Date date) {
        // Uses the JVM's default zone. A null input gives null.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or ISO "yyyy-MM-ddTHH:mm:ss"; a date alone is the
     * start of that day. A missing or blank value gives null, which leaves that side of a range
     * open.
     */
    public static LocalDateTime getLocalDateTimeFromString(String fecha) {
        if (fecha == null || fecha.isBlank()) {
            return null;
        }
        String valor = fecha.trim();
        try {
            // Exactly ten characters means a date alone: "2026-03-01" becomes 2026-03-01T00:00.
            // Any other ten-character value fails with 400.
            if (valor.length() == 10) {
                return LocalDate.parse(valor).atStartOfDay();
            }
            // "2026-03-01T08:30:00" is parsed as ISO. "2026-03-01 08:30:00" uses FECHA_HORA, which
            // rejects fractions of a second.
            return valor.contains("T") ? LocalDateTime.parse(valor) : LocalDateTime.parse(valor, FECHA_HORA);
        } catch (DateTimeParseException e) {
            // The message shows the input as it was sent, before trimming.
            throw new CustomException("Formato de fecha inválido: " + fecha, HttpStatus.BAD_REQUEST);
        }
    }
}
