/*
 * Upload part for an InputStream with a declared length and optional progress reporting. Without a
 * StreamListener it writes as InputStreamBody does; with one, it copies through
 * HttpStreamHelper.copyStream together with the owning HttpPost.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lannotro.storeshare.upgrade.http.HttpStreamHelper;
import com.lannotro.storeshare.upgrade.http.StreamListener;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

public class HttpInputStreamBody extends InputStreamBody {

    /**
     * Declared byte count; constructors that take no size leave it 0, which getContentLength
     * reports as -1.
     */
    private long size;

    private StreamListener streamListener;
    private HttpPost httpPost;

    public HttpInputStreamBody(InputStream inputStream, String mimeType, String filename) {
        super(inputStream, mimeType, filename);
    }

    public HttpInputStreamBody(InputStream inputStream, String mimeType) {
        super(inputStream, mimeType);
    }

    public HttpInputStreamBody(InputStream inputStream, String mimeType, long size) {
        super(inputStream, mimeType);
        this.size = size;
    }

    public HttpInputStreamBody(InputStream in, String mimeType, long size, StreamListener streamListener, HttpPost httpPost) {
        super(in, mimeType);
        this.size = size;
        this.streamListener = streamListener;
        this.httpPost = httpPost;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (streamListener == null) {
            super.writeTo(out);
        } else {
            // Closing the buffered wrapper in finally also closes the caller's stream, so the part
            // can be written only once.
            InputStream input = getInputStream();
            BufferedInputStream in = new BufferedInputStream(input);
            try {
                HttpStreamHelper.copyStream(in, out, httpPost, streamListener);
            } finally {
                StreamUtil.close(in);
            }
        }
    }

    @Override
    public long getContentLength() {
        // -1 marks the length as unknown to the entity: size 0 gives -1, and size 2048 gives 2048.
        return size <= 0 ? -1 : size;
    }
}
