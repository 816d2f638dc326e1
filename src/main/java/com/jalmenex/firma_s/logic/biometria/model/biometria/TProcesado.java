/*
 * JPA entity storing one row of identity data in t_procesado. Lombok generates its accessors and
 * both constructors. TMetadata owns the one-to-one link through its processed field.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "t_procesado")
public class TProcesado {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String identificationNumber;
    private String fullName;
    private String fingerCode;
    private String birthDate;
    private String birthPlace;
    private String expeditionDate;
    private String expirationDate;
    private String olderAgeDate;
    private String currentAge;

    @Column(name = "current_date_field")
    private String currentDate;

    /**
     * The no-args constructor sets this to the time of construction. The all-args constructor
     * overwrites it with whatever value is passed, including null.
     */
    private LocalDateTime fechaRegistro = LocalDateTime.now();

    @OneToOne(mappedBy = "processed")
    private TMetadata metadata;
}
