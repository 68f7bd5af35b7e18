/*
 * Sends an InputStream as a multipart part with an optional declared length and optional progress
 * reporting. With a listener, writeTo copies the stream through HttpStreamHelper.copyStream, which
 * reports cumulative bytes and can abort the POST. Unlike HttpFileBody, it never calls total
 * first.
 */
package com.lannotro.storeshare.upgrade.http;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;

public class HttpInputStreamBody extends InputStreamBody {

    private StreamListener streamListener = null;
    /**
     * Declared byte count. It stays 0 with the two- and three-argument constructors, and
     * getContentLength reports 0 as unknown.
     */
    private long size;
    private HttpPost httpPost;

    public HttpInputStreamBody(InputStream in, String mimeType, String filename) {
        super(in, mimeType, filename);
    }
    
    public HttpInputStreamBody(InputStream in, String filename) {
        super(in, filename);
    }

    public HttpInputStreamBody(InputStream in, String filename, long len) {
        super(in, filename);
        size = len;
    }
    
    public HttpInputStreamBody(InputStream in, String filename, long len,final StreamListener streamListener, HttpPost httpPost) {
        super(in, filename);
        this.size = len;
        this.streamListener = streamListener;
        this.httpPost = httpPost;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {

        if (streamListener == null) {
            super.writeTo(out);
        } else {
            InputStream is = getInputStream();
            InputStream in = new BufferedInputStream(is);
            try {
                HttpStreamHelper.copyStream(in, out, httpPost, streamListener);
            } finally {
                // Closes the buffered wrapper, and with it the stream it wraps, even when copying
                // throws.
                StreamUtil.close(in);
            }
        }
    }

    /**
     * -1 marks the length as unknown. Example: size 0 gives -1, and size 5000 gives 5000.
     */
    @Override
    public long getContentLength() {
        return (size > 0) ? size : -1;
    }
}
