/*
 * Looks up the stored token matching the jti claim of the current request's JWT. Without JWT
 * authentication the jti passed to the repository is null, and the result then depends on how the
 * repository handles a null key.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.jalmenex.firma_s.logic.biometria.repository.AuthDAO;
import com.jalmenex.firma_s.logic.biometria.service.AutenticationService;
import com.jalmenex.firma_s.logic.biometria.service.DataBaseService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DataBaseServiceImpl implements DataBaseService {

	private final AuthDAO authDao;
	private final AutenticationService autenticationService;
	
	@Override
	public String getTokenFromJti() {
		String jti = autenticationService.getMyParameter("jti");
		return authDao.findTokenByJti(jti);
	}
}
