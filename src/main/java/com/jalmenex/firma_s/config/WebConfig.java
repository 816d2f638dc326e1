/*
 * Registers the audit interceptor for every path except /error, so a request forwarded to the
 * error page does not leave a second audit row.
 */
package com.jalmenex.firma_s.config;

import com.jalmenex.firma_s.interceptors.RequestAuditInterceptor;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@RequiredArgsConstructor
public class WebConfig implements WebMvcConfigurer {

    private final RequestAuditInterceptor requestAuditInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(requestAuditInterceptor).excludePathPatterns("/error");
    }
}
