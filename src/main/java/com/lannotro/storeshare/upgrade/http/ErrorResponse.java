package com.lannotro.storeshare.upgrade.http;

import com.google.gson.annotations.SerializedName;

/**
 * The body of an HTTP 500 answer: the server's error code and message.
 */
public class ErrorResponse {

    @SerializedName(value = "error_code", alternate = {"code"})
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
