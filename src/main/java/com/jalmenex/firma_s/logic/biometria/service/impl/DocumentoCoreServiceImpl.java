/*
 * Turns incoming document DTOs into saved TDocumento rows tied to a TFirmanteMultiple group, and
 * records signature positions as TFirmaUbicacion rows. crearDocumentoBase builds each document,
 * and both batch save methods call it once per DTO. guardarDocumentosConCoordenadas also parses
 * each DTO's page and coordinate lists into positions linked only to the document.
 * asignarCoordenadasASolicitud runs on documents that are already saved: it matches CoordenadaDTO
 * entries by document code and links each position to both the document and a TSolicitud.
 * Coordinates are "x,y" strings, and pages are stored as text.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.CoordenadaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmaUbicacionDAO;
import com.jalmenex.firma_s.logic.biometria.service.DocumentoCoreService;
import com.jalmenex.firma_s.logic.biometria.utils.GenerateRandomUtils;

import jakarta.transaction.Transactional;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DocumentoCoreServiceImpl implements DocumentoCoreService {


    private final DocumentoDAO documentoDAO;
    private final FirmaUbicacionDAO firmaDAO;

    /**
     * Saves each DTO in input order through crearDocumentoBase and creates no signature positions.
     * The result holds one saved entity per DTO, so an empty input gives an empty list.
     */
    @Override
    public List<TDocumento> guardarDocumentosNoFirmantes(List<DocumentDTO> documentosDto, TFirmanteMultiple grupo) {
        List<TDocumento> documentosGuardados = new ArrayList<>();

        for (DocumentDTO dto : documentosDto) {
            TDocumento doc = crearDocumentoBase(dto, grupo);
            documentosGuardados.add(doc);
        }

        return documentosGuardados;
    }


    /**
     * Falls back to a random identifier when the DTO code is null or empty, so every document
     * built here has a code that asignarCoordenadasASolicitud can match on. The registration time
     * is taken at call time.
     */
    @Override
    public TDocumento crearDocumentoBase(DocumentDTO dto, TFirmanteMultiple grupo) {
        TDocumento documento = new TDocumento();

        String codigo = (dto.getCodigoDocumento() != null && !dto.getCodigoDocumento().isEmpty())
                ? dto.getCodigoDocumento()
                : GenerateRandomUtils.generarIdentificadorAleatorio();

        documento.setCodigoDocumento(codigo);
        documento.setNombre(dto.getNombre());
        documento.setTipo(dto.getTipo());
        // The page arrives as a JSON node. A text node such as "last" is stored as its raw text,
        // and any other node is stored in its JSON form, so the array [1,2] becomes "[1,2]". A
        // null page leaves the field unset.
        if (dto.getPagina() != null) {
            if (dto.getPagina().isTextual()) {
                documento.setPagina(dto.getPagina().asText());
            } else {
                documento.setPagina(dto.getPagina().toString()); // fallback
            }
        }

        documento.setArchivoBase64(dto.getArchivoBase64());
        documento.setFechaRegistro(LocalDateTime.now());
        documento.setGrupo(grupo);

        // The coordinate is stored in its toString() form, and a null value leaves the field
        // unset.
        if (dto.getCoordenada() != null) {
            documento.setCoordenada(dto.getCoordenada().toString());
        }

        return documentoDAO.save(documento);
    }

    /**
     * Works like guardarDocumentosNoFirmantes but also saves one position per non-blank
     * coordinate. These positions carry no solicitud.
     */
    @Override
    public List<TDocumento> guardarDocumentosConCoordenadas(List<DocumentDTO> documentosDto, TFirmanteMultiple grupo) {
        List<TDocumento> documentosGuardados = new ArrayList<>();

        for (DocumentDTO dto : documentosDto) {
            TDocumento doc = crearDocumentoBase(dto, grupo);
            documentosGuardados.add(doc);

            List<String> paginas = dto.getPaginasComoLista();
            List<String> coordenadas = dto.getCoordenadasComoLista();

            // A document without coordinates is still saved and returned; only position creation
            // is skipped.
            if (coordenadas.isEmpty()) continue;

            for (int i = 0; i < coordenadas.size(); i++) {
                String coord = coordenadas.get(i);
                if (coord == null || coord.trim().isEmpty()) continue;

                // Coordinate i pairs with page i. With fewer pages, the first page is reused, and
                // with no pages the literal "last" is used. Example: pages ["1"] with coordinates
                // ["10,20","30,40"] puts both on page "1", and pages [] puts both on "last".
                String pagina = "last";
                if (paginas.size() > i) {
                    pagina = paginas.get(i);
                } else if (!paginas.isEmpty()) {
                    pagina = paginas.get(0);
                }

                // An entry without a comma splits into one part and is skipped rather than
                // rejected. Parts after the second are ignored, so "10,20,5" stores x "10" and y
                // "20" as trimmed strings.
                String[] parts = coord.split(",");
                if (parts.length >= 2) {
                    TFirmaUbicacion firma = new TFirmaUbicacion();
                    firma.setDocumento(doc);
                    firma.setPagina(pagina);
                    firma.setPosX(parts[0].trim());
                    firma.setPosY(parts[1].trim());
                    firma.setFechaCreacion(LocalDateTime.now());
                    firmaDAO.save(firma);
                }
            }
        }

        return documentosGuardados;
    }


    /**
     * Runs in one transaction, so when it is called through the Spring proxy, an
     * IllegalArgumentException rolls back positions already saved for earlier entries in the same
     * call. A null or empty coordenadas list returns an empty list without touching the database.
     */
    @Override
    @Transactional
    public List<TFirmaUbicacion> asignarCoordenadasASolicitud(
            TSolicitud solicitud,
            List<TDocumento> documentos,
            List<CoordenadaDTO> coordenadas
    ) {
        List<TFirmaUbicacion> firmasGuardadas = new ArrayList<>();

        if (coordenadas == null || coordenadas.isEmpty()) return firmasGuardadas;

        for (CoordenadaDTO c : coordenadas) {
            // Searches the documents linearly by code, and the first match wins if codes repeat.
            // An entry whose code matches no document is logged and skipped, not treated as an
            // error.
            TDocumento doc = documentos.stream()
                    .filter(d -> d.getCodigoDocumento().equals(c.getCodigoDocumento()))
                    .findFirst()
                    .orElse(null);

            if (doc == null) {
                log.warn("Documento no encontrado para código: {}", c.getCodigoDocumento());
                continue;
            }

            List<String> paginas = extraerLista(c.getPagina());
            List<String> coordLista = extraerLista(c.getCoordenada());

            // Validación local: formato de cada coordenada
            for (String coord : coordLista) {
                // Checks every coordinate of the entry before any of its positions are saved, so a
                // value like "1020" aborts the call before this document gets a partial set of
                // positions.
                if (!coord.contains(",")) {
                    throw new IllegalArgumentException("Coordenada inválida: " + coord);
                }
            }

            // Equal counts pair by index. One page with several coordinates puts each coordinate
            // on that page, and one coordinate with several pages repeats it on each page. Any
            // other mix throws, for example 2 pages with 3 coordinates, or a coordinate with no
            // page. Zero pages with zero coordinates creates nothing.
            if (paginas.size() == coordLista.size()) {
                for (int i = 0; i < paginas.size(); i++) {
                    crearFirma(firmasGuardadas, solicitud, doc, paginas.get(i), coordLista.get(i));
                }
            } else if (paginas.size() == 1 && coordLista.size() > 1) {
                for (String coord : coordLista) {
                    crearFirma(firmasGuardadas, solicitud, doc, paginas.get(0), coord);
                }
            } else if (coordLista.size() == 1 && paginas.size() > 1) {
                for (String pag : paginas) {
                    crearFirma(firmasGuardadas, solicitud, doc, pag, coordLista.get(0));
                }
            } else {
                throw new IllegalArgumentException("Cantidad de páginas y coordenadas incompatible para documento " + c.getCodigoDocumento());
            }
        }

        return firmasGuardadas;
    }

    /**
     * Null gives an empty list, an array gives each element's asText in order, and any other node
     * gives a one-element list. For example, ["1","2"] becomes [1, 2] and "last" becomes [last].
     */
    private List<String> extraerLista(JsonNode node) {
        List<String> list = new ArrayList<>();
        if (node == null) return list;

        if (node.isArray()) {
            node.forEach(n -> list.add(n.asText()));
        } else {
            return List.of(node.asText());
        }

        return list;
    }

    /**
     * Requires coord to contain a comma, which asignarCoordenadasASolicitud checks beforehand; the
     * first two comma-separated parts, trimmed, become x and y. saveAndFlush writes the insert
     * immediately, so database errors surface here instead of at commit. The saved entity is
     * appended to the caller's list.
     */
    private void crearFirma(
            List<TFirmaUbicacion> lista,
            TSolicitud solicitud,
            TDocumento doc,
            String pagina,
            String coord
    ) {
        String[] xy = coord.split(",");
        String posX = xy[0].trim();
        String posY = xy[1].trim();

        TFirmaUbicacion firma = new TFirmaUbicacion();
        firma.setSolicitud(solicitud);
        firma.setDocumento(doc);
        firma.setPagina(pagina);
        firma.setPosX(posX);
        firma.setPosY(posY);
        firma.setFechaCreacion(LocalDateTime.now());

        TFirmaUbicacion guardado = firmaDAO.saveAndFlush(firma);
        lista.add(guardado);
    }


}
