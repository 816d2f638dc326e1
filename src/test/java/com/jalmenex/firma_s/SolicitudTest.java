/*
 * Tests how the request endpoints store signature requests and how DocumentoCoreService turns
 * pages and coordinates into signature places. The endpoint tests send form requests and then read
 * the pruebas tables, through SQL or SolicitudDAO. They check that personal fields are stored
 * encrypted, that groups and places are kept, and that the answer matches the stored row. The
 * validation test pins the exact 400 messages. The last two tests call the services directly,
 * creating a group with FirmanteMultipleService first.
 */
package com.jalmenex.firma_s;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.CoordenadaDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.service.DocumentoCoreService;
import com.jalmenex.firma_s.logic.biometria.service.FirmanteMultipleService;

import ec.tws2.crypto.run.CryptoMain;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SolicitudTest extends IntegrationTest {

    @Autowired
    private CryptoMain crypto;

    @Autowired
    private DocumentoCoreService core;

    @Autowired
    private FirmanteMultipleService grupos;

    @Autowired
    private SolicitudDAO solicitudDAO;

    /**
     * Shared factory for the page and coordinate JSON nodes handed to the DTOs.
     */
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    @Test
    void solicitudFirmaStoresEncryptedRequestAndAnswersProviderLink() throws Exception {
        String dni = Fixtures.dni();
        JsonNode answer = json(call(form("/solicitud-firma", Map.of("codigoDactilar", "V1234V1234",
                "telefono", "0999000111", "ciudad", "Quito", "direccion", "Av. 1", "email", "a@b.ec",
                "tiempoValidoLink", "30", "identificacion", dni, "callbackUrl", "http://localhost/cb")))
                .andExpect(status().isOk()));
        // The answer's codigo is the provider code that joins t_solicitud_response back to the
        // request row.
        String codigo = answer.at("/data/codigo").asText();
        Map<String, Object> row = jdbc.queryForMap("select s.finger_code, s.identification_number, s.city,"
                + " s.validation_link_life_time, r.url from pruebas.t_solicitud s join pruebas.t_solicitud_response r"
                + " on r.id_solicitud = s.id where r.codigo = ?", codigo);
        // The stored identification equals a new encryption of the dni and differs from the plain
        // value.
        assertThat(row.get("identification_number")).isEqualTo(crypto.encriptar(dni)).isNotEqualTo(dni);
        assertThat(crypto.decrypt((String) row.get("finger_code"))).isEqualTo("V1234V1234");
        assertThat(crypto.decrypt((String) row.get("city"))).isEqualTo("Quito");
        // The link life time arrives as the text 30 and is stored as the number 30.
        assertThat(row.get("validation_link_life_time")).isEqualTo(30);
        assertThat(row.get("url")).isEqualTo(answer.at("/data/url").asText());
    }

    @Test
    void solicitudBiometriaStoresTheRequestEncrypted() throws Exception {
        String dni = Fixtures.dni();
        JsonNode answer = json(call(form("/solicitud-biometria", biometria(dni, "http://localhost/cb"))).andExpect(status().isOk()));
        String reference = referenceOf(answer.at("/data/codigo").asText());
        TSolicitud stored = solicitudDAO.findByReferenceTransaction(reference);
        assertThat(stored.getIdentificationNumber()).isEqualTo(crypto.encriptar(dni));
        // nombresCompletos holds nombres and both surnames joined by spaces, stored encrypted.
        assertThat(crypto.decrypt(stored.getNombresCompletos())).isEqualTo("Ana Prueba Lopez");
        assertThat(crypto.decrypt(stored.getCallbackUrl())).isEqualTo("http://localhost/cb");
        assertThat(stored.getCodigoCliente()).isEqualTo("CLI-TEST");
        // The answer echoes the identification in plain text.
        assertThat(answer.at("/data/identificacion").asText()).isEqualTo(dni);
    }

    @Test
    void biometriaFirmaStoresTheDocumentsWithTheirPlaces() throws Exception {
        String dni = Fixtures.dni();
        Map<String, String> fields = biometria(dni, "http://localhost/cb");
        // A two-page PDF whose pages 1 and last are paired in order with two coordinates.
        fields.put("documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("BF-" + dni,
                Fixtures.pdfBase64(2), List.of("1", "last"), List.of("100,100", "300,200")))));
        JsonNode answer = json(call(form("/v2/solicitud/biometria_firma", fields)).andExpect(status().isOk()));
        String group = groupOf(referenceOf(answer.at("/data/codigo").asText()));
        List<Map<String, Object>> places = jdbc.queryForList("select u.pagina, u.posx, u.posy from pruebas.t_documento d"
                + " join pruebas.t_firmante_multiple g on g.id = d.grupo_id join pruebas.t_firma_ubicacion u"
                + " on u.documento_id = d.id where g.codigo_grupo = ? order by u.id", group);
        // Places are read in id order, so they keep the order in which pages and coordinates were
        // sent.
        assertThat(places).extracting(p -> p.get("pagina") + "@" + p.get("posx") + "," + p.get("posy"))
                .containsExactly("1@100,100", "last@300,200");
    }

    @Test
    void multiplesFirmantesGivesOneLinkPerSignerInOneGroup() throws Exception {
        String a = Fixtures.dni();
        String b = Fixtures.dni();
        // Signer a sends one page and a one-element coordinate list. Signer b sends two pages and
        // one coordinate, which must yield one place per page.
        String firmantes = objectMapper.writeValueAsString(List.of(firmante(a, "MF-" + a, "1", List.of("50,50")),
                firmante(b, "MF-" + a, List.of("1", "last"), "50,150")));
        JsonNode answer = json(call(form("/solicitud-multiples-firmantes", Map.of("firmantes", firmantes,
                "tiempoValidoLink", "30", "callbackUrl", "http://localhost/cb", "motivo", "Contrato",
                "documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("MF-" + a,
                        Fixtures.pdfBase64(1), "1", null)))))).andExpect(status().isOk()));
        // One answer per signer, in the order of firmantes.
        assertThat(answer.get("data")).extracting(n -> n.get("identificacion").asText()).containsExactly(a, b);
        String first = referenceOf(answer.at("/data/0/codigo").asText());
        String second = referenceOf(answer.at("/data/1/codigo").asText());
        assertThat(groupOf(first)).isEqualTo(groupOf(second));
        assertThat(jdbc.queryForObject("select cantidad_firmantes from pruebas.t_firmante_multiple where codigo_grupo = ?",
                String.class, groupOf(first))).isEqualTo("2");
        // Signer b's request holds two places: 50,150 on page 1 and 50,150 on last.
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_firma_ubicacion u join pruebas.t_solicitud s"
                + " on s.id = u.solicitud_id where s.reference_transaction = ?", Integer.class, second)).isEqualTo(2);
    }

    @Test
    void getInformacion4FirmaAnswersTheCertificateOfTodaysRequest() throws Exception {
        String dni = Fixtures.dni();
        JsonNode answer = json(call(form("/v2/solicitud/biometria", biometria(dni, "http://127.0.0.1:9/cb"))));
        String reference = referenceOf(answer.at("/data/codigo").asText());
        Fixtures.Signer signer = Fixtures.signer(dni, "ANA PRUEBA");
        // The callback is sent through mvc directly, without the bearer header that call adds. It
        // reports SUCCESS with the fixture signer's certificate for this reference.
        mvc.perform(post("/callback/v1/callback-biometria").contentType("application/json")
                .content(objectMapper.writeValueAsString(Fixtures.callback(reference, "SUCCESS", signer))))
                .andExpect(status().isOk());
        // Looking up by dni then answers that reference, the certificate as sent, and the password
        // encrypted by crypto.
        call(post("/proceso/getInformacion4firma").contentType("application/x-www-form-urlencoded").param("dni", dni))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.referenceTransaction").value(reference))
                .andExpect(jsonPath("$.data.certificate").value(signer.p12Base64()))
                .andExpect(jsonPath("$.data.password").value(crypto.encriptar(Fixtures.PASSWORD)));
    }

    @Test
    void missingFieldsAnswer400WithTheValidationMessage() throws Exception {
        // The blank telefono and email are both named in one message, in this order.
        call(form("/solicitud-firma", Map.of("codigoDactilar", "V1", "telefono", "", "ciudad", "Quito",
                "direccion", "Av", "email", "", "tiempoValidoLink", "30", "identificacion", "1")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Faltan los siguientes parametros: El numero de contacto"
                        + " es obligatorio, El correo electrónico es un campo obligatorio"));
        // A blank reference and an empty document list are reported together.
        call(form("/v2/solicitud/register-sign", Map.of("referenceTransaction", "", "documentos", "[]")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Faltan los siguientes parametros: referenceTransaction"
                        + " es un campo obligatorio, Debe enviar al menos un documento en 'documentos'"));
        // callback is blank and motivo is removed, so both are named in the message.
        Map<String, String> fields = biometria(Fixtures.dni(), "");
        fields.remove("motivo");
        call(form("/solicitud-biometria", fields)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Faltan los siguientes parámetros: callback, motivo"));
        // On biometria_firma, the blank documentos is listed before callback and motivo.
        fields.put("documentos", "");
        call(form("/v2/solicitud/biometria_firma", fields)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Faltan los siguientes parámetros: documentos, callback, motivo"));
        // Invalid documentos JSON and an empty firmantes list are both reported, each sentence
        // ending in a period and a space.
        call(form("/solicitud-multiples-firmantes", Map.of("firmantes", "[]", "tiempoValidoLink", "30",
                "documentos", "no-json", "motivo", "x")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Errores de validación: El formato del campo 'documentos'"
                        + " no es un JSON válido. Debe enviar al menos un firmante en 'firmantes'. "));
        // Only the status field of the JSON body is checked here, not the HTTP status.
        assertThat(json(call(form("/v2/solicitud/biometria", Map.of("codigoCliente", "C")))).at("/status").asInt())
                .isEqualTo(400);
    }

    @Test
    void documentPlacesFollowPagesAndCoordinates() {
        // A one-signer group created directly gives the documents a group to belong to.
        TFirmanteMultiple grupo = grupos.crearFirmanteMultiple("G-" + Fixtures.dni(), "1");
        DocumentDTO sinPagina = new DocumentDTO();
        sinPagina.setCodigoDocumento("C-" + grupo.getCodigoGrupo());
        // With no pagina, both valid coordinates go to page last, and sin-coma is skipped rather
        // than rejected.
        sinPagina.setCoordenada(NODES.arrayNode().add("10,20").add("sin-coma").add("30,40"));
        DocumentDTO unaPagina = new DocumentDTO();
        // One page with two coordinates puts every coordinate on page 2.
        unaPagina.setPagina(NODES.arrayNode().add("2"));
        unaPagina.setCoordenada(NODES.arrayNode().add("1,2").add("3,4"));
        List<TDocumento> docs = core.guardarDocumentosConCoordenadas(List.of(sinPagina, unaPagina), grupo);
        assertThat(lugares(docs.get(0))).containsExactly("last@10,20", "last@30,40");
        assertThat(lugares(docs.get(1))).containsExactly("2@1,2", "2@3,4");
        // unaPagina has no codigoDocumento, so the service gives it a generated code beginning
        // with ca.
        assertThat(docs.get(1).getCodigoDocumento()).startsWith("ca");
    }

    @Test
    void signerPlacesAcceptThreeShapesAndRejectTheRest() {
        TFirmanteMultiple grupo = grupos.crearFirmanteMultiple("G-" + Fixtures.dni(), "1");
        // An empty DocumentDTO still yields a base document in the group. An empty TSolicitud is
        // saved so the places have a request to point to.
        TDocumento doc = core.crearDocumentoBase(new DocumentDTO(), grupo);
        TSolicitud solicitud = solicitudDAO.save(new TSolicitud());
        // Three shapes are accepted. A page list and a coordinate list of equal length are paired
        // by index. One page takes every coordinate in the list. One coordinate is repeated on
        // each page of the list.
        assertThat(core.asignarCoordenadasASolicitud(solicitud, List.of(doc), List.of(
                coordenada(doc, NODES.arrayNode().add("1").add("2"), NODES.arrayNode().add("1,1").add("2,2")),
                coordenada(doc, NODES.textNode("3"), NODES.arrayNode().add("3,3").add("4,4")),
                coordenada(doc, NODES.arrayNode().add("5").add("6"), NODES.textNode("5,5")))))
                .extracting(u -> u.getPagina() + "@" + u.getPosX() + "," + u.getPosY())
                .containsExactly("1@1,1", "2@2,2", "3@3,3", "3@4,4", "5@5,5", "6@5,5");
        // Two pages with three coordinates cannot be paired, and the exception message contains
        // incompatible.
        assertThatThrownBy(() -> core.asignarCoordenadasASolicitud(solicitud, List.of(doc), List.of(coordenada(doc,
                NODES.arrayNode().add("1").add("2"), NODES.arrayNode().add("1,1").add("2,2").add("3,3")))))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("incompatible");
        // Unlike guardarDocumentosConCoordenadas, this method rejects a coordinate without a comma
        // instead of skipping it.
        assertThatThrownBy(() -> core.asignarCoordenadasASolicitud(solicitud, List.of(doc),
                List.of(coordenada(doc, NODES.textNode("1"), NODES.textNode("sin-coma")))))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Coordenada inválida: sin-coma");
    }

    /**
     * Builds a place request tied to the given document through its code.
     */
    private CoordenadaDTO coordenada(TDocumento doc, JsonNode pagina, JsonNode coordenada) {
        CoordenadaDTO dto = new CoordenadaDTO();
        dto.setCodigoDocumento(doc.getCodigoDocumento());
        dto.setPagina(pagina);
        dto.setCoordenada(coordenada);
        return dto;
    }

    private List<String> lugares(TDocumento doc) {
        // PostgreSQL's || joins page and coordinates into text such as 2@1,2. Ordering by id keeps
        // the order of insertion.
        return jdbc.queryForList("select pagina || '@' || posx || ',' || posy from pruebas.t_firma_ubicacion"
                + " where documento_id = ? order by id", String.class, doc.getId());
    }
}
