/*
 * Turns the text answers of an HttpClient into org.json objects or arrays. Each public method
 * makes one request through the wrapped client, getText for a GET or postGetText for a form POST,
 * and hands the body to toObject or toArray. A body that does not parse becomes a ParseException
 * that carries the whole body in its message and the JSONException as its cause. Network and
 * status errors pass through unchanged as HttpException.
 */
package com.landatro.javase.json;

import com.landatro.javase.http.HttpClient;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.http.HttpHeaders;
import com.landatro.javase.http.HttpParams;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON answers of an HttpClient: getX are GET requests, postGetX form POSTs. An answer that is not
 * the JSON expected throws ParseException.
 */
public class HttpJsonClient {
    /**
     * All requests go through this client; its host and settings are whatever the caller gave it.
     */
    private final HttpClient client;

    public HttpJsonClient(HttpClient client) {
        this.client = client;
    }

    public JSONObject getJsonObject(String path, HttpHeaders headers) throws HttpException, ParseException {
        return toObject(client.getText(path, headers));
    }

    public JSONObject getJsonObject(String path, HttpParams params, HttpHeaders headers) throws HttpException, ParseException {
        return toObject(client.getText(path, params, headers));
    }

    public JSONArray getJsonArray(String path, HttpHeaders headers) throws HttpException, ParseException {
        return toArray(client.getText(path, headers));
    }

    public JSONArray getJsonArray(String path, HttpParams params, HttpHeaders headers) throws HttpException, ParseException {
        return toArray(client.getText(path, params, headers));
    }

    public JSONObject postGetJsonObject(String path, HttpParams params, HttpHeaders headers) throws HttpException, ParseException {
        return toObject(client.postGetText(path, params, headers));
    }

    public JSONArray postGetJsonArray(String path, HttpParams params, HttpHeaders headers) throws HttpException, ParseException {
        return toArray(client.postGetText(path, params, headers));
    }

    /**
     * A body holding a JSON array or a bare value fails here rather than being wrapped, so an
     * endpoint that may answer either shape needs the matching method.
     */
    private static JSONObject toObject(String text) throws ParseException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw parseException(text, e);
        }
    }

    private static JSONArray toArray(String text) throws ParseException {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw parseException(text, e);
        }
    }

    private static ParseException parseException(String text, JSONException cause) {
        // The error offset is always 0 because the position where the JSON parser stopped is not
        // carried over; the whole body goes into the message instead.
        ParseException e = new ParseException("not the JSON expected: " + text, 0);
        // initCause is needed because ParseException has no constructor that takes a cause.
        e.initCause(cause);
        return e;
    }
}
