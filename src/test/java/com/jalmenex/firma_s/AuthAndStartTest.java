/*
 * Integration tests for issuing and refreshing tokens, for 401 answers on a wrong password or a
 * missing token, and for the audit row each request leaves. They use the IntegrationTest helpers;
 * call gets through secured endpoints where a bare mvc.perform is refused.
 */
package com.jalmenex.firma_s;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class AuthAndStartTest extends IntegrationTest {

    @Test
    void tokenIsIssuedStoredAndGivenBackByRefresh() throws Exception {
        String token = token();
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_auth where token = ?", Integer.class, token))
                .isEqualTo(1);
        // Refresh must answer with exactly the token text that was stored, not a new one.
        call(post("/v1/refresh")).andExpect(status().isOk()).andExpect(content().string(token));
    }

    @Test
    void wrongPasswordAndMissingTokenAnswer401() throws Exception {
        mvc.perform(post("/v1/token").with(httpBasic("firma", "otra")))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.messages.error").value("Usuario o contraseña incorrectos"));
        // Sent without a token, so the entry point answers it, with a message that differs from
        // the failed sign-in one.
        mvc.perform(post("/dashboard/v1/mensual").param("year", "2026"))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.status").value(401))
                .andExpect(jsonPath("$.messages.error").value("No autorizado."));
    }

    @Test
    void requestLeavesItsAuditRow() throws Exception {
        // One second of slack, so a clock difference between the test and the row's created_at
        // cannot exclude the row.
        Instant before = Instant.now().minus(Duration.ofSeconds(1));
        call(post("/dashboard/v1/diaria").param("year", "2026").param("month", "3")).andExpect(status().isOk());
        // Gives the audit write time to finish before the count. The row is written only after the
        // answer completes.
        Thread.sleep(500);
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_request_info where uri = ? and status = 200"
                + " and created_at >= ?", Integer.class, "/dashboard/v1/diaria", java.sql.Timestamp.from(before)))
                .isEqualTo(1);
    }
}
