/*
 * Persists a request audit record through the repository. Because the method is @Async, Spring
 * runs it on another thread when called through the bean proxy with async enabled, so callers do
 * not wait, and a failed save is only logged, never reported back.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.entity.TRequestInfo;
import com.jalmenex.firma_s.logic.biometria.repository.RequestInfoDAO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AuditoriaServiceImpl {

	private final RequestInfoDAO requestInfoDAO;
	
	@Async
	public void saveInfoAudit(TRequestInfo requestInfo) {
        try {
             requestInfoDAO.save(requestInfo);
        } catch (Exception e) {
            log.error("Error al almacenar la informacion del request", e);
        }
    }
}
