/*
 * Builds the JSON body that the endpoints return. It carries a status code plus either a data
 * payload or a map of error messages, created through the static ok and error factories or the
 * constructors they call. With NON_NULL inclusion, any field a factory leaves unset drops out of
 * the JSON, so success, hasChildren, message and messages appear only when set. Status is a
 * primitive int and is always written.
 */
package com.jalmenex.firma_s.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jalmenex.firma_s.exceptions.CustomException;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
public class ApiResponse<T> {

  private int status;
  /**
   * These are Boolean wrappers rather than boolean so that a response built without them, as in
   * error(int, T), omits the keys instead of writing false.
   */
  private Boolean success;
  private Boolean hasChildren;
  private String message;
  private Map<String,String> messages;
  private T data;

  public ApiResponse(int statusCode, boolean success, boolean hasChildren, String message, T data) {
    this.status = statusCode;
    this.success = success;
    this.hasChildren = hasChildren;
    this.message = message;
    this.data = data;
  }

  public ApiResponse(int statusCode, T data) {
    this.status = statusCode;
    this.data = data;
  }

  public static <T> ApiResponse<T> error(int code, T data) {
    ApiResponse<T> response = new ApiResponse<>();
    response.setStatus(code);
    response.setData(data);
    return response;
  }

  /**
   * Always marks the response as failed; both error factories that carry messages go through here.
   */
  public ApiResponse(int statusCode, Map<String,String> messages) {
    this.status = statusCode;
    this.success = false;
    this.messages = messages;
  }

  public ApiResponse(int status, boolean success, String message, T data) {
    this.status = status;
    this.success = success;
    this.message = message;
    this.data = data;
  }

  public static <T> ApiResponse<T> ok(T data, boolean hasChildren) {
    return new ApiResponse<>(200, true, hasChildren, "Operación exitosa", data);
  }

  public static <T> ApiResponse<T> ok(int status, T data) {
    return new ApiResponse<>(status, data);
  }

  public static <T> ApiResponse<T> error(int statusCode, Map<String, String> messages) {
    return new ApiResponse<>(statusCode, messages);
  }

  public static <T> ApiResponse<T> error(int statusCode, String message) {
    Map<String, String> messages = new HashMap<>();
    messages.put("error", message);

    return new ApiResponse<>(statusCode, messages);
  }

  /**
   * Never returns: it always throws CustomException with the given status, and the generic return
   * type only lets callers write it where a response is expected.
   */
  public static <T> ApiResponse<T> customException(HttpStatus httpStatus, String message) {
    throw new CustomException(message, httpStatus);
  }

  /**
   * Wraps a Spring Data page, whose number is zero-based: page 0 of 45 items at size 20 gives
   * totalPages 3, totalElements 45, currentPage 0 and pageSize 20.
   */
  public static ApiResponse<?> ok(int code, Object message, Page<?> result) {

    Map<String, Object> responseData = new HashMap<>();

    responseData.put("totalPages", result.getTotalPages());
    responseData.put("totalElements", result.getTotalElements());
    responseData.put("currentPage", result.getNumber());
    responseData.put("pageSize", result.getSize());
    responseData.put("results", result.getContent());

    // message must not be null, because it is turned into text with toString.
    return new ApiResponse<>(code, true, message.toString(), responseData);
  }

}
