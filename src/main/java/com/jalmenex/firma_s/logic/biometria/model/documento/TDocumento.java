/*
 * JPA entity for a row in t_documento. It holds the file as Base64 text before and after signing,
 * page and coordinate strings, a signed flag and two dates. It links lazily to a signer group and
 * a request, and it owns its signature locations, which are saved and deleted with it.
 */
package com.jalmenex.firma_s.logic.biometria.model.documento;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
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
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality uses only id and codigoDocumento, so two unsaved copies with the same code compare
 * equal. toString lists only five plain fields, so printing never touches the lazy links or the
 * Base64 text.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString(of = {"id", "nombre", "tipo", "codigoDocumento", "fechaRegistro"})
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "t_documento")
public class TDocumento {

    @Id
    @EqualsAndHashCode.Include
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String nombre;
    private String tipo;
    private String pagina;
    private String coordenada;
    @EqualsAndHashCode.Include
    private String codigoDocumento;
    // Set when the object is built, so both custom constructors stamp the current time; the
    // all-arguments constructor replaces it with its argument.
    private LocalDateTime fechaRegistro = LocalDateTime.now();
    private LocalDateTime fechaFirmado;
    @Column(columnDefinition = "TEXT")
    private String archivoBase64;
    @Column(columnDefinition = "TEXT")
    private String archivoBase64Signed;
    // Primitive, so it reads false until set.
    private boolean firmado;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "grupo_id")
    private TFirmanteMultiple grupo;
    // The location side owns the link, so each added location must also point back here; removing
    // one from the list deletes its row.
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TFirmaUbicacion> firmaUbicaciones = new ArrayList<>();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "solicitud_id")
    private TSolicitud solicitud;

    // Leaves fechaFirmado, the signed copy and the request null.
    public TDocumento(String nombre, String tipo, String pagina, String coordenada, String codigoDocumento, String archivoBase64, boolean firmado, TFirmanteMultiple grupo) {
        this.nombre = nombre;
        this.tipo = tipo;
        this.pagina = pagina;
        this.coordenada = coordenada;
        this.codigoDocumento = codigoDocumento;
        this.archivoBase64 = archivoBase64;
        this.firmado = firmado;
        this.grupo = grupo;
    }

    // Keeps only the signed result: the original Base64, page, coordinate, group and request stay
    // null.
    public TDocumento(String nombre, String codigoDocumento, LocalDateTime fechaFirmado, String archivoBase64Signed, boolean firmado) {
        this.nombre = nombre;
        this.codigoDocumento = codigoDocumento;
        this.fechaFirmado = fechaFirmado;
        this.archivoBase64Signed = archivoBase64Signed;
        this.firmado = firmado;
    }
}
