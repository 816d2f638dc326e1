/*
 * Mail template as the API exchanges it, with recipients and attachments as lists. The tests save
 * it by codigoEmail and find the row by codigo_configuracion.
 */
package com.jalmenex.firma_s.logic.mail.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MailConfiguracionDTO {
    private String codigoEmail;
    private String asunto;
    private String contenido;
    private Boolean contentisHtml;
    private List<String> destinatarios;
    private List<String> archivos;
}
