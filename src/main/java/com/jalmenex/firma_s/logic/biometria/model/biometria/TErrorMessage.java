/*
 * Stores one error text and its registration time against the callback it refers to through
 * callback_id.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "t_error_message")
@Data
@AllArgsConstructor
@NoArgsConstructor
// Entidad usada para capturar los detalles del error surguido
public class TErrorMessage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String error;
    private LocalDateTime fechaRegistro = LocalDateTime.now();

    @OneToOne
    @JoinColumn(name = "callback_id")
    private TCallbackBiometria callback;
}
