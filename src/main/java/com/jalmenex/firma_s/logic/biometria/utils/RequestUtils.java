/*
 * Builds and stores an audit record for each HTTP request. getParamsFromRequest reads the client
 * address, method, URI, local host data, a browser guess from getNavegador and a device type into
 * a map. saveInfoAudit turns that map into a TRequestInfo, adds elapsed time and response status,
 * and hands it to AuditoriaServiceImpl. saveInfoAudit depends on a Long "startTime" request
 * attribute being set earlier in the same request. Failures in either public method are logged and
 * swallowed, so auditing never interrupts the response.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

import com.jalmenex.firma_s.logic.biometria.entity.TRequestInfo;
import com.jalmenex.firma_s.logic.biometria.service.impl.AuditoriaServiceImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class RequestUtils {

    /**
     * Persistence delegate, injected through the Lombok all-args constructor, which is the class's
     * only constructor.
     */
    private final AuditoriaServiceImpl auditoriaServiceImpl;

    /**
     * Returns whatever keys were filled before any exception, so a failure midway yields a partial
     * map rather than an error. "typeDevice" is left out entirely when there is no User-Agent
     * header.
     */
    public Map<String, Object> getParamsFromRequest(HttpServletRequest request) {
        Map<String, Object> params = new HashMap<>();

        try {
            // X-Forwarded-For is preferred over the socket address, because behind a proxy
            // getRemoteAddr gives the proxy. The header value is stored as received, so a chain
            // such as "a, b" stays a single string.
            String ipAddress = request.getHeader("X-Forwarded-For");
            if (ipAddress == null || ipAddress.isEmpty()) {
                ipAddress = request.getRemoteAddr();
            }

            params.put("method", request.getMethod());
            params.put("uri", request.getRequestURI());
            params.put("remoteAddress", ipAddress);
            params.put("localIp", request.getLocalAddr());
            params.put("localName", request.getLocalName());
            params.put("originNavigator", getNavegador(request));

            String userAgent = request.getHeader("User-Agent");
            if (userAgent != null) {
                // Case-insensitive substring test: a User-Agent containing "Mobile" or "mobi"
                // counts as Mobile, and any other value of the header counts as desktop.
                if (userAgent.toLowerCase().contains("mobi")) {
                    params.put("typeDevice", "Mobile");
                } else {
                    params.put("typeDevice", "Desktop or Laptop");
                }
            }

        } catch (Exception e) {
            log.warn("error, {}", e.getMessage());
        }

        return params;
    }


    public void saveInfoAudit(HttpServletRequest request, HttpServletResponse response) {
        try {

            // Execution time
            long startTime = (Long) request.getAttribute("startTime");
            // Elapsed milliseconds since the startTime attribute, e.g. startTime 1000 and endTime
            // 1250 give 250. If the attribute is absent, unboxing the null throws and the catch
            // below logs it, so no record is saved.
            long endTime = System.currentTimeMillis();
            long executionTime = endTime - startTime;
            // Obtiene el codigo HTTP de la respuesta
            Integer status = response.getStatus();

            //obtiene las cabeceras, verificando segun el cliente
            Map<String, Object> params = getParamsFromRequest(request);

            TRequestInfo info = new TRequestInfo();
            // validarNulos turns any missing key into "", so every text field of the record is
            // non-null.
            info.setMethod(validarNulos(params.get("method")));
            info.setLocalIp(validarNulos(params.get("localIp")));
            info.setUri(validarNulos(params.get("uri")));
            info.setRemoteAddress(validarNulos(params.get("remoteAddress")));
            info.setLocalName(validarNulos(params.get("localName")));
            info.setOriginNavigator(validarNulos(params.get("originNavigator")));
            info.setTypeDevice(validarNulos(params.get("typeDevice")));
            info.setExecutionTime(executionTime);
            info.setStatus(status);
            info.setCreatedAt(LocalDateTime.now());
            auditoriaServiceImpl.saveInfoAudit(info);
        } catch (Exception e) {
            log.error("Error al guardar la información de auditoría", e);
        }
    }

    /**
     * Receives the map value despite the parameter name; null becomes "", and anything else
     * becomes its toString.
     */
    private String validarNulos(Object key) {
        if (key == null) return "";
        else return key.toString();
    }


    /**
     * Returns the raw User-Agent plus a label from the first matching token. With no header it
     * returns a fixed notice instead, and on any exception it returns an empty string.
     */
    private static String getNavegador(HttpServletRequest request) {
        try {
            String userAgent = request.getHeader("User-Agent");
            if (userAgent == null) return "No User-Agent header found.";

            String user = userAgent.toLowerCase();
            String browserDetails = "Unknown Browser";

            // Branch order matters: User-Agent strings often carry several browser tokens, so the
            // first match wins. Chrome's string also contains "safari", so the Chrome check must
            // stay above the Safari one, and Opera's contains "chrome", so Opera goes before both.
            if (user.contains("msie")) {
                browserDetails = "Internet Explorer";
            } else if (user.contains("trident")) {
                browserDetails = "Internet Explorer 11";
            } else if (user.contains("edge")) {
                browserDetails = "Microsoft Edge";
            } else if (user.contains("opera") || user.contains("opr")) {
                browserDetails = "Opera";
            } else if (user.contains("chrome")) {
                browserDetails = "Google Chrome";
            } else if (user.contains("safari") && user.contains("version")) {
                browserDetails = "Safari";
            } else if (user.contains("firefox")) {
                browserDetails = "Mozilla Firefox";
            }

            // Result spans two lines, e.g. "User-Agent: ...\nBrowser: Google Chrome".
            return "User-Agent: " + userAgent + "\nBrowser: " + browserDetails;
        } catch (Exception e) {
            return "";
        }
    }

}
