/*
 * Runs every request in the same order. open builds the URL and sets method, timeouts and headers;
 * the method-specific step writes any body (a form, multipart parts or a file); then body checks
 * the status, and readText, save or the caller consumes the answer. Each non-200 status or I/O
 * failure becomes HttpException, and the connection is disconnected on those paths and after
 * readText or save finish. Upload progress counts file bytes only, and download progress counts
 * the bytes received.
 */
package com.landatro.javase.http;

import com.landatro.javase.util.StreamInterceptor;
import com.landatro.javase.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HttpClient on java.net.HttpURLConnection.
 */
public class HttpJavaClient implements HttpClient {
    /**
     * The charset for form and multipart text, and for decoding every answer read as text,
     * whatever charset the server declares.
     */
    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";
    /**
     * In ms: up to 30 s to connect and 60 s without data while reading.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * Prefixed to every path. It stays empty until setHost, so a URL built before then has no
     * protocol and open fails with "bad address".
     */
    private String host = "";

    public void setHost(URL host) {
        setHost(host.getProtocol(), host.getHost(), host.getPort());
    }

    public void setHost(String protocol, String host, int port) {
        this.host = protocol + "://" + host + (port < 0 ? "" : ":" + port);
    }

    public String getText(String path, HttpHeaders headers) throws HttpException {
        return getText(path, null, headers);
    }

    public String getText(String path, HttpParams params, HttpHeaders headers) throws HttpException {
        return readText(open("GET", path, params, headers));
    }

    public String postGetText(String path, HttpParams params, HttpHeaders headers) throws HttpException {
        return readText(postForm(path, params, headers));
    }

