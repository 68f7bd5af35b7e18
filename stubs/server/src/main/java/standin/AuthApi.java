package standin;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sign in and account: /2/login, the web SSO (server info, login page, application token, associated accounts,
 * switch), the version check, user info and profile picture, logout. Stand-in for the product's sign-in service.
 *
 * Data folder: accounts.json (with "associated" account ids), tokens.json, msso.json (SSO requests and sessions),
 * version.json ({"latest_version", "minimum_version", ...}: a client below the minimum must upgrade, below the
 * latest may), profiles/&lt;account id&gt; (profile pictures).
 */
public class AuthApi implements StandInServer.Api {

    static final String SSO_DIR = "/ssobrt/";

    private Store store;
    private String base;

    @Override
    public void register(StandInServer server, Router router) {
        store = server.store;
        base = server.base;
        router.add("POST", "/2/login", this::login);
        router.add("*", "/2/msso/server_info", this::serverInfo);
        router.add("*", SSO_DIR + "login.jsp", this::loginPage);
        router.add("GET", SSO_DIR + "response.jsp", ex -> page(ex, "Signed in", "<p>Signed in.</p>"));
        router.add("POST", "/2/msso/token", this::applicationToken);
        router.add("POST", "/2/msso/list/association/account", this::associatedAccounts);
        router.add("POST", "/2/msso/account/switch", this::switchAccount);
        router.add("GET", "/2/client/version", this::version);
        router.add("GET", "/2/user/info", this::userInfo);
        router.add("GET", "/2/user/profile", this::profile);
        router.add("POST", "/2/user/profile/modify", this::modifyProfile);
        router.add("DELETE", "/2/logout", this::logout);
    }

    /** Authorization: Basic base64(user:password) → {token, user_name, user_type}. */
    private void login(Exchange ex) throws Exception {
        String[] pair = ex.basicAuth();
        if (pair == null) {
            throw new Router.ApiError(500, 101216, "authentication failed");
        }
        Store.Account a = store.account(pair[0]);
        if (a == null) {
            throw new Router.ApiError(500, 101204, "no such account");
        }
        if (!a.password.equals(pair[1])) {
            throw new Router.ApiError(500, 101216, "wrong password");
        }
        ex.json(tokenOf(a));
    }

    private Map<String, Object> tokenOf(Store.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", store.issueToken(a));
        m.put("user_name", a.user_name);
        m.put("user_type", a.user_type);
        return m;
    }

    // ---- web SSO ----

    /** SSO requests (cp request id → application id) and sessions (access token → account id). */
    static class Msso {
        Map<String, String> requests = new LinkedHashMap<>();
        Map<String, Long> sessions = new LinkedHashMap<>();
    }

    private Msso msso() {
        return store.load("msso", Msso.class, Msso::new);
    }

