/*
 * Stamps the start time on the request before the handler runs. Once the request completes, it
 * passes the request and response to RequestUtils for recording.
 */
package com.jalmenex.firma_s.interceptors;

import com.jalmenex.firma_s.logic.biometria.utils.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Times each request and leaves its audit row (t_request_info) once it is answered.
 */
@Component
@RequiredArgsConstructor
public class RequestAuditInterceptor implements HandlerInterceptor {

    private final RequestUtils requestUtils;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // The start time is kept as a request attribute so later steps can read it. Returning true
        // lets every request go on to its handler.
        request.setAttribute("startTime", System.currentTimeMillis());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        // afterCompletion also runs when the handler threw, so failed requests are recorded too.
        // The ex argument is not passed on.
        requestUtils.saveInfoAudit(request, response);
    }
}