    public String multipartPostGetText(String path, HttpParams params, HttpHeaders headers,
            StreamInterceptor interceptor) throws HttpException {
        // Params go into the body here, so open gets none for the query.
        HttpURLConnection conn = open("POST", path, null, headers);
        String boundary = "----landatro" + Long.toHexString(System.nanoTime());
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            // each part: its head (text) and then its content: a value's text or a file
            List<byte[]> heads = new ArrayList<byte[]>();
            List<Object> contents = new ArrayList<Object>();
            // length must be the exact body size for fixed-length streaming. fileLength is the
            // part of it the interceptor will see, since only file bytes pass through copyFile.
            long length = 0, fileLength = 0;
            for (int i = 0; i < params.size(); i++) {
                Object value = params.getValue(i);
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append(CRLF)
                        .append("Content-Disposition: form-data; name=\"").append(params.getName(i)).append('"');
                if (value instanceof File) {
                    File file = (File) value;
                    // Replacing quotes keeps the file name inside its quoted value.
                    head.append("; filename=\"").append(file.getName().replace("\"", "%22")).append('"').append(CRLF)
                            .append("Content-Type: application/octet-stream").append(CRLF);
                    contents.add(file);
                    fileLength += file.length();
                    length += file.length();
                } else {
                    head.append(CRLF);
                    byte[] text = String.valueOf(value).getBytes(CHARSET);
                    contents.add(text);
                    length += text.length;
                }
                head.append(CRLF);
                byte[] headBytes = head.toString().getBytes(CHARSET);
                heads.add(headBytes);
                // Each part counts its head, its content and a closing CRLF (2 bytes, being
                // ASCII). Example: with a 1000-byte file and the value "42", length gets both
                // heads, 1002 content bytes, 4 CRLF bytes and the tail, while begin is told 1000.
                length += headBytes.length + CRLF.length();
            }
            byte[] tail = ("--" + boundary + "--" + CRLF).getBytes(CHARSET);
            length += tail.length;
            // A refusal throws with status -1 before any body is opened or sent.
            if (interceptor != null && !interceptor.begin(fileLength)) {
                throw new HttpException(-1, "transfer stopped before it began");
            }
            conn.setDoOutput(true);
            // The body is streamed without being buffered in memory; the bytes written must add up
            // to length, or the connection fails.
            conn.setFixedLengthStreamingMode(length);
            OutputStream out = conn.getOutputStream();
            try {
                long sent = 0;
                for (int i = 0; i < heads.size(); i++) {
                    out.write(heads.get(i));
                    Object content = contents.get(i);
                    if (content instanceof File) {
                        // copyFile returns the running total, so with several files the
                        // interceptor sees one count growing across all of them.
                        sent = copyFile((File) content, out, interceptor, sent);
                    } else {
                        out.write((byte[]) content);
                    }
                    out.write(CRLF.getBytes(CHARSET));
                }
                out.write(tail);
                out.flush();
            } finally {
                StreamUtil.close(out);
            }
        } catch (IOException e) {
            conn.disconnect();
            throw new HttpException("POST " + path + " failed", e);
        }
        // The upload is complete; readText now checks the status and reads the answer.
        return readText(conn);
    }

    public String putGetText(String path, HttpParams params, HttpHeaders headers, File file,
            StreamInterceptor interceptor) throws HttpException {
        HttpURLConnection conn = open("PUT", path, params, headers);
        try {
            if (interceptor != null && !interceptor.begin(file.length())) {
                throw new HttpException(-1, "transfer stopped before it began");
            }
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setDoOutput(true);
            // file.length() serves both as the body size and as the total given to begin, so the
            // two agree.
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            try {
                copyFile(file, out, interceptor, 0);
                out.flush();
            } finally {
                StreamUtil.close(out);
            }
        } catch (IOException e) {
            conn.disconnect();
            throw new HttpException("PUT " + path + " failed", e);
        }
        return readText(conn);
    }

    public InputStream getStream(String path, HttpParams params, HttpHeaders headers,
            StreamInterceptor interceptor) throws HttpException {
        HttpURLConnection conn = open("GET", path, params, headers);
        InputStream in = body(conn);
        // getContentLength is -1 when the answer declares no length, and begin receives that -1.
        if (interceptor != null && !interceptor.begin(conn.getContentLength())) {
            StreamUtil.close(in);
            throw new HttpException(-1, "transfer stopped before it began");
        }
        // Without an interceptor the raw body is returned; with one, every byte the caller reads
        // is counted.
        return interceptor == null ? in : intercept(in, interceptor);
    }

    private static InputStream intercept(InputStream in, final StreamInterceptor interceptor) {
        // read(byte[]) needs no override, because FilterInputStream passes it to the
        // three-argument read, which counts it.
        return new FilterInputStream(in) {
            private long received;

            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b != -1) {
                    count(1);
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    count(n);
                }
                return n;
            }

            private void count(int n) throws IOException {
                received += n;
                // A refusal reaches the reader as InterruptedIOException, an IOException, from the
                // read call whose bytes took the count past what accept allows.
                if (!interceptor.accept(received)) {
                    throw new java.io.InterruptedIOException("transfer stopped after " + received + " bytes");
                }
            }
        };
    }

    public boolean postSaveStream(String path, HttpParams params, HttpHeaders headers, File file,
            StreamInterceptor interceptor) throws HttpException {
        // postForm has already sent the form; save then checks the status and writes the answer
        // into the file.
        return save(postForm(path, params, headers), file, interceptor);
    }

    public boolean saveStream(String path, HttpHeaders headers, File file) throws HttpException {
        return saveStream(path, null, headers, file);
    }

    public boolean saveStream(String path, HttpParams params, HttpHeaders headers, File file) throws HttpException {
        return save(open("GET", path, params, headers), file, null);
    }

    private HttpURLConnection open(String method, String path, HttpParams params, HttpHeaders headers)
            throws HttpException {
        String url = host + path;
        if (params != null && params.size() > 0) {
            String query = params.toQueryString();
            if (query.length() > 0) {
                // Example: path "/a?x=1" with query "y=2" gives host + "/a?x=1&y=2". A path
                // without '?' gets "?" before the query, and an empty query adds nothing.
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers put with a null value are skipped rather than sent.
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            return conn;
        } catch (MalformedURLException e) {
            throw new HttpException("bad address " + url, e);
        } catch (IOException e) {
            throw new HttpException(method + " " + url + " failed", e);
        }
    }

    private HttpURLConnection postForm(String path, HttpParams params, HttpHeaders headers) throws HttpException {
        HttpURLConnection conn = open("POST", path, null, headers);
        try {
            // Without params the form is empty, and the POST goes out with Content-Length 0.
            byte[] form = (params == null ? "" : params.toQueryString()).getBytes(CHARSET);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(form);
            } finally {
                StreamUtil.close(out);
            }
        } catch (IOException e) {
            conn.disconnect();
            throw new HttpException("POST " + path + " failed", e);
        }
        // Only the request has been sent here; the caller checks the status later through body.
        return conn;
    }

    /**
     * The body of an HTTP 200 answer; any other status throws HttpException with the body as its
     * message.
     */
    private InputStream body(HttpURLConnection conn) throws HttpException {
        try {
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }
            InputStream err = conn.getErrorStream();
            // The server's error body becomes the exception's message, or the status line's text
            // when there is no error body.
            String message = err == null ? conn.getResponseMessage() : toText(err);
            conn.disconnect();
            throw new HttpException(status, message);
        } catch (IOException e) {
            conn.disconnect();
            // This also covers getResponseCode failing, as on a timeout before any answer, which
            // gives status -1.
            throw new HttpException(conn.getRequestMethod() + " " + conn.getURL() + " failed", e);
        }
    }

    private String readText(HttpURLConnection conn) throws HttpException {
        InputStream in = body(conn);
        try {
            return toText(in);
        } catch (IOException e) {
            throw new HttpException("reading " + conn.getURL() + " failed", e);
        } finally {
            // Disconnects once the text is read or reading failed; body has already disconnected
            // on its own failures.
            conn.disconnect();
        }
    }

    private boolean save(HttpURLConnection conn, File file, StreamInterceptor interceptor) throws HttpException {
        InputStream in = body(conn);
        OutputStream out = null;
        try {
            // A refusal comes before the file is opened, so an existing file is left as it was.
            if (interceptor != null && !interceptor.begin(conn.getContentLength())) {
                throw new HttpException(-1, "transfer stopped before it began");
            }
            // Opening without append replaces any earlier content of the file.
            out = new FileOutputStream(file);
            StreamUtil.streamCopy(in, out, interceptor);
            // True is the only value returned; every failure throws instead.
            return true;
        } catch (IOException e) {
            throw new HttpException("saving " + conn.getURL() + " to " + file + " failed", e);
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(in);
            conn.disconnect();
        }
    }

    private static long copyFile(File file, OutputStream out, StreamInterceptor interceptor, long sent)
            throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[StreamUtil.BYTE_BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                sent += count;
                // sent starts from the total passed in, so accept always receives the count for
                // the whole upload so far.
                if (interceptor != null && !interceptor.accept(sent)) {
                    throw new java.io.InterruptedIOException("transfer stopped after " + sent + " bytes");
                }
            }
            return sent;
        } finally {
            StreamUtil.close(in);
        }
    }

    private static String toText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            StreamUtil.streamCopy(in, buffer, null);
            // The whole answer is held in memory before it is decoded as UTF-8.
            return buffer.toString(CHARSET);
        } finally {
            StreamUtil.close(in);
        }
    }
}
