/*
 * Persists one capture session for a callback in table t_data_section: front, back and selfie
 * attempt counts, the client IP, a timestamp and the eagerly loaded image list.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "t_data_section")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
// Entidad usada para los datos de biometria
public class TDataBiometria {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Primitive counters start at 0 on a new instance and can never hold null.
     */
    private int frontAttempt;
    private int backAttempt;
    private int selfieAttempt;
    private String ip;
    /**
     * Set when the object is built; a row loaded by JPA or a value given to the all-args
     * constructor replaces it.
     */
    private LocalDateTime fechaRegistro = LocalDateTime.now();

    /**
     * Owned by TImageData.dataBiometria, and orphanRemoval deletes images dropped from this list.
     */
    @OneToMany(mappedBy = "dataBiometria", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<TImageData> imageData;

    /**
     * Nothing cascades here, so the callback must already be persisted, and several sessions may
     * share one callback_id.
     */
    @ManyToOne
    @JoinColumn(name = "callback_id")
    private TCallbackBiometria callback;
}
