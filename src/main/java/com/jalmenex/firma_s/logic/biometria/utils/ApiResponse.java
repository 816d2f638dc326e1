package com.jalmenex.firma_s.logic.biometria.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jalmenex.firma_s.exceptions.CustomException;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;

/**
 * API response.
 *
 * @param <T> the type parameter
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiResponse<T> {

    private int status;
    /**
     * success and hasChildren are boxed so that, when left unset, they stay null and are left out
     * of the JSON by NON_NULL. status is a primitive, so it is always written, and is 0 if never
     * set.
     */
    private Boolean success;
    private Boolean hasChildren;
    private String message;
    private Map<String, String> messages;
    private T data;

    /**
     * Instantiates a new Api response.
     *
     * @param statusCode  the status code
     * @param success     the success
     * @param hasChildren the has children
     * @param message     the message
     * @param data        the data
     */
    public ApiResponse(int statusCode, boolean success, boolean hasChildren, String message, T data) {
        this.status = statusCode;
        this.success = success;
        this.hasChildren = hasChildren;
        this.message = message;
        this.data = data;
    }

    /**
     * Instantiates a new Api response.
     *
     * @param statusCode the status code
     * @param data       the data
     */
    public ApiResponse(int statusCode, T data) {
        // Sets only status and data. success, hasChildren, message and messages stay null, so the
        // JSON carries just those two fields.
        this.status = statusCode;
        this.data = data;
    }

    /**
     * Error api response.
     *
     * @param <T>  the type parameter
     * @param code the code
     * @param data the data
     * @return the api response
     */
    public static <T> ApiResponse<T> error(int code, T data) {
        // Like ok(int, T), this does not set success. An error built here is told apart only by
        // its status code.
        ApiResponse<T> r = new ApiResponse<>();
        r.setStatus(code);
        r.setData(data);
        return r;
    }

    /**
     * Instantiates a new Api response.
     *
     * @param statusCode the status code
     * @param messages   the messages
     */
    public ApiResponse(int statusCode, Map<String, String> messages) {
        // Every response built from a messages map is marked success = false, whatever the status
        // code.
        this.status = statusCode;
        this.success = false;
        this.messages = messages;
    }

    /**
     * Instantiates a new Api response.
     *
     * @param status  the status
     * @param success the success
     * @param message the message
     * @param data    the data
     */
    public ApiResponse(int status, boolean success, String message, T data) {
        this.status = status;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Ok api response.
     *
     * @param <T>         the type parameter
     * @param data        the data
     * @param hasChildren the has children
     * @return the api response
     */
    public static <T> ApiResponse<T> ok(T data, boolean hasChildren) {
        // Always status 200 with success true, whatever the data holds.
        return new ApiResponse<>(HttpStatus.OK.value(), true,hasChildren, "Operación exitosa", data);
    }

    /**
     * Ok api response.
     *
     * @param <T>    the type parameter
     * @param status the status
     * @param data   the data
     * @return the api response
     */
    public static <T> ApiResponse<T> ok(int status, T data) {
        return new ApiResponse<>(status, data);
    }

    /**
     * Error api response.
     *
     * @param <T>         the type parameter
     * @param statusCode  the status code
     * @param messages    the messages
     * @return the api response
     */
    public static <T> ApiResponse<T> error(int statusCode, Map<String, String> messages) {
        return new ApiResponse<>(statusCode, messages);
    }

    /**
     * Error api response.
     *
     * @param <T>        the type parameter
     * @param statusCode the status code
     * @param message    the message
     * @return the api response
     */
    public static <T> ApiResponse<T> error(int statusCode, String message) {
        // A single message is wrapped in a one-entry map under the key "error". The response then
        // has the same shape as the map-based error.
        Map<String, String> messages = new HashMap<>();
        messages.put("error", message);
        return new ApiResponse<>(statusCode, messages);
    }

    /**
     * Custom exception api response.
     *
     * @param <T>        the type parameter
     * @param httpStatus the http status
     * @param message    the message
     * @return the api response
     */
    public static <T> ApiResponse<T> customException(HttpStatus httpStatus, String message) {
        // Never returns a response; it always throws. The generic return type only lets callers
        // write it as a return statement.
        throw new CustomException(message, httpStatus);

    }

    /**
     * Ok api response.
     *
     * @param code    the code
     * @param message the message
     * @param result  the result
     * @return the api response
     */
    public static ApiResponse<?> ok(int code, Object message, Page<?> result) {
        // currentPage comes from Page.getNumber(), which is zero-based. For example, page 0 of
        // size 20 over 45 elements gives totalPages 3. A null message throws NullPointerException
        // at toString().
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("totalPages", result.getTotalPages());
        responseData.put("totalElements", result.getTotalElements());
        responseData.put("currentPage", result.getNumber());
        responseData.put("pageSize", result.getSize());
        responseData.put("results", result.getContent());

        // Uses the four-argument constructor, so hasChildren stays null and is omitted.
        return new ApiResponse<>(code, true, message.toString(), responseData);
    }
}
