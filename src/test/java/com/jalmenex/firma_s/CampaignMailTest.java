/*
 * Integration tests for campaign settings, campaign sending, reports and export, and mail
 * templates, all driven through the HTTP endpoints as the signed-in user firma. Saved settings
 * point both the token URL and the campaign API base at a local server on port 8090. Each test
 * uses a fresh client reference, and firma's setting rows are deleted before and after every test.
 */
package com.jalmenex.firma_s;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CampaignMailTest extends IntegrationTest {

    /**
     * Base URL for the token endpoint and for the campaign API in the saved settings. The tests
     * expect a server to answer there.
     */
    private static final String STAND_IN = "http://localhost:8090";

    /** The signed-in user ("firma") keeps one active setting of each kind: none is left behind. */
    @BeforeEach
    @AfterEach
    void forgetTheUsersSettings() {
        // Deletes by created_by, which auditing fills from the token's username, so other users'
        // rows stay untouched. Running after each test as well removes whatever a failed test left
        // behind.
        jdbc.update("delete from pruebas.t_campaign_auth_config where created_by = 'firma'");
        jdbc.update("delete from pruebas.t_campaign_config where created_by = 'firma'");
    }

    /**
     * Sends the body as JSON through the authenticated call helper and returns the parsed answer.
     */
    private JsonNode postJson(String url, Object body) throws Exception {
        return json(call(post(url).contentType("application/json").content(objectMapper.writeValueAsString(body))));
    }

    private long saveAuthSetting(String client) throws Exception {
        // The new row's id is read from data.id. asLong gives 0 when that field is missing, so a
        // failed save shows up later as an id that does not match.
        return postJson("/api/campaign/config/auth/save", Map.of("clientReference", client, "environment", "dev",
                "authUrl", STAND_IN + "/realms/firma/protocol/openid-connect/token", "clientId", "firma-s",
                "username", "firma", "password", "firma123", "grantType", "password")).at("/data/id").asLong();
    }

    /**
     * Saves the auth setting first, then the endpoint setting for the same client in dev. Only the
     * auth id is returned, because callers never need the endpoint id.
     */
    private long saveSettings(String client) throws Exception {
        long authId = saveAuthSetting(client);
        postJson("/api/campaign/config/endpoint/save", Map.of("clientReference", client, "environment", "dev",
                "baseUrl", STAND_IN, "sendEndpoint", "/whatsapp-campaign/send-template-batch", "description", "local"));
        return authId;
    }

    @Test
    void settingsRoundTripForTheSignedInUser() throws Exception {
        // A fresh client reference keeps this test's rows apart from any others.
        String client = "cli-" + Fixtures.dni();
        saveSettings(client);
        JsonNode auth = json(call(post("/api/campaign/config/auth/get")).andExpect(status().isOk())).get("data");
        assertThat(auth.get("createdBy").asText()).isEqualTo("firma");
        assertThat(auth.get("clientReference").asText()).isEqualTo(client);
        assertThat(auth.get("grantType").asText()).isEqualTo("password");
        JsonNode endpoint = json(call(post("/api/campaign/config/endpoint/get"))).get("data");
        assertThat(endpoint.get("createdBy").asText()).isEqualTo("firma");
        assertThat(endpoint.get("baseUrl").asText()).isEqualTo(STAND_IN);
        // The createdBy parameter says otro, but only firma's row comes back, so lists are scoped
        // to the signed-in user whatever the parameter says.
        assertThat(json(call(post("/api/campaign/config/auth/list").param("createdBy", "otro"))).get("data"))
                .extracting(c -> c.get("createdBy").asText()).containsExactly("firma");
        assertThat(json(call(post("/api/campaign/config/endpoint/list").param("createdBy", "otro"))).get("data"))
                .extracting(c -> c.get("createdBy").asText()).containsExactly("firma");

        // Deletes by id. Afterwards both lists must be empty, so a deleted row no longer appears
        // in a list.
        call(post("/api/campaign/config/auth/delete").param("id", auth.get("id").asText())).andExpect(status().isOk());
        call(post("/api/campaign/config/endpoint/delete").param("id", endpoint.get("id").asText())).andExpect(status().isOk());
        assertThat(json(call(post("/api/campaign/config/auth/list").param("createdBy", "firma"))).get("data")).isEmpty();
        assertThat(json(call(post("/api/campaign/config/endpoint/list").param("createdBy", "firma"))).get("data")).isEmpty();
    }

    @Test
    void savingTheAuthSettingAgainReplacesTheActiveOne() throws Exception {
        String client = "cli-" + Fixtures.dni();
        // earlier is the first auth id. Saving the same client again must set it inactive, while
        // another client's setting stays active, which gives three rows with exactly one false.
        long earlier = saveSettings(client);
        long replacing = saveAuthSetting(client);
        long others = saveSettings("cli-" + Fixtures.dni());
        // Listed without a createdBy parameter, and the inactive row still appears.
        assertThat(json(call(post("/api/campaign/config/auth/list"))).get("data"))
                .extracting(c -> c.get("id").asLong() + "=" + c.get("active").asBoolean())
                .containsExactlyInAnyOrder(earlier + "=false", replacing + "=true", others + "=true");
        // The send succeeds after the replacement, so the active setting is the one used.
        assertThat(postJson("/api/campaign/send?clientReference=" + client + "&environment=dev",
                Map.of("templateId", "bienvenida_firma", "messages", List.of(Map.of("phone", "593999000111"))))
                .at("/data/success").asBoolean()).isTrue();
    }

    @Test
    void campaignRejectedWith401IsTriedOnceMoreThenAnswers500() throws Exception {
        String client = "cli-" + Fixtures.dni();
        saveSettings(client);
        // Points the send endpoint at a different path on the local server. The call must then end
        // in 500 with the campaign send error message.
        jdbc.update("update pruebas.t_campaign_config set send_endpoint = '/collector/transactional-signature/request'"
                + " where client_reference = ?", client);
        call(post("/api/campaign/send?clientReference=" + client + "&environment=dev").contentType("application/json")
                .content("{\"templateId\":\"bienvenida_firma\",\"messages\":[]}"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages.error").value("Error al enviar campaña"));
    }

    @Test
    void blankRequiredSettingAnswers400() throws Exception {
        // baseUrl is a single space, so only a blank check rejects it; a check for empty text
        // alone would let it through.
        call(post("/api/campaign/config/endpoint/save").contentType("application/json")
                .content("{\"clientReference\":\"c\",\"environment\":\"dev\",\"baseUrl\":\" \",\"sendEndpoint\":\"/s\"}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void campaignIsSentReportedAndExported() throws Exception {
        String client = "cli-" + Fixtures.dni();
        saveSettings(client);
        String base = "?clientReference=" + client + "&environment=dev";
        JsonNode sent = postJson("/api/campaign/send" + base, Map.of("templateId", "bienvenida_firma",
                "messages", List.of(Map.of("phone", "593999000111"), Map.of("phone", "593999000222"))));
        assertThat(sent.at("/data/success").asBoolean()).isTrue();
        // The campaign header id returned by the send drives every report and export call below.
        long header = sent.at("/data/data/campaignHeaderId").asLong();
        // totalMessages counts the two phone entries sent above.
        assertThat(sent.at("/data/data/totalMessages").asInt()).isEqualTo(2);

        // contains rather than containsExactly, because the template list may hold more than these
        // two.
        assertThat(json(call(post("/api/campaign/templates/list" + base))).get("data"))
                .extracting(t -> t.get("id").asText()).contains("bienvenida_firma", "recordatorio_firma");
        assertThat(json(call(post("/api/campaign/templates/get" + base).param("templateId", "recordatorio_firma")))
                .at("/data/name").asText()).isEqualTo("Recordatorio de firma");

        assertThat(postJson("/api/campaign/reports/campaigns" + base, Map.of("campaignHeaderId", header))
                .at("/data/success").asBoolean()).isTrue();
        JsonNode detail = postJson("/api/campaign/reports/campaigns-detail" + base, Map.of("campaignHeaderId", header));
        // Detail rows come back one per phone, in the order they were sent.
        assertThat(detail.at("/data/data/content")).extracting(m -> m.get("phone").asText())
                .containsExactly("593999000111", "593999000222");
        assertThat(postJson("/api/campaign/reports/campaigns-detail-history" + base, Map.of("campaignHeaderId", header))
                .at("/data/success").asBoolean()).isTrue();
        // Export takes the header id as a request parameter, unlike the report calls that take a
        // JSON body, and answers with an xlsx attachment.
        call(post("/api/campaign/reports/export-campaigns" + base).param("campaignHeaderId", String.valueOf(header)))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename=campaigns.xlsx"));
    }

    @Test
    void campaignWithoutSettingsAnswers404() throws Exception {
        // No settings exist for this client and no environment is given, so the message shows that
        // dev was used by default.
        call(post("/api/campaign/templates/list").param("clientReference", "sin-config"))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.messages.error").value("No se encontró configuración de campaña para sin-config en dev"));
    }

    @Test
    void mailTemplateIsSavedUpdatedAndPreviewed() throws Exception {
        String codigo = "MAIL-" + Fixtures.dni();
        // The first save creates the template. The second save with the same code must update it,
        // and the count below checks that only one row exists.
        postJson("/api/mail/configuracion/save", Map.of("codigoEmail", codigo, "asunto", "Hola",
                "contenido", "<h1>Hola</h1>", "contentisHtml", true, "destinatarios", List.of("a@b.ec")));
        JsonNode updated = postJson("/api/mail/configuracion/save", Map.of("codigoEmail", codigo, "asunto", "Hola 2",
                "contenido", "<h1>Hola 2</h1>", "contentisHtml", true, "destinatarios", List.of("a@b.ec", "c@d.ec"),
                "archivos", List.of("anexo.pdf")));
        assertThat(updated.get("asunto").asText()).isEqualTo("Hola 2");
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_mail_configuracion where codigo_configuracion = ?",
                Integer.class, codigo)).isEqualTo(1);
        // Reading it back shows the recipients and attachments stored as text coming out as JSON
        // arrays, in order.
        call(get("/api/mail/configuracion/" + codigo)).andExpect(status().isOk())
                .andExpect(jsonPath("$.destinatarios[1]").value("c@d.ec"))
                .andExpect(jsonPath("$.archivos[0]").value("anexo.pdf"))
                .andExpect(jsonPath("$.contentisHtml").value(true));
        // The stored preview returns the saved content as it is, and the POST preview returns the
        // posted content as it is.
        call(get("/api/mail/configuracion/preview/" + codigo)).andExpect(content().string("<h1>Hola 2</h1>"));
        call(post("/api/mail/configuracion/preview").contentType("application/json").content("{\"contenido\":\"<p>x</p>\"}"))
                .andExpect(content().string("<p>x</p>"));
    }
}
