/*
 * Contract for persisting a multiple-signer group's documents in two flows. One flow saves
 * documents without placement coordinates and the other saves them with coordinates. A helper
 * builds a single base document.
 */
package com.jalmenex.firma_s.logic.service;

import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;

import java.util.List;

public interface DocumentoCoreService {

	  /// FLUJO NORMAL (sin coordenadas)

	  List<TDocumento> guardarDocumentosNoFirmantes(
	    List<DocumentDTO> documentos,
	    TFirmanteMultiple firmanteMultiple
	  );

	  TDocumento crearDocumentoBase(
	    DocumentDTO docDTO,
	    TFirmanteMultiple firmanteMultiple
	  );

	/// FLUJO SIN FIRMAR (con coordenadas)

	  List<TDocumento> guardarDocumentosConCoordenadas(
	    List<DocumentDTO> documentos,
	    TFirmanteMultiple firmanteMultiple
	  );
	}
