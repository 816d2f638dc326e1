package com.jalmenex.firma_s.logic.biometria.model;

import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "t_firmante_multiple")
public class TFirmanteMultiple {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id; // Identificador unico
	
	private String codigoGrupo ; // Codigo del grupo 
	
	/**
	 * The signer count is stored as text, so nothing here checks it against the size of
	 * solicitudes.
	 */
	private String cantidadFirmantes; // La cantidad de firmantes que tiene 
	
	/**
	 * Set at construction, including when the persistence provider builds the object before
	 * loading it, where the stored value then replaces it.
	 */
	private LocalDateTime fechaCreacion = LocalDateTime.now(); // Fecha de creacion del grupo
	
	/**
	 * Cascade ALL with orphanRemoval: saving or deleting the group does the same to its requests,
	 * and a request removed from this list is deleted. Left out of equals and hashCode, as each
	 * request points back to this group.
	 */
	@OneToMany(mappedBy = "firmanteMultiple", cascade = CascadeType.ALL, orphanRemoval = true)
	@EqualsAndHashCode.Exclude
	private List<TSolicitud> solicitudes = new ArrayList<>();
	
	/**
	 * Documents follow the same lifecycle as requests, mapped by their grupo field.
	 */
	@OneToMany(mappedBy = "grupo", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TDocumento> documentos = new ArrayList<>();
}
