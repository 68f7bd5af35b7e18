/*
 * Upload part for a whole file that can report progress. With no StreamListener it writes exactly
 * as FileBody does; with a listener it first reports the file length as the total, then copies the
 * file through HttpStreamHelper.copyStream along with the owning HttpPost.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.http;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.lannotro.storeshare.upgrade.http.HttpStreamHelper;
import com.lannotro.storeshare.upgrade.http.StreamListener;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

public class HttpFileBody extends FileBody {

    /**
     * Both are set only by the listener constructor; the other constructors leave them null, which
     * selects plain FileBody writing.
     */
    private StreamListener streamListener;

    private HttpPost httpPost;

    public HttpFileBody(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }

    public HttpFileBody(File file, String mimeType, String charset) {
        super(file, mimeType, charset);
    }

    public HttpFileBody(File file, String mimeType) {
        super(file, mimeType);
    }

    public HttpFileBody(File file) {
        super(file);
    }

    public HttpFileBody(File file, StreamListener streamListener, HttpPost httpPost) {
        super(file);
        this.streamListener = streamListener;
        this.httpPost = httpPost;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (streamListener == null) {
            super.writeTo(out);
        } else {
            File file = getFile();
            // The file is reopened on each write, and the finally block closes it even if the copy
            // throws.
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                streamListener.total(file.length());
                HttpStreamHelper.copyStream(in, out, httpPost, streamListener);
            } finally {
                StreamUtil.close(in);
            }
        }
    }
}
