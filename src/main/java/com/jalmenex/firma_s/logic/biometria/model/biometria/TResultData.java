/*
 * JPA entity storing outcome flags, a certificate and a password in t_result_data. TMetadata owns
 * the one-to-one link through its result field.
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
@Table(name = "t_result_data")
public class TResultData {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * These are Boolean wrappers, so each flag can be null as well as true or false.
     */
    private Boolean front;
    private Boolean back;
    private Boolean selfie;
    private Boolean adult;
    private Boolean currentDocument;

    private LocalDateTime fechaRegistro = LocalDateTime.now();

    /**
     * Mapped as a TEXT column, so the value is not limited to the default string column length.
     */
    @Column(columnDefinition = "TEXT")
    private String certificate;
    private String password;

    @OneToOne(mappedBy = "result")
    private TMetadata metadata;
}
