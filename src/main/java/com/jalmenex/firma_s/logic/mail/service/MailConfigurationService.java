/*
 * Contract for saving, fetching and previewing mail configurations, each addressed by its code and
 * exchanged as DTOs.
 */
package com.jalmenex.firma_s.logic.mail.service;

import com.jalmenex.firma_s.logic.mail.model.dto.MailConfiguracionDTO;

public interface MailConfigurationService {
    MailConfiguracionDTO saveOrUpdate(MailConfiguracionDTO dto);
    MailConfiguracionDTO getByCodigo(String codigoEmail);
    String getPreview(String codigoEmail);
    String renderPreview(MailConfiguracionDTO dto);
}
