package com.jalmenex.firma_s.logic.biometria.model.biometria;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "t_indicador_seccion")
@Data
@AllArgsConstructor
@NoArgsConstructor
// Entidad para captura de la informacion del documento biometrio (secciones)
public class TIndicadorSeccion {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String identificationNumber;
    /**
     * TEXT column so metadata is not bound to the default string column length.
     */
    @Column(columnDefinition = "TEXT")
    private String metadata;
    private String fingerCode;
    /**
     * Defaults to creation time of the Java object, not the insert time.
     */
    private LocalDateTime fechaRegistro = LocalDateTime.now();

    /**
     * Many sections can reference one TIndicadores through indicadores_id, while TIndicadores
     * holds front and back as separate one-to-one links; left out of toString, equals and
     * hashCode, which would otherwise go round between the two.
     */
    @ManyToOne
    @JoinColumn(name = "indicadores_id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private TIndicadores indicator;
}