    /** A new SSO request: the login page's address, its request id and the application id (the OTAC key). */
    private void serverInfo(Exchange ex) throws Exception {
        String request = UUID.randomUUID().toString();
        String application = UUID.randomUUID().toString();
        synchronized (store) {
            msso().requests.put(request, application);
            store.save("msso");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("login_url", base + SSO_DIR + "login.jsp");
        m.put("cp_request_id", request);
        m.put("application_id", application);
        ex.json(m);
    }

    /** GET: the sign-in form. POST: checks request, OTAC and password, then redirects to response.jsp?accessToken=. */
    private void loginPage(Exchange ex) throws Exception {
        String request = ex.param("cpRequestId", "");
        String otac = ex.param("otac", "");
        String error = null;
        if (ex.method.equals("POST")) {
            checkOtac(request, otac);
            Store.Account a = store.account(ex.param("username", ""));
            if (a != null && a.password.equals(ex.param("password", ""))) {
                String access = store.newToken();
                synchronized (store) {
                    msso().sessions.put(access, a.id);
                    store.save("msso");
                }
                ex.http.getResponseHeaders().set("Location", base + SSO_DIR + "response.jsp?accessToken=" + access);
                ex.send(302, "text/html", new byte[0]);
                return;
            }
            error = "Wrong e-mail or password.";
        }
        page(ex, "Sign in", (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"login.jsp\">"
                + "<input type=\"hidden\" name=\"cpRequestId\" value=\"" + Exchange.escape(request) + "\">"
                + "<input type=\"hidden\" name=\"applicationId\" value=\"" + Exchange.escape(ex.param("applicationId", "")) + "\">"
                + "<input type=\"hidden\" name=\"otac\" value=\"" + Exchange.escape(otac) + "\">"
                + "<p><input id=\"username\" name=\"username\" type=\"email\" placeholder=\"E-mail\"></p>"
                + "<p><input id=\"password\" name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    /** The OTAC is the device record AES-encrypted with the application id's key: it must decrypt to "AND#...". */
    private void checkOtac(String request, String otac) {
        String application;
        synchronized (store) {
            application = msso().requests.get(request);
        }
        if (application == null) {
            throw new Router.ApiError(500, 101110, "unknown SSO request");
        }
        try {
            byte[] key = application.replace("-", "").substring(3, 19).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            if (new String(c.doFinal(Base64.getMimeDecoder().decode(otac)), StandardCharsets.UTF_8).startsWith("AND#")) {
                return;
            }
        } catch (Exception ignored) {
            // falls through to the error
        }
        throw new Router.ApiError(500, 101110, "invalid OTAC");
    }

    /** The SSO session of sso_token (or access_token); cp_request_id and otac, when sent, must be a request and its device's OTAC. */
    private Store.Account session(Exchange ex) {
        String access = ex.param("sso_token", ex.param("access_token"));
        Long s;
        synchronized (store) {
            s = access == null ? null : msso().sessions.get(access);
        }
        if (s == null) {
            throw new Router.ApiError(500, 101110, "invalid SSO token");
        }
        if (ex.param("cp_request_id") != null) {
            // the account screen puts the Base64 otac into the query unencoded: a '+' arrives as a space
            checkOtac(ex.param("cp_request_id"), ex.param("otac", "").replace(' ', '+'));
        }
        return store.account(s);
    }

    /** access_token (from response.jsp) → the application's {token, user_name, user_type}. */
    private void applicationToken(Exchange ex) throws Exception {
        ex.json(tokenOf(session(ex)));
    }

    private List<Store.Account> associated(Store.Account a) {
        List<Store.Account> list = new ArrayList<>();
        if (a.associated != null) {
            for (Long id : a.associated) {
                Store.Account other = store.account(id);
                if (other != null) {
                    list.add(other);
                }
            }
        }
        return list;
    }

    /** [{user_id, user_name}] of the accounts associated with the SSO session's account. */
    private void associatedAccounts(Exchange ex) throws Exception {
        store.user(ex);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Account a : associated(session(ex))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", a.id);
            m.put("user_name", a.user_name);
            list.add(m);
        }
        ex.json(list);
    }

    /** login_user_id (an associated account) → its {token, user_name, user_type}. */
    private void switchAccount(Exchange ex) throws Exception {
        store.user(ex);
        long target = ex.longParam("login_user_id", -1);
        for (Store.Account a : associated(session(ex))) {
            if (a.id == target) {
                ex.json(tokenOf(a));
                return;
            }
        }
        throw new Router.ApiError(500, 101204, "no such associated account");
    }

    // ---- version check ----

    /** upgrade: 2 (forced) below minimum_version, 1 (optional) below latest_version, else 0. */
    private void version(Exchange ex) throws Exception {
        File file = new File(store.dir, "version.json");
        Map<String, Object> v = new LinkedHashMap<>();
        if (file.exists()) { // read on each check: a test or an operator edits it while the server runs
            v.putAll(Exchange.GSON.<Map<String, Object>>fromJson(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType()));
        }
        String latest = String.valueOf(v.getOrDefault("latest_version", "1.0"));
        String client = ex.need("client_version");
        int upgrade = compare(client, String.valueOf(v.getOrDefault("minimum_version", "0"))) < 0 ? 2
                : compare(client, latest) < 0 ? 1 : 0;
        v.put("upgrade", upgrade);
        v.put("latest_version", latest);
        v.remove("minimum_version");
        v.putIfAbsent("upgrade_title", "New version " + latest);
        v.putIfAbsent("upgrade_sub_texts", "Version " + latest + " is available.");
        ex.json(v);
    }

    /** Compares dotted version numbers part by part ("1.10" is above "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---- user ----

    private void userInfo(Exchange ex) throws Exception {
        Store.Account a = store.user(ex);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("user_name", a.user_name);
        m.put("identifier", a.identifier);
        m.put("user_type", a.user_type);
        ex.json(m);
    }

    private File profileFile(Store.Account a) {
        return new File(store.folder("profiles"), String.valueOf(a.id));
    }

    /** The stored profile picture as it was uploaded (width and height are the client's display size). */
    private void profile(Exchange ex) throws Exception {
        File f = profileFile(store.user(ex));
        if (!f.exists()) {
            throw new Router.ApiError(500, 101300, "no profile picture");
        }
        ex.send(200, "image/png", Files.readAllBytes(f.toPath()));
    }

    /** A multipart file part, or a raw body, becomes the profile picture. */
    private void modifyProfile(Exchange ex) throws Exception {
        Store.Account a = store.user(ex);
        byte[] data = ex.files.isEmpty() ? ex.body() : ex.files.values().iterator().next().content;
        if (data.length == 0) {
            throw new Router.ApiError(500, 100001, "missing parameter file_upload");
        }
        Files.write(profileFile(a).toPath(), data);
        ex.ok();
    }

    private void logout(Exchange ex) throws Exception {
        store.user(ex);
        store.revokeToken(ex.header("X-Hydra-Token"));
        ex.ok();
    }

    // ---- pages ----

    private static void page(Exchange ex, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
        ex.send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
