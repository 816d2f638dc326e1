/*
 * JPA entity for one biometric callback. The foreign key of each of its three one-to-one children
 * lives on the child's callback column, and saves and deletes here cascade to them. Several
 * callbacks can point to the same solicitud through solicitud_id.
 */
package com.jalmenex.firma_s.logic.biometria.model;

import com.jalmenex.firma_s.logic.biometria.model.biometria.TDataBiometria;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TErrorMessage;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadores;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Biometric result posted by the provider; its children point back to it through callback_id.
 */
@Entity
@Table(name = "t_callback_biometria")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = { "id", "referenceTransaction", "status", "response" })
public class TCallbackBiometria {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String referenceTransaction;
    private String status;
    private String response;
    private String confidence;
    private LocalDateTime fechaRegistro;

    // mappedBy makes the child's callback field the one that gets written. Setting only this side
    // leaves the child's callback_id empty when the cascade saves it.
    @OneToOne(mappedBy = "callback", cascade = CascadeType.ALL)
    private TDataBiometria data;

    @OneToOne(mappedBy = "callback", cascade = CascadeType.ALL)
    private TErrorMessage errorMessage;

    @OneToOne(mappedBy = "callback", cascade = CascadeType.ALL)
    private TIndicadores indicator;

    // @ManyToOne loads eagerly by default, so loading a callback also loads its solicitud.
    @ManyToOne
    @JoinColumn(name = "solicitud_id")
    private TSolicitud solicitud;
}
