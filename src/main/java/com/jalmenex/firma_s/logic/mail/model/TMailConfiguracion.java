/*
 * JPA row for one mail template. isHtml and active are boxed, so values that are never set stay
 * null rather than false.
 */
package com.jalmenex.firma_s.logic.mail.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Mail template; recipients and attachments are JSON lists kept as text.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "t_mail_configuracion")
public class TMailConfiguracion {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Not declared unique here, so keeping one row per code is up to the code that saves.
     */
    private String codigoConfiguracion;
    private String asunto;
    @Column(columnDefinition = "TEXT")
    private String contenido;
    private Boolean isHtml;
    @Column(columnDefinition = "TEXT")
    private String destinatarios;
    @Column(columnDefinition = "TEXT")
    private String archivos;
    private Boolean active;
}
