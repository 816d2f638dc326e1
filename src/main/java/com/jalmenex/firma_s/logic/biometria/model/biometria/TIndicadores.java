/*
 * Groups the indicators read from one document: a confidence string, front and back section
 * records, a metadata record and the owning callback, each held through its own foreign key
 * column.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;

import jakarta.persistence.CascadeType;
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
@Table(name = "t_indicadores")
@Data
@NoArgsConstructor
@AllArgsConstructor
// Entidad para la captura de todos los indicadores extraidos del documento
public class TIndicadores {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private LocalDateTime fechaRegistro = LocalDateTime.now();
    private String confidence;

    /**
     * Cascade ALL means saving or deleting this row saves or deletes front, back and metadata
     * along with it.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "front_id")
    private TIndicadorSeccion front;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "back_id")
    private TIndicadorSeccion back;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "metadata_id")
    private TMetadata metadata;

    /**
     * With no cascade, the callback must be persisted before this row is saved.
     */
    @OneToOne
    @JoinColumn(name = "callback_id")
    private TCallbackBiometria callback;

}
