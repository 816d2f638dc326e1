/*
 * Base class whose createdBy and createdDate columns Spring Data auditing fills on insert.
 * updatable=false keeps later updates from changing them. U is the auditor type; it is String
 * here, matching the AuditorAware bean.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

import jakarta.persistence.Column;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.MappedSuperclass;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Superclass of audited entities: JPA auditing fills who created the row and when.
 */
@Getter
@Setter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public abstract class Auditable<U> {

    @CreatedBy
    @Column(updatable = false)
    private U createdBy;

    @CreatedDate
    @Column(updatable = false)
    private LocalDateTime createdDate;
}
