/*
 * JPA entity for the t_firma_ubicacion table, recording where a signature goes: a page and an X/Y
 * position. Each row links lazily to one document and one request through foreign keys, and stores
 * when it was created.
 */
package com.jalmenex.firma_s.logic.biometria.model.firma;

import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "t_firma_ubicacion")
public class TFirmaUbicacion {

    /**
     * The database identity column assigns the key, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * The page and both coordinates are kept as free text; nothing here parses or range-checks
     * them.
     */
    private String pagina;
    private String posX;
    private String posY;
    private LocalDateTime fechaCreacion;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "documento_id")
    private TDocumento documento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "solicitud_id")
    private TSolicitud solicitud;

    /**
     * Unlike the Lombok constructors, this one stamps fechaCreacion with the current system time.
     * It leaves solicitud and id null, so callers must set the request separately if needed.
     */
    public TFirmaUbicacion(String pagina, String posX, String posY, TDocumento documento) {
        this.pagina = pagina;
        this.posX = posX;
        this.posY = posY;
        this.documento = documento;
        this.fechaCreacion = LocalDateTime.now();
    }
}
