package com.landatro.javase.http;

/**
 * A request that did not end with HTTP 200: the status code the server answered, or -1 when no
 * answer came (connection or transfer failure).
 */
public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = -1;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
