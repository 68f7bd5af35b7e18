package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Part of the stand-in server (see StandInServer). The server's data folder: JSON files (accounts, tokens and each
 * part's state) and blobs. An empty folder is seeded from the resources under seed/. All access is synchronized on
 * the store.
 */
public class Store {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String[] SEEDS = {"accounts.json"};

    public final File dir;
    private final Map<String, Object> cache = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        for (String seed : SEEDS) {
            File f = new File(dir, seed);
            if (!f.exists()) {
                try (InputStream in = Store.class.getResourceAsStream("/seed/" + seed)) {
                    Files.write(f.toPath(), Exchange.readAll(in));
                }
            }
        }
    }

    /** The JSON file "name.json" as an object of the type, or def's value when the file is missing. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T load(String name, Type type, Supplier<T> def) {
        Object o = cache.get(name);
        if (o == null) {
            File f = new File(dir, name + ".json");
            try {
                o = f.exists() ? GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type) : null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (o == null) {
                o = def.get();
            }
            cache.put(name, o);
        }
        return (T) o;
    }

    public synchronized void save(String name) {
        Object o = cache.get(name);
        if (o == null) {
            return;
        }
        try {
            Files.write(new File(dir, name + ".json").toPath(), GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A folder of the data folder for a part's files. */
    public File folder(String name) {
        File f = new File(dir, name);
        f.mkdirs();
        return f;
    }

    public synchronized String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- accounts and tokens ----

    /** An account of accounts.json. */
    public static class Account {
        public long id;
        public String user_name;
        public String password;
        public String user_type;
        public String identifier;
        /** Accounts of the same person that web SSO can switch to. */
        public List<Long> associated;
    }

    public List<Account> accounts() {
        return load("accounts", new TypeToken<List<Account>>() { }.getType(), ArrayList::new);
    }

    public synchronized Account account(String userName) {
        for (Account a : accounts()) {
            if (a.user_name.equalsIgnoreCase(userName)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(long id) {
        for (Account a : accounts()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Long> tokens() {
        return load("tokens", new TypeToken<Map<String, Long>>() { }.getType(), LinkedHashMap::new);
    }

    /** Issues a token for the account. */
    public synchronized String issueToken(Account a) {
        String t = newToken();
        tokens().put(t, a.id);
        save("tokens");
        return t;
    }

    public synchronized void revokeToken(String token) {
        if (token != null && tokens().remove(token) != null) {
            save("tokens");
        }
    }

    /** The account of a token, or null. */
    public synchronized Account tokenAccount(String token) {
        Long id = token == null ? null : tokens().get(token);
        return id == null ? null : account(id);
    }

    /** The account of the request's X-Hydra-Token; a missing or unknown token is error 101104 (HTTP 500). */
    public Account user(Exchange ex) {
        Account a = tokenAccount(ex.header("X-Hydra-Token"));
        if (a == null) {
            throw new Router.ApiError(500, 101104, "invalid token");
        }
        return a;
    }
}
