package com.lannotro.storeshare.upgrade.http;

import java.io.InputStream;

/**
 * A stream sent as a multipart part, with its size (0 or less: unknown).
 */
public class HttpParamStream {

    private InputStream inputStream;

    private long size;

    public HttpParamStream(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
