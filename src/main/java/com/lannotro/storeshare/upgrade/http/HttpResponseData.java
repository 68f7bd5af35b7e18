/*
 * Wraps the body stream of a 200 reply. The stream can be consumed only once, either by the caller
 * through getStream or as text through getResponseData.
 */
package com.lannotro.storeshare.upgrade.http;

import com.lannotro.storeshare.upgrade.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponseData {

    private InputStream is;

    private String responseData;

    public HttpResponseData(InputStream is) {
        this.is = is;
    }

    public InputStream getStream() {
        return is;
    }

    /**
     * Reads the stream to its end on each call, so a second call gets only what is left.
     */
    public String getResponseData() {
        try {
            responseData = StreamUtil.streamToString(is);
        } catch (IOException e) {
            throw new SNCClientException(e);
        }
        return responseData;
    }

}
