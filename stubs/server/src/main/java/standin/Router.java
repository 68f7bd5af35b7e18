package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer). Dispatches a request by method and path: exact paths first, then
 * the longest registered prefix ending in "/".
 */
public class Router implements HttpHandler {

    /** One route's work. */
    public interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();

    /** method: GET, POST, PUT, DELETE or "*"; path: exact, or a prefix when it ends with "/". */
    public void add(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(http);
        try {
            Handler h = find(http.getRequestMethod(), ex.path);
            if (h == null) {
                ex.send(404, "text/plain", ("no route " + http.getRequestMethod() + " " + ex.path).getBytes("UTF-8"));
            } else {
                h.handle(ex);
            }
        } catch (ApiError e) {
            ex.error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ex.error(500, 100002, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Handler find(String method, String path) {
        for (String m : new String[] {method, "*"}) {
            Handler h = routes.get(m + " " + path);
            if (h != null) {
                return h;
            }
        }
        Handler best = null;
        int len = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            int sp = key.indexOf(' ');
            String m = key.substring(0, sp), p = key.substring(sp + 1);
            if (p.endsWith("/") && path.startsWith(p) && (m.equals(method) || m.equals("*")) && p.length() > len) {
                best = e.getValue();
                len = p.length();
            }
        }
        return best;
    }

    /** Thrown by a handler to answer with an error: HTTP status and the API's {error_code, message}. */
    public static class ApiError extends RuntimeException {
        public final int status;
        public final int code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
