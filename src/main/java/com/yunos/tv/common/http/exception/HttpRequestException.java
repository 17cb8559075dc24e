/*
 * Carries the HTTP status of a failed request beside its message, so callers can branch on the
 * code.
 */
package com.yunos.tv.common.http.exception;

/**
 * An HTTP request answered with a failure status.
 */
public class HttpRequestException extends Exception {
    /**
     * The code given at construction, such as 404; it never changes.
     */
    private final int statusCode;

    public HttpRequestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
