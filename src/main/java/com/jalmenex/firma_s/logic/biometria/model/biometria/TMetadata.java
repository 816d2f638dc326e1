/*
 * Holds the processed data and result records for one set of indicators, and both are saved and
 * deleted with it through cascading one-to-one links.
 */
package com.jalmenex.firma_s.logic.biometria.model.biometria;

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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "t_metadata")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
// Entidad para la informacion general de los indicadores y resultado
public class TMetadata {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private LocalDateTime fechaRegistro = LocalDateTime.now();

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "processed_id")
    private TProcesado processed;

    /**
     * This indicadores_id column is separate from TIndicadores.metadata_id, and neither side is
     * mapped by the other, so both references must be set to fill both columns.
     */
    @ManyToOne
    @JoinColumn(name = "indicadores_id")
    private TIndicadores indicadores;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "result_id")
    private TResultData result;

}
