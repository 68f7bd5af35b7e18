package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer). One request: its parameters (query, url-encoded form or
 * multipart), headers and body, and the answer.
 */
public class Exchange {

    public static final Gson GSON = new Gson();

    public final HttpExchange http;
    public final String method;
    public final String path;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    /** Multipart file parts by field name. */
    public final Map<String, Part> files = new LinkedHashMap<>();
    private byte[] body;
    private boolean sent;

    public Exchange(HttpExchange http) throws IOException {
        this.http = http;
        this.method = http.getRequestMethod();
        this.path = http.getRequestURI().getRawPath();
        parseQuery(http.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body(), StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type);
        }
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The user name and password (null without a colon) of "Authorization: Basic ...", or null. */
    public String[] basicAuth() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? new String[] {pair, null} : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
    }

    public byte[] body() throws IOException {
        if (body == null) {
            body = readAll(http.getRequestBody());
        }
        return body;
    }

    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** A required parameter; missing gives HTTP 500 with code 100001. */
    public String need(String name) {
        String v = param(name);
        if (v == null) {
            throw new Router.ApiError(500, 100001, "missing parameter " + name);
        }
        return v;
    }

    /** The slice of the list from the start parameter, at most count parameter long (missing or negative: all). */
    public <T> List<T> page(List<T> all, String start, String count) {
        int from = (int) Math.min(all.size(), Math.max(0, longParam(start, 0)));
        long length = longParam(count, -1);
        int to = length < 0 ? all.size() : (int) Math.min(all.size(), from + length);
        return new ArrayList<>(all.subList(from, to));
    }

    public List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? new ArrayList<String>() : v;
    }

    public long longParam(String name, long def) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Router.ApiError(500, 100001, "bad parameter " + name);
        }
    }

    /** A JSON object of the keys and values given in turn. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    public void json(Object o) throws IOException {
        send(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public void text(String s) throws IOException {
        send(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Text made safe to put into HTML. */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void ok() throws IOException {
        send(200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    public void error(int status, int code, String message) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("code", code);
        m.put("message", message);
        send(status, "application/json; charset=UTF-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] data) throws IOException {
        if (sent) {
            return;
        }
        sent = true;
        if (type != null) {
            http.getResponseHeaders().set("Content-Type", type);
        }
        http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = http.getResponseBody();
            out.write(data);
            out.flush();
        }
    }

    void close() {
        if (!sent) {
            try {
                send(204, null, new byte[0]);
            } catch (IOException ignored) {
            }
        }
        http.close();
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String type) throws IOException {
        int i = type.indexOf("boundary=");
        if (i < 0) {
            return;
        }
        String boundary = type.substring(i + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] data = body();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(data, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(data, headerEnd + 4, content, 0, content.length);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, new Part(filename, content));
                } else {
                    params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An uploaded file. */
    public static class Part {
        public final String filename;
        public final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }
}
