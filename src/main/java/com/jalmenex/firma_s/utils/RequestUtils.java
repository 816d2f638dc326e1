/*
 * Collects details of an HTTP request for auditing. getParamsFromRequest reads the method, URI,
 * client and server addresses, and a browser and device guess from headers into a map.
 * saveInfoAudit copies that map, the elapsed time and the response status into a TRequestInfo
 * record and hands it to the audit service. saveInfoAudit needs a Long "startTime" request
 * attribute in epoch milliseconds, set before the request was handled. Both methods catch and log
 * exceptions instead of throwing them.
 */
package com.jalmenex.firma_s.utils;

import com.jalmenex.firma_s.logic.entity.TRequestInfo;
import com.jalmenex.firma_s.logic.service.impl.AuditoriaServiceImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class RequestUtils {

  private final AuditoriaServiceImpl auditoriaServiceImpl;

  public Map<String, Object> getParamsFromRequest(HttpServletRequest request) {
    Map<String, Object> params = new HashMap<>();

    try {
      // The forwarded header wins over the socket address when it is present and non-empty; its
      // whole value, which may list several addresses, is stored as given.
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
      // Without a User-Agent no typeDevice key is added, and saveInfoAudit later records that
      // field as an empty string.
      if (userAgent != null) {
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
      // Unboxing throws if the attribute is missing; the catch below then logs the error and no
      // audit record is saved.
      long startTime = (Long) request.getAttribute("startTime");

      // Después de completar la solicitud
      long endTime = System.currentTimeMillis();
      long executionTime = endTime - startTime;

      Integer status = response.getStatus();
      Map<String, Object> params = getParamsFromRequest(request);

      TRequestInfo info = new TRequestInfo();

      info.setMethod(this.validarNulos(params.get("method")));
      info.setLocalIp(this.validarNulos(params.get("localIp")));
      info.setUri(this.validarNulos(params.get("uri")));
      info.setRemoteAddress(this.validarNulos(params.get("remoteAddress")));
      info.setLocalName(this.validarNulos(params.get("localName")));
      info.setOriginNavigator(this.validarNulos(params.get("originNavigator")));
      info.setTypeDevice(this.validarNulos(params.get("typeDevice")));
      info.setExecutionTime(executionTime);
      info.setStatus(status);
      info.setCreatedAt(LocalDateTime.now());

      auditoriaServiceImpl.saveInfoAudit(info);
    } catch (Exception e) {
      log.error("Error al guardar la información de auditoría", e);
    }

  }

  /**
   * Turns a missing map entry into an empty string so no audit field is stored as null.
   */
  private String validarNulos(Object key) {
    if (key == null) {
      return "";
    } else {
      return key.toString();
    }
  }

  private static String getNavegador(HttpServletRequest request) {
    try {
      String userAgent = request.getHeader("User-Agent");
      if (userAgent == null) {
        return "No User-Agent header found.";
      }

      String browserDetails = "Unknown Browser";
      String user = userAgent.toLowerCase();

      // The order matters because user-agent strings name several engines. Edge and Opera strings
      // also contain "chrome", and Chrome's contains "safari", so the more specific checks must
      // run first. Safari also needs "version".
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

      return "User-Agent: " + userAgent + "\n" +
          "Browser: " + browserDetails;
    } catch (Exception e) {
      return "";
    }
  }
}
