package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to: the cloud API of the current part (/2/...), the older API (/api/...),
 * the SSO login pages, the version check and the home storage device (its cloud relay, file server, media server
 * and renderers). It keeps its data for real in a data folder. Not the product's server: a small working replacement.
 *
 * Usage: StandInServer [port] [dataDir]   (defaults: 18080 and data, under the working folder; an empty data folder
 * is seeded from the seed/ resources). `mvn -B -pl stubs/server compile exec:java` passes 18080 and target/data, which
 * lies under the folder Maven is started in (the project root), not under stubs/server.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final Router router = new Router();
    public final Store store;
    public final String base;

    public StandInServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", router);
        for (Api api : apis()) {
            api.register(this, router);
        }
    }

    /** Every part of the server; each registers its own routes. */
    private List<Api> apis() {
        List<Api> list = new ArrayList<>();
        list.add(new AuthApi());
        list.add(new CloudApi());
        list.add(new ShareApi());
        list.add(new OldApi());
        list.add(new HomeApi());
        list.add(new DeviceApi());
        return list;
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "data");
        new StandInServer(port, data).start();
        System.out.println("stand-in server on 127.0.0.1:" + port + ", data in " + data.getAbsolutePath());
    }

    /** A part of the server. */
    public interface Api {
        void register(StandInServer server, Router router);
    }
}
