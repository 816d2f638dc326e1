/*
 * Base class for the integration tests: it boots the full Spring application with MockMvc, makes
 * sure StandIns has something answering on port 8090, and gives subclasses helpers to send
 * authenticated requests and read the results. Every request sent through call carries a bearer
 * token that token() gets once from /v1/token with HTTP Basic and then caches on the instance.
 * Subclasses build form fields with biometria and firmante, send them with form, parse the answer
 * with json, and follow the stored rows through referenceOf and groupOf.
 */
package com.jalmenex.firma_s;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The whole service against the local PostgreSQL and the stand-ins; tokens come from /v1/token.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    static {
        // Runs when the class is initialized, before any test instance or request exists, so port
        // 8090 answers before the application calls out. StandIns.start returns at once on later
        // calls.
        StandIns.start();
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Cached access token, null until token() first runs. It lives on the test instance, so with
     * JUnit's default per-method lifecycle each test method fetches its own token, while a
     * PER_CLASS subclass fetches it once.
     */
    private String token;

    protected String token() throws Exception {
        if (token == null) {
            // The response status is not checked here. A failed login shows up as a null from
            // get("access_token") and a NullPointerException on the next line.
            String body = mvc.perform(post("/v1/token").with(httpBasic("firma", "firma123")))
                    .andReturn().getResponse().getContentAsString();
            token = objectMapper.readTree(body).get("access_token").asText();
        }
        return token;
    }

    protected ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
        // token() is called here, so the first call on an instance also performs the /v1/token
        // request before the real one.
        return mvc.perform(request.header("Authorization", "Bearer " + token()));
    }

    protected JsonNode json(ResultActions result) throws Exception {
        // Parses the body whatever the status, so the same helper reads both 200 answers and 400
        // error bodies.
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString());
    }

    protected MockHttpServletRequestBuilder form(String url, Map<String, String> fields) {
        // multipart() builds a multipart POST. Each map entry is added as a request parameter in
        // the map's iteration order.
        MockHttpServletRequestBuilder builder = multipart(url);
        fields.forEach(builder::param);
        return builder;
    }

    /** The fields of a biometric request of one signer. */
    protected Map<String, String> biometria(String dni, String callback) {
        // The LinkedHashMap keeps insertion order and is mutable, so callers can put, override or
        // remove fields such as ciudad, documentos or motivo before sending.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("codigoCliente", "CLI-TEST");
        fields.put("identificacion", dni);
        fields.put("codigoDactilar", "V1234V1234");
        fields.put("nombres", "Ana");
        fields.put("apellido_paterno", "Prueba");
        fields.put("apellido_materno", "Lopez");
        fields.put("email", "ana@prueba.ec");
        fields.put("celular", "0999000111");
        fields.put("domicilio", "Av. Amazonas");
        fields.put("ciudad", "Quito");
        fields.put("callback", callback);
        fields.put("motivo", "Contrato");
        fields.put("origen", "WEB");
        fields.put("canal", "APP");
        fields.put("tiempoValidoLink", "60");
        return fields;
    }

    /** One signer of a multi-signer request, with its signature places on one document. */
    protected Map<String, Object> firmante(String dni, String documento, Object pagina, Object coordenada) {
        // Starts from the biometria fields with an empty callback and keeps only the ten signer
        // fields listed. This drops callback, motivo, origen, canal and tiempoValidoLink, which
        // belong to the whole request.
        Map<String, Object> firmante = new LinkedHashMap<>(biometria(dni, ""));
        firmante.keySet().retainAll(List.of("codigoCliente", "codigoDactilar", "celular", "ciudad",
                "nombres", "apellido_paterno", "apellido_materno", "domicilio", "email", "identificacion"));
        // pagina and coordenada are Object so a test can pass either one string or a List. Jackson
        // then writes them as a JSON string or a JSON array, which lets tests send both shapes.
        Map<String, Object> coordenadas = new LinkedHashMap<>();
        coordenadas.put("codigoDocumento", documento);
        coordenadas.put("pagina", pagina);
        coordenadas.put("coordenada", coordenada);
        firmante.put("coordenadas", List.of(coordenadas));
        return firmante;
    }

    /** The request's reference, found through the provider code the answer carries. */
    protected String referenceOf(String providerCode) {
        // queryForObject needs exactly one row. A code with no stored answer raises
        // EmptyResultDataAccessException, and several matches raise
        // IncorrectResultSizeDataAccessException.
        return jdbc.queryForObject("select s.reference_transaction from pruebas.t_solicitud s"
                + " join pruebas.t_solicitud_response r on r.id_solicitud = s.id where r.codigo = ?", String.class,
                providerCode);
    }

    protected String groupOf(String referenceTransaction) {
        // Follows the request's firmante_multiple_id to its group code. The same one-row rule as
        // referenceOf applies, and a request with no group matches no row.
        return jdbc.queryForObject("select g.codigo_grupo from pruebas.t_solicitud s join pruebas.t_firmante_multiple g"
                + " on g.id = s.firmante_multiple_id where s.reference_transaction = ?", String.class,
                referenceTransaction);
    }
}
