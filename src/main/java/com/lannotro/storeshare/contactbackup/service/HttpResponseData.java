/*
 * Holds a response status code and its body stream, which is returned unread; the caller reads and
 * closes it, for example with HttpClientWrapper.streamToString.
 */
package com.lannotro.storeshare.contactbackup.service;

import java.io.InputStream;

/** 
 * Http response data container.
 * 
 */
public class HttpResponseData {

    private int statusCode;

    private InputStream is;

    private String responseBody;

    public HttpResponseData(int code, InputStream is) {
        this.statusCode = code;
        this.is = is;

    }

    public InputStream getStream() {
        return this.is;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

}
