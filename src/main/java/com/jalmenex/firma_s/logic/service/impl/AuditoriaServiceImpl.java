/*
 * Stores request audit records in the background through RequestInfoDAO.
 */
package com.jalmenex.firma_s.logic.service.impl;

import com.jalmenex.firma_s.logic.entity.TRequestInfo;
import com.jalmenex.firma_s.logic.repository.RequestInfoDAO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class AuditoriaServiceImpl {
 
	private final RequestInfoDAO requestInfoDAO;

  @SuppressWarnings("null")
  @Async
  public void saveInfoAudit(TRequestInfo auditoria){
    try {
      requestInfoDAO.save(auditoria);
    } catch (Exception e) {
      log.error("Error al almacenar la informacion del request", e);
    }
  }

}
