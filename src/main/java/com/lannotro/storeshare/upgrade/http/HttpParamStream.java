package com.lannotro.storeshare.upgrade.http;

import java.io.InputStream;

/**
 * A stream sent as a part of a multipart request, with its length in bytes.
 */
public class HttpParamStream {
    private final InputStream inputStream;
    private final long size;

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
