/*
 * JPA row for one image captured during a biometric check, stored as TEXT with an optional
 * similarity score. Each image is linked by data_id to a TDataBiometria, and one data record can
 * have many images.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "t_image_data")
@Getter
@Setter
@NoArgsConstructor
// Entidad para las imagenes capturadas en la biometria
public class TImageData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    @Column(columnDefinition = "TEXT")
    private String image;
    /**
     * A boxed Double, so a missing score stays null instead of becoming 0.0.
     */
    private Double similarity;

    @ManyToOne
    @JoinColumn(name = "data_id")
    private TDataBiometria dataBiometria;
}
