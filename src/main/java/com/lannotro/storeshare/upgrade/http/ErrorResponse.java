package com.lannotro.storeshare.upgrade.http;

/**
 * The JSON body of a server error: {"code": n, "message": "..."}.
 */
public class ErrorResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
