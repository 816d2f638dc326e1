/*
 * Exercises the document, dashboard and user query endpoints against data the class creates once
 * in storeRequests. That data is one signer with an unsigned document U-dni and a signed document
 * S-dni, plus a two-signer group sharing document M-dni. Dashboard counts are read before that
 * setup and compared afterwards, so only the increase caused by this class is checked. Queries go
 * out as url-encoded form posts through page and formPost. Stored values are checked by encrypting
 * or decrypting with crypto.
 */
package com.jalmenex.firma_s;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import ec.tws2.crypto.run.CryptoMain;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * One instance serves every test. Fields set by storeRequests stay visible to the tests, and the
 * inherited cached token is fetched only once for the class.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class QueriesTest extends IntegrationTest {

    @Autowired
    private CryptoMain crypto;

    /**
     * Every document code and the city are built from this value, so filters by cedula or ciudad
     * pick out this class's rows.
     */
    private final String dni = Fixtures.dni();
    private final String ciudad = "Ciudad-" + dni;
    private final String pdf = Fixtures.pdfBase64(1);
    private String grupoMultiple;
    private String grupoFirmado;
    /**
     * Dashboard counts read before any request of this class: month signed, month unsigned, day
     * signed and day unsigned, in that order.
     */
    private List<Long> antes;

    /** One signer with an unsigned and a signed document, and a group of two signers. */
    @BeforeAll
    void storeRequests() throws Exception {
        antes = conteosDeHoy();
        Map<String, String> fields = biometria(dni, "http://127.0.0.1:9/cb");
        // A city built from the dni lets the ciudad filter test expect a count of one.
        fields.put("ciudad", ciudad);
        // Stores document U-dni, page 1 at 10,10, with the request. This document is never signed.
        fields.put("documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("U-" + dni, pdf, "1",
                List.of("10,10")))));
        call(form("/v2/solicitud/biometria_firma", fields)).andExpect(status().isOk());

        // The same fields without documentos make a plain biometria request. Its reference is what
        // the firma call below signs under, and its group becomes grupoFirmado.
        fields.remove("documentos");
        String firmada = referenceOf(json(call(form("/v2/solicitud/biometria", fields))).at("/data/codigo").asText());
        grupoFirmado = groupOf(firmada);
        Fixtures.Signer signer = Fixtures.signer(dni, "ANA PRUEBA");
        // Signs document S-dni under that reference with the fixture certificate. The password is
        // sent already encrypted with crypto.encriptar.
        call(form("/v1/solicitud/firma", Map.of("identification", dni, "referenceTransaction", firmada,
                "certificate", signer.p12Base64(), "password", crypto.encriptar(Fixtures.PASSWORD), "documentos",
                objectMapper.writeValueAsString(List.of(Fixtures.document("S-" + dni, pdf, "1", List.of("10,10")))))))
                .andExpect(status().isOk());

        // Two signers, each with its own Fixtures.dni() value, both place a signature on M-dni
        // page 1 at 5,5. The group document itself is sent without coordinates.
        List<Map<String, Object>> firmantes = List.of(firmante(Fixtures.dni(), "M-" + dni, "1", "5,5"),
                firmante(Fixtures.dni(), "M-" + dni, "1", "5,5"));
        JsonNode multiple = json(call(form("/solicitud-multiples-firmantes", Map.of("firmantes",
                objectMapper.writeValueAsString(firmantes), "tiempoValidoLink", "30", "motivo", "Contrato",
                "documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("M-" + dni, pdf, "1", null)))))));
        // All answered codes lead to the same group, so the first one is enough to find it.
        grupoMultiple = groupOf(referenceOf(multiple.at("/data/0/codigo").asText()));
    }

    /**
     * params come as name, value pairs: ("cedula", dni, "firmado", "true") gives two fields. An
     * odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException. The method asserts a 200
     * status and returns only the data node.
     */
    private JsonNode page(String url, String... params) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            fields.put(params[i], params[i + 1]);
        }
        return json(call(formPost(url, fields)).andExpect(status().isOk())).get("data");
    }

    @Test
    void filterAppliesEachFilterAndAnswersEveryField() throws Exception {
        JsonNode results = page("/doc/filter", "cedula", dni).get("results");
        // The order of the results is not fixed, so the unsigned entry is picked by its code
        // prefix.
        assertThat(results).extracting(r -> r.get("codigoDocumento").asText()).containsExactlyInAnyOrder("U-" + dni, "S-" + dni);
        JsonNode unsigned = results.get(0).get("codigoDocumento").asText().startsWith("U") ? results.get(0) : results.get(1);
        assertThat(unsigned.get("id").asLong()).isPositive();
        assertThat(unsigned.get("nombre").asText()).isEqualTo("U-" + dni + ".pdf");
        // Compared with a new encryption of the dni, so this expects encriptar to give the same
        // text for the same input. nombresCompletos and city, by contrast, are decrypted from the
        // answer.
        assertThat(unsigned.get("identificationNumber").asText()).isEqualTo(crypto.encriptar(dni));
        assertThat(crypto.decrypt(unsigned.get("nombresCompletos").asText())).isEqualTo("Ana Prueba Lopez");
        assertThat(crypto.decrypt(unsigned.get("city").asText())).isEqualTo(ciudad);
        assertThat(unsigned.get("firmado").asBoolean()).isFalse();

        assertThat(page("/doc/filter", "cedula", dni, "firmado", "true").at("/results/0/codigoDocumento").asText())
                .isEqualTo("S-" + dni);
        // Both U-dni and S-dni carry this city. firmado=false leaves just one of them.
        assertThat(page("/doc/filter", "ciudad", ciudad, "firmado", "false").at("/totalElements").asInt()).isEqualTo(1);
        String today = LocalDate.now().toString();
        // A range from today to tomorrow holds both documents, signed or not. A range starting
        // tomorrow holds none. An end of today also holds none, so the end date excludes documents
        // made on that day.
        assertThat(page("/doc/filter", "cedula", dni, "fechaFirmadoInicio", today, "fechaFirmadoFin",
                LocalDate.now().plusDays(1).toString()).at("/totalElements").asInt()).isEqualTo(2);
        assertThat(page("/doc/filter", "cedula", dni, "fechaFirmadoInicio", LocalDate.now().plusDays(1).toString())
                .at("/totalElements").asInt()).isZero();
        assertThat(page("/doc/filter", "cedula", dni, "fechaFirmadoFin", today).at("/totalElements").asInt()).isZero();
        // With size=1, the two matching documents span two pages of one result each.
        JsonNode paged = page("/doc/filter?page=0&size=1", "cedula", dni);
        assertThat(paged.get("totalPages").asInt()).isEqualTo(2);
        assertThat(paged.get("results")).hasSize(1);
        // With no filter at all, every document is listed, including at least the three made here.
        assertThat(page("/doc/filter").get("totalElements").asInt()).isGreaterThanOrEqualTo(3);
        // A date that does not parse must answer 400.
        call(post("/doc/filter").contentType("application/x-www-form-urlencoded").param("fechaFirmadoInicio", "ayer"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void getPdfByCodeAnswersTheOriginalAndTheSignedFile() throws Exception {
        // The id is read from the table because getPdfByCode needs both the id and the code.
        long unsigned = jdbc.queryForObject("select id from pruebas.t_documento where codigo_documento = ?", Long.class, "U-" + dni);
        JsonNode original = page("/doc/getPdfByCode", "idDocumento", String.valueOf(unsigned), "codigo", "U-" + dni);
        // The unsigned file comes back in archivoBase64 as exactly the uploaded Base64 text. The
        // signed file is read from archivoBase64signed instead.
        assertThat(original.get("archivoBase64").asText()).isEqualTo(pdf);
        assertThat(original.get("nombre").asText()).isEqualTo("U-" + dni + ".pdf");
        assertThat(original.get("firmado").asBoolean()).isFalse();
        long signed = jdbc.queryForObject("select id from pruebas.t_documento where codigo_documento = ?", Long.class, "S-" + dni);
        JsonNode firmado = page("/doc/getPdfByCode", "idDocumento", String.valueOf(signed), "codigo", "S-" + dni);
        assertThat(firmado.get("archivoBase64signed").asText()).startsWith("JVBERi");
        assertThat(firmado.get("firmado").asBoolean()).isTrue();
        assertThat(firmado.get("id").asLong()).isEqualTo(signed);
        assertThat(firmado.get("codigoDocumento").asText()).isEqualTo("S-" + dni);
    }

    @Test
    void multipleDocumentsListsTheGroupsOfSeveralSigners() throws Exception {
        // size=1000 puts every group of today's range on one page, so the loop can look for
        // grupoMultiple.
        JsonNode results = page("/doc/multiple-documents?size=1000", "fechaFirmadoInicio", LocalDate.now().toString(),
                "fechaFirmadoFin", LocalDate.now().plusDays(1).toString()).get("results");
        JsonNode grupo = null;
        for (JsonNode r : results) {
            // No listed group may have a signer count of one.
            assertThat(r.get("cantidadFirmantes").asText()).isNotEqualTo("1");
            // Keeps the last row whose code matches grupoMultiple. grupo stays null if none
            // matches.
            grupo = r.get("codigoGrupo").asText().equals(grupoMultiple) ? r : grupo;
        }
        assertThat(grupo).isNotNull();
        // The signer count is answered as text.
        assertThat(grupo.get("cantidadFirmantes").asText()).isEqualTo("2");
        assertThat(grupo.get("id").asLong()).isPositive();
        assertThat(grupo.get("fechaCreacion").asText()).startsWith(LocalDate.now().toString());
    }

    @Test
    void firmantesAnswersEverySignerOfTheGroup() throws Exception {
        JsonNode firmantes = page("/doc/firmantes", "codigoGrupo", grupoMultiple);
        assertThat(firmantes).hasSize(2);
        for (JsonNode firmante : firmantes) {
            // Each listed field must be present and non-blank. A missing field makes get return
            // null, and the lambda then fails with an exception.
            assertThat(List.of("id", "nombresCompletos", "identificationNumber", "cellphoneNumber", "address",
                    "referenceTransaction")).allSatisfy(field -> assertThat(firmante.get(field).asText()).isNotBlank());
            // The phone number is answered encrypted and decrypts to the celular set by biometria.
            assertThat(crypto.decrypt(firmante.get("cellphoneNumber").asText())).isEqualTo("0999000111");
        }
    }

    @Test
    void findAllDocumentsAnswersTheGroupsDocuments() throws Exception {
        // The group has one document, so the first entry is M-dni, which no one has signed yet.
        JsonNode pendiente = page("/doc/find-all-documents", "codigoGrupo", grupoMultiple).get(0);
        assertThat(pendiente.get("codigoGrupo").asText()).isEqualTo(grupoMultiple);
        assertThat(pendiente.get("codigoDocumento").asText()).isEqualTo("M-" + dni);
        assertThat(pendiente.get("nombre").asText()).isEqualTo("M-" + dni + ".pdf");
        assertThat(pendiente.get("id").asLong()).isPositive();
        assertThat(pendiente.get("fechaRegistro").asText()).startsWith(LocalDate.now().toString());
        assertThat(pendiente.get("firmado").asBoolean()).isFalse();
        // grupoFirmado is the group of the plain biometria request, whose document S-dni was
        // signed during setup.
        JsonNode firmado = page("/doc/find-all-documents", "codigoGrupo", grupoFirmado).get(0);
        assertThat(firmado.get("fechaFirmado").asText()).startsWith(LocalDate.now().toString());
        assertThat(firmado.get("firmado").asBoolean()).isTrue();
    }

    /** The dashboard's signed and unsigned counts of this month, then of today. */
    private List<Long> conteosDeHoy() throws Exception {
        LocalDate today = LocalDate.now();
        // If no month matches, MissingNode stays, and path(...).asLong() on it gives 0, so a
        // missing period counts as zero.
        JsonNode mes = MissingNode.getInstance();
        for (JsonNode m : json(call(post("/dashboard/v1/mensual").param("year", String.valueOf(today.getYear()))))) {
            // Keeps the month whose periodo starts with the first day of this month in ISO form.
            mes = m.get("periodo").asText().startsWith(today.withDayOfMonth(1).toString()) ? m : mes;
        }
        JsonNode diaria = json(call(post("/dashboard/v1/diaria").param("year", String.valueOf(today.getYear()))
                .param("month", String.valueOf(today.getMonthValue()))));
        // Every daily entry must fall in the requested month. The first eight characters of an ISO
        // date are the year, the month and the dash after them.
        assertThat(diaria).allSatisfy(d -> assertThat(d.get("periodo").asText()).startsWith(today.toString().substring(0, 8)));
        JsonNode dia = MissingNode.getInstance();
        for (JsonNode d : diaria) {
            // Daily periods are compared in full, as today's ISO date followed by T00:00:00.
            dia = d.get("periodo").asText().equals(today + "T00:00:00") ? d : dia;
        }
        return List.of(mes.path("firmados").asLong(), mes.path("noFirmados").asLong(), dia.path("firmados").asLong(),
                dia.path("noFirmados").asLong());
    }

    @Test
    void dashboardCountsThisClassDocumentsPerMonthAndDay() throws Exception {
        // Setup added one signed document, S-dni, and two unsigned ones, U-dni and M-dni. So this
        // month and today each gain 1 signed and 2 unsigned.
        assertThat(conteosDeHoy()).containsExactly(antes.get(0) + 1, antes.get(1) + 2, antes.get(2) + 1,
                antes.get(3) + 2);
    }

    @Test
    void userIsStoredEncryptedAndFoundDecrypted() throws Exception {
        String identificacion = Fixtures.dni();
        String username = "user" + identificacion;
        // A mutable copy of ten fields, with a username built from the identification so that
        // lookups by either one find this user.
        Map<String, String> user = new LinkedHashMap<>(Map.of("username", username, "identificacion", identificacion,
                "nombres", "Ana", "apellido_paterno", "Prueba", "apellido_materno", "Lopez", "email", "ana@prueba.ec",
                "direccion", "Av. 1", "telefono", "0999", "ciudad", "Quito", "codigoDactilar", "V123"));
        call(formPost("/user/saveUser", user)).andExpect(status().isOk());
        // The row is found by the encrypted identification, and its nombres column holds the
        // encrypted name.
        assertThat(jdbc.queryForObject("select nombres from pruebas.t_usuario where identificacion = ?", String.class,
                crypto.encriptar(identificacion))).isEqualTo(crypto.encriptar("Ana"));
        // Both lookups, one by identification and one by username, must answer the same user in
        // plain text.
        for (JsonNode found : List.of(
                json(call(formPost("/user/getByIdentification", Map.of("identificacion", identificacion)))).get("data"),
                json(call(formPost("/user/getIdentificationByUsername", Map.of("username", username)))).get("data"))) {
            assertThat(found.get("username").asText()).isEqualTo(username);
            assertThat(found.get("identificacion").asText()).isEqualTo(identificacion);
            assertThat(found.get("apellidoPaterno").asText()).isEqualTo("Prueba");
            assertThat(found.get("codigoDactilar").asText()).isEqualTo("V123");
        }
    }

    @Test
    void userErrorsAnswer400() throws Exception {
        String identificacion = Fixtures.dni();
        Map<String, String> user = new LinkedHashMap<>(Map.of("username", "u" + identificacion, "identificacion",
                identificacion, "nombres", "Ana", "apellido_paterno", "Prueba", "apellido_materno", "Lopez", "email",
                "a@b.ec", "direccion", "Av. 1", "telefono", "0999", "ciudad", "Quito", "codigoDactilar", "V123"));
        call(formPost("/user/saveUser", user)).andExpect(status().isOk());
        // Saving the same identification a second time is refused with this message.
        call(formPost("/user/saveUser", user)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Ya existe un usuario con esta identificación"));
        user.put("telefono", "");
        // The identification already exists, yet the answer names the blank telefono. So field
        // validation runs before the duplicate check.
        call(formPost("/user/saveUser", user)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("El telefono es obligatorio para todos los firmantes. "));
        // An unknown identification or username answers 400 rather than an empty result.
        call(formPost("/user/getByIdentification", Map.of("identificacion", "no-existe")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("No existe un registro con esta identificación"));
        call(formPost("/user/getIdentificationByUsername", Map.of("username", "no-existe")))
                .andExpect(status().isBadRequest());
    }

    private MockHttpServletRequestBuilder formPost(String url, Map<String, String> fields) {
        // Unlike the inherited form, which sends multipart, these endpoints receive url-encoded
        // fields.
        MockHttpServletRequestBuilder request = post(url).contentType("application/x-www-form-urlencoded");
        fields.forEach(request::param);
        return request;
    }
}
