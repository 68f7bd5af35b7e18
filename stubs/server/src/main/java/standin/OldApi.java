/*
 * Maps each route to a handler that resolves the caller's account through the store, then, for
 * most handlers, works under a lock on the store object on the State loaded by state() and
 * persists changes with save(). Files and folders form a tree through parent ids: a node counts as
 * trashed when it or any ancestor is, and access is granted to the owner or through a share placed
 * on the node or an ancestor. Uploads are matched by content hash, so preupload answers 201 and
 * records the file without a transfer when a blob of that hash and size already exists. Listings
 * pass through groups(), which sorts, pages and buckets the nodes.
 */
package standin;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the older generation's server (/api/...): password token, its SSO pages (/sso/...), account, quota,
 * files and folders, trash, favourites, upload and download, thumbnails, private shares, public links and their web
 * page (/storeshare/link/view/...) and contact backups (the version check is AuthApi's). Not the
 * product's server: a small working replacement keeping its data for real in the data folder (old.json, files in
 * old-blobs/ named by their SHA-512). Accounts and tokens are the current part's ones (Store).
 */
public class OldApi implements StandInServer.Api {

    static final long GB = 1024L * 1024 * 1024;
    /** The web portal of this generation's links (the current part's are at /link/view/). */
    static final String PORTAL = "/storeshare";
    static final String[] PHOTO = {"jpg", "jpeg", "png", "gif", "bmp"};
    static final String[] VIDEO = {"mp4", "3gp", "avi", "mov", "wmv", "mpg", "ts", "flv", "mkv"};
    static final String[] DOCUMENT = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "xml", "html",
        "htm", "css", "vsd", "mpp"};

    /** A file or folder. */
    public static class Node {
        public long id;
        public long owner;
        public long parent;
        public String name;
        public String type; // "File" or "Directory"
        public long size;
        public String hash;
        public long ctime;
        public long mtime;
        public int favourite;
        public long favorite_time;
        public boolean trashed;
        public long trash_time;
    }

    /** A private share of a folder with members. */
    public static class Share {
        public long id;
        public long owner;
        public String title;
        public String description;
        public long date;
        public long content;
        public List<Member> members = new ArrayList<>();
    }

    public static class Member {
        public long id;
        public String email;
        public int permission; // 1 read, 2 read and write
    }

    /** A public link. */
    public static class Link {
        public String key;
        public long owner;
        public String title;
        public long date;
        public List<Long> files = new ArrayList<>();
    }

    /** A contact backup ("0", "1" before a restore) or a restore record ("2"). */
    public static class Backup {
        public long id;
        public long owner;
        public String type;
        public String os_name;
        public String os_version;
        public String device;
        public String backup_time;
        public String total;
        public String restore_time;
        public String contacts;
    }

    /** The older part's data (old.json). */
    public static class State {
        public long next = 100;
        public Map<Long, Long> homedirs = new LinkedHashMap<>();
        public Map<Long, Long> quota = new LinkedHashMap<>();
        public Map<Long, Integer> warningUsage = new LinkedHashMap<>();
        public List<Node> nodes = new ArrayList<>();
        public List<Share> shares = new ArrayList<>();
        public List<Link> links = new ArrayList<>();
        public List<Backup> backups = new ArrayList<>();
        public Map<String, Long> ssoTokens = new LinkedHashMap<>();
    }

    private Store store;
    private String base;

    @Override
    public void register(StandInServer server, Router r) {
        store = server.store;
        base = server.base;
        // sign in
        r.add("GET", "/api/0/auth/token", this::token);
        r.add("POST", "/api/1/auth/remove_token/", ex -> {
            store.user(ex);
            store.revokeToken(ex.header("X-Hydra-Token"));
            ex.ok();
        });
        r.add("GET", "/api/1/auth/login_page/", this::loginPage);
        r.add("*", "/sso/IdeasLogin.jsp", this::ssoLogin);
        r.add("GET", "/sso/response.jsp", ex -> html(ex, "<p>Signed in.</p>"));
        r.add("GET", "/api/1/auth/app_token/", this::appToken);
        // account
        r.add("GET", "/api/0/account/view/", this::account);
        r.add("GET", "/api/0/account/access_url/", ex -> {
            store.user(ex);
            ex.json(Exchange.map("WEB_PORTAL_URL", base + PORTAL));
        });
        r.add("GET", "/api/0/self/space", this::space);
        r.add("GET", "/api/1/notification/threshold/", ex -> {
            Store.Account a = store.user(ex);
            synchronized (store) {
                ex.json(Exchange.map("space_used", (used(a.id, false) * 100 / quota(a.id)) + "%"));
            }
        });
        r.add("GET", "/api/1/notification/usage/", ex -> {
            Store.Account a = store.user(ex);
            ex.json(Exchange.map("warning_usage", state().warningUsage.getOrDefault(a.id, 100)));
        });
        // listings
        r.add("GET", "/api/1/dir/group/", this::dirGroup);
        r.add("POST", "/api/1/file/group/", this::mediaGroup);
        r.add("GET", "/api/1/trash/group/", this::trashGroup);
        r.add("POST", "/api/1/file/search/", this::search);
        // file actions
        r.add("POST", "/api/0/dir/make/", this::makeDir);
        r.add("POST", "/api/0/multi/objs/cp/", ex -> copyOrMove(ex, true));
        r.add("POST", "/api/0/multi/objs/mv/", ex -> copyOrMove(ex, false));
        r.add("POST", "/api/1/file/rename/", this::rename);
        r.add("POST", "/api/0/multi/objs/rm/", this::remove);
        r.add("POST", "/api/0/multi/objs/rs/", this::restore);
        r.add("POST", "/api/1/file/favorite/mark/", ex -> favourite(ex, 1));
        r.add("POST", "/api/1/file/favorite/cancel/", ex -> favourite(ex, 0));
        // transfers
        r.add("POST", "/api/2/file/preupload/", ex -> preupload(ex, "parent_dir_id", "name", "hash", "size"));
        r.add("POST", "/api/2/file/upload/", ex -> upload(ex, "parent_id"));
        r.add("POST", "/api/1/file/upload_media/", ex -> preupload(ex, null, "file_name", "filehash", "filesize"));
        r.add("POST", "/api/2/file/put_media/", ex -> upload(ex, null));
        r.add("POST", "/api/0/multi/objs/dl/", ex -> download(ex, 0, 0));
        r.add("GET", "/api/1/file/slide_image/", ex -> download(ex, (int) ex.longParam("width", 0),
            (int) ex.longParam("height", 0)));
        r.add("GET", "/api/1/file/thumbnail/", ex -> download(ex, -160, -160));
        // private shares
        r.add("POST", "/api/0/share/link/add/", this::shareAdd);
        r.add("POST", "/api/0/share/link/modify/", this::shareModify);
        r.add("POST", "/api/0/share/link/rm/", this::shareRemove);
        r.add("POST", "/api/0/share/member/quit/", this::shareQuit);
        r.add("GET", "/api/0/share/link/list/owner", ex -> shareList(ex, true));
        r.add("GET", "/api/0/share/link/list/receiver", ex -> shareList(ex, false));
        r.add("GET", "/api/0/share/link/info/", this::shareInfo);
        r.add("GET", "/api/0/share/member/list/", this::shareMembers);
        // public links
        r.add("POST", "/api/0/multi/links/add/", this::linkAdd);
        r.add("GET", "/api/0/share/url/list/", this::linkList);
        r.add("GET", "/api/0/share/url/file/", this::linkFiles);
        r.add("POST", "/api/0/share/url/rm/", this::linkRemove);
        r.add("GET", PORTAL + "/link/view/", this::linkPage);
        // contacts
        r.add("POST", "/api/1/contact/backup/", this::backup);
        r.add("POST", "/api/1/contact/backup/info/", this::backupInfo);
        r.add("POST", "/api/1/contact/backup/history/", this::backupHistory);
        r.add("POST", "/api/1/contact/backup/delete/", this::backupDelete);
        r.add("POST", "/api/1/contact/backup/restore/", this::backupRestore);
    }

    private State state() {
        return store.load("old", State.class, State::new);
    }

    private void save() {
        store.save("old");
    }

    private static Router.ApiError error(int code, String message) {
        return new Router.ApiError(500, code, message);
    }

    private static void html(Exchange ex, String body) throws IOException {
        ex.send(200, "text/html; charset=UTF-8",
            ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- sign in ----

    private Store.Account check(String user, String password) {
        Store.Account a = user == null ? null : store.account(user);
        return a != null && a.password.equals(password) ? a : null;
    }

    /** GET /api/0/auth/token with Authorization: Basic: the token as plain text. */
    private void token(Exchange ex) throws IOException {
        String[] up = ex.basicAuth();
        Store.Account a = up == null ? null : check(up[0], up[1]);
        if (a == null) {
            throw new Router.ApiError(401, 101216, "wrong user name or password");
        }
        ex.text(store.issueToken(a));
    }

    /** The SSO login page's address and the ids of this sign-in request (otac is the device's token). */
    private void loginPage(Exchange ex) throws IOException {
        String request = store.newToken();
        ex.json(Exchange.map("url", base + "/sso/IdeasLogin.jsp?cp_request_id=" + request, "cp_request_id", request,
            "application_id", java.util.UUID.randomUUID().toString()));
    }

    /** The SSO login form; a right name and password go on to /sso/response.jsp with a one-time SSO token. */
    private void ssoLogin(Exchange ex) throws IOException {
        String message = "";
        if ("POST".equals(ex.method)) {
            Store.Account a = check(ex.param("username"), ex.param("password"));
            if (a != null) {
                String sso = store.newToken();
                synchronized (store) {
                    state().ssoTokens.put(sso, a.id);
                    save();
                }
                ex.http.getResponseHeaders().set("Location", base + "/sso/response.jsp?accessToken=" + sso
                    + "&tokenApplicationExpiry=" + (CloudApi.now() + 3600));
                ex.send(302, "text/plain", new byte[0]);
                return;
            }
            message = "<p>Wrong user name or password.</p>";
        }
        html(ex, message + "<form method=\"post\"><input name=\"username\" placeholder=\"E-mail\"/>"
            + "<input name=\"password\" type=\"password\" placeholder=\"Password\"/>"
            + "<input type=\"submit\" value=\"Sign in\"/></form>");
    }

    /** Exchanges a one-time SSO token for the application's token (plain text). */
    private void appToken(Exchange ex) throws IOException {
        Long id;
        synchronized (store) {
            id = state().ssoTokens.remove(ex.need("access_token"));
            save();
        }
        if (id == null) {
            throw new Router.ApiError(401, 101104, "invalid SSO token");
        }
        ex.text(store.issueToken(store.account(id)));
    }

    // ---- account and quota ----

    private long homedir(Store.Account a) {
        synchronized (store) {
            State s = state();
            Long id = s.homedirs.get(a.id);
            if (id == null) {
                Node n = newNode(a.id, 0, "My Files", "Directory");
                s.homedirs.put(a.id, n.id);
                save();
                id = n.id;
            }
            return id;
        }
    }

    private void account(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        ex.json(Exchange.map("homedir", homedir(a), "identifier", a.identifier, "email", a.user_name));
    }

    private long quota(long owner) {
        return state().quota.getOrDefault(owner, 5 * GB);
    }

    /** Bytes of the owner's files (all, or only those in the trash). */
    private long used(long owner, boolean trashOnly) {
        long sum = 0;
        for (Node n : state().nodes) {
            if (n.owner == owner && "File".equals(n.type) && (!trashOnly || !alive(n))) {
                sum += n.size;
            }
        }
        return sum;
    }

    private void space(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            long used = used(a.id, false);
            ex.json(Exchange.map("space_available", String.valueOf(Math.max(0, quota(a.id) - used)), "quota",
                String.valueOf(quota(a.id)), "space_used", String.valueOf(used), "space_used_trash",
                String.valueOf(used(a.id, true))));
        }
    }

    // ---- the tree ----

    private Node newNode(long owner, long parent, String name, String type) {
        State s = state();
        Node n = new Node();
        n.id = s.next++;
        n.owner = owner;
        n.parent = parent;
        n.name = name;
        n.type = type;
        n.ctime = n.mtime = CloudApi.now();
        s.nodes.add(n);
        return n;
    }

    private Node node(long id) {
        for (Node n : state().nodes) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    /** Not in the trash, nor inside a folder that is. */
    private boolean alive(Node n) {
        for (Node x = n; x != null; x = node(x.parent)) {
            if (x.trashed) {
                return false;
            }
        }
        return true;
    }

    /** 2 owner or read-write member of a share holding the node, 1 read-only member, 0 none. */
    private int permission(Store.Account a, Node n) {
        if (n == null) {
            return 0;
        }
        if (n.owner == a.id) {
            return 2;
        }
        int best = 0;
        for (Node x = n; x != null; x = node(x.parent)) {
            for (Share s : state().shares) {
                if (s.content == x.id) {
                    Member m = member(s, a);
                    best = m == null ? best : Math.max(best, m.permission);
                }
            }
        }
        return best;
    }

    private static Member member(Share s, Store.Account a) {
        for (Member m : s.members) {
            if (m.email.equalsIgnoreCase(a.user_name) || m.email.equalsIgnoreCase(a.identifier)) {
                return m;
            }
        }
        return null;
    }

    /** The node of the id, checked to be reachable by the account with the permission asked. */
    private Node need(Store.Account a, String id, int perm) {
        Node n;
        try {
            n = node(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            n = null;
        }
        if (n == null || permission(a, n) == 0) {
            throw error(101301, "no such file or folder " + id);
        }
        if (permission(a, n) < perm) {
            throw error(101303, "permission denied");
        }
        return n;
    }

    private Node child(long parent, String name) {
        for (Node n : state().nodes) {
            if (n.parent == parent && !n.trashed && n.name.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    private String uniqueName(long parent, String name) {
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        for (int i = 1; child(parent, candidate) != null; i++) {
            candidate = stem + " (" + i + ")" + ext;
        }
        return candidate;
    }

    private void checkFree(long parent, String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/")) {
            throw error(101305, "invalid name");
        }
        if (child(parent, name) != null) {
            throw error(101302, "a file or folder named " + name + " already exists");
        }
    }

    private List<Node> children(long parent) {
        List<Node> list = new ArrayList<>();
        for (Node n : state().nodes) {
            if (n.parent == parent) {
                list.add(n);
            }
        }
        return list;
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    // ---- listings: GroupBean arrays ----

    private static Map<String, Object> bean(Node n) {
        return Exchange.map("id", n.id, "name", n.name, "type", n.type,
            "suffix_name", "File".equals(n.type) ? suffix(n.name) : "", "size", n.size, "ctime", n.ctime,
            "mtime", n.mtime, "favourite", n.favourite, "favorite_time", n.favorite_time, "parent_id", n.parent);
    }

    /** Sorts, pages (offset, length) and groups the nodes: by initial, by date, or favourites first. */
    private void groups(Exchange ex, List<Node> nodes, String defaultSort) throws IOException {
        String field = ex.param("sort_field", defaultSort);
        field = field == null || field.isEmpty() ? defaultSort : field;
        Comparator<Node> order;
        if ("name".equals(field)) {
            order = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        } else if ("favorite".equals(field)) {
            order = Comparator.<Node>comparingInt(n -> n.favourite).thenComparingLong(n -> n.favorite_time);
        } else if ("trash_time".equals(field)) {
            order = Comparator.comparingLong(n -> n.trash_time);
        } else {
            order = Comparator.comparingLong(n -> n.ctime);
        }
        nodes.sort("desc".equals(ex.param("sort_type")) ? order.reversed() : order);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, Object>> data = null;
        String last = null;
        for (Node n : ex.page(nodes, "offset", "length")) {
            String key;
            if ("name".equals(field)) {
                char c = Character.toUpperCase(n.name.charAt(0));
                key = Character.isLetter(c) ? String.valueOf(c) : "#";
            } else if ("favorite".equals(field)) {
                key = n.favourite == 1 ? "Favourites" : "Others";
            } else {
                key = day.format(new Date(("trash_time".equals(field) ? n.trash_time : n.ctime) * 1000));
            }
            if (!key.equals(last)) {
                data = new ArrayList<>();
                groups.add(Exchange.map("group_count", 0, "group_name", field, "group_value", key, "group_type", field,
                    "group_data", data));
                last = key;
            }
            data.add(bean(n));
            groups.get(groups.size() - 1).put("group_count", data.size());
        }
        ex.json(groups);
    }

    private void dirGroup(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Node dir = need(a, ex.need("parent_dir_id"), 1);
            List<Node> list = new ArrayList<>();
            for (Node n : children(dir.id)) {
                if (!n.trashed) {
                    list.add(n);
                }
            }
            groups(ex, list, "name");
        }
    }

    /** The account's files of the media types: "" all, P photos, V videos, D documents. */
    private void mediaGroup(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        List<String> types = ex.params("media_type");
        synchronized (store) {
            List<Node> list = new ArrayList<>();
            for (Node n : state().nodes) {
                if (n.owner == a.id && "File".equals(n.type) && alive(n)) {
                    String s = suffix(n.name);
                    if (types.isEmpty() || types.contains("") || types.contains("P") && List.of(PHOTO).contains(s)
                        || types.contains("V") && List.of(VIDEO).contains(s)
                        || types.contains("D") && List.of(DOCUMENT).contains(s)) {
                        list.add(n);
                    }
                }
            }
            groups(ex, list, "ctime");
        }
    }

    private void trashGroup(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        String name = ex.param("search_file_name", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            List<Node> list = new ArrayList<>();
            for (Node n : state().nodes) {
                if (n.owner == a.id && n.trashed && n.name.toLowerCase(Locale.ROOT).contains(name)) {
                    list.add(n);
                }
            }
            groups(ex, list, "trash_time");
        }
    }

    private void search(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        String name = ex.param("search_file_name", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            List<Node> list = new ArrayList<>();
            long home = homedir(a);
            for (Node n : state().nodes) {
                if (n.owner == a.id && n.id != home && alive(n) && n.name.toLowerCase(Locale.ROOT).contains(name)) {
                    list.add(n);
                }
            }
            groups(ex, list, "name");
        }
    }

    // ---- file actions ----

    private void makeDir(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Node parent = need(a, ex.need("parent_id"), 2);
            String name = ex.need("dir_name").trim();
            if ("1".equals(ex.param("is_rename"))) {
                name = uniqueName(parent.id, name);
            }
            checkFree(parent.id, name);
            Node n = newNode(parent.owner, parent.id, name, "Directory");
            save();
            ex.json(bean(n));
        }
    }

    private List<Node> targets(Store.Account a, Exchange ex, int perm) {
        List<Node> list = new ArrayList<>();
        for (String id : ex.params("file_id")) {
            list.add(need(a, id, perm));
        }
        return list;
    }

    private void copyOrMove(Exchange ex, boolean copy) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Node dest = need(a, ex.need("dest_folder_id"), 2);
            for (Node n : targets(a, ex, copy ? 1 : 2)) {
                for (Node x = dest; x != null; x = node(x.parent)) {
                    if (x.id == n.id) {
                        throw error(101304, "a folder can't go into itself");
                    }
                }
                if (copy) {
                    copyTree(n, dest, uniqueName(dest.id, n.name));
                } else if (n.parent != dest.id) {
                    checkFree(dest.id, n.name);
                    n.parent = dest.id;
                    n.mtime = CloudApi.now();
                }
            }
            save();
            ex.ok();
        }
    }

    private void copyTree(Node n, Node dest, String name) {
        Node c = newNode(dest.owner, dest.id, name, n.type);
        c.size = n.size;
        c.hash = n.hash;
        for (Node child : children(n.id)) {
            if (!child.trashed) {
                copyTree(child, c, child.name);
            }
        }
    }

    private void rename(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Node n = need(a, ex.need("file_id"), 2);
            String name = ex.need("new_file_name").trim();
            if (!name.equals(n.name)) {
                if (!name.equalsIgnoreCase(n.name)) {
                    checkFree(n.parent, name);
                }
                n.name = name;
                n.mtime = CloudApi.now();
                save();
            }
            ex.ok();
        }
    }

    /** Moves to the trash; what is already in the trash is deleted for good. */
    private void remove(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (Node n : targets(a, ex, 2)) {
                if (homedir(a) == n.id) {
                    throw error(101303, "the home folder can't be deleted");
                }
                if (n.trashed) {
                    deleteTree(n);
                } else {
                    n.trashed = true;
                    n.trash_time = CloudApi.now();
                }
            }
            save();
            ex.ok();
        }
    }

    private void deleteTree(Node n) {
        for (Node c : children(n.id)) {
            deleteTree(c);
        }
        state().nodes.remove(n);
    }

    private void restore(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (Node n : targets(a, ex, 2)) {
                Node parent = node(n.parent);
                if (parent == null || !alive(parent)) {
                    n.parent = homedir(store.account(n.owner));
                }
                n.name = uniqueName(n.parent, n.name);
                n.trashed = false;
            }
            save();
            ex.ok();
        }
    }

    private void favourite(Exchange ex, int value) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (Node n : targets(a, ex, 1)) {
                n.favourite = value;
                n.favorite_time = CloudApi.now();
            }
            save();
            ex.ok();
        }
    }

    // ---- upload and download ----

    private File blob(String hash) {
        return new File(store.folder("old-blobs"), hash.toLowerCase(Locale.ROOT));
    }

    /** The folder an upload goes to: the one named, or for camera uploads (no folder) "Camera" in the home folder. */
    private Node uploadFolder(Store.Account a, String id) {
        if (id != null) {
            return need(a, id, 2);
        }
        long home = homedir(a);
        Node camera = child(home, "Camera");
        return camera != null ? camera : newNode(a.id, home, "Camera", "Directory");
    }

    /** Puts the content into the folder: a new file, or new content for the file of that name. */
    private void store(Node folder, String name, String hash, long size) {
        long extra = size;
        Node n = child(folder.id, name);
        if (n != null && "File".equals(n.type)) {
            extra -= n.size;
        } else if (n != null) {
            throw error(101302, "a folder named " + name + " already exists");
        }
        if (extra > 0 && used(folder.owner, false) + extra > quota(folder.owner)) {
            throw new Router.ApiError(402, 101401, "not enough space");
        }
        if (n == null) {
            n = newNode(folder.owner, folder.id, name, "File");
        }
        n.size = size;
        n.hash = hash.toLowerCase(Locale.ROOT);
        n.mtime = CloudApi.now();
        save();
    }

    /** Before an upload: 402 when it can't fit, 201 when the server has the content already (nothing to send). */
    private void preupload(Exchange ex, String folderParam, String nameParam, String hashParam, String sizeParam)
        throws IOException {
        Store.Account a = store.user(ex);
        String hash = ex.need(hashParam);
        long size = ex.longParam(sizeParam, 0);
        synchronized (store) {
            Node folder = uploadFolder(a, folderParam == null ? null : ex.need(folderParam));
            if (size > 0 && used(folder.owner, false) + size > quota(folder.owner)) {
                throw new Router.ApiError(402, 101401, "not enough space");
            }
            File b = blob(hash);
            if (b.isFile() && b.length() == size) {
                store(folder, ex.need(nameParam), hash, size);
                ex.send(201, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        ex.ok();
    }

    /** Multipart upload (file_upload): the content is kept under its own SHA-512. */
    private void upload(Exchange ex, String folderParam) throws Exception {
        Store.Account a = store.user(ex);
        Exchange.Part part = ex.files.get("file_upload");
        if (part == null) {
            throw error(100001, "missing parameter file_upload");
        }
        String hash = CloudApi.sha512(part.content);
        synchronized (store) {
            Node folder = uploadFolder(a, folderParam == null ? null : ex.need(folderParam));
            String name = ex.param("name", part.filename);
            store(folder, name, hash, part.content.length);
            Files.write(blob(hash).toPath(), part.content);
        }
        ex.ok();
    }

    /** The file's content; w, h > 0 fit an image into w x h (slide image), w, h < 0 make a JPEG thumbnail. */
    private void download(Exchange ex, int w, int h) throws IOException {
        Store.Account a = store.user(ex);
        File b;
        String name;
        synchronized (store) {
            Node n = need(a, ex.need("file_id"), 1);
            if (!"File".equals(n.type)) {
                throw error(101306, "not a file");
            }
            b = blob(n.hash);
            name = n.name;
        }
        byte[] data = Files.readAllBytes(b.toPath());
        if (w != 0 && h != 0) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null && w < 0) {
                throw new Router.ApiError(404, 101306, "no thumbnail for " + name);
            }
            if (img != null) {
                double scale = Math.min(1.0,
                    Math.min(Math.abs(w) / (double) img.getWidth(), Math.abs(h) / (double) img.getHeight()));
                BufferedImage out = new BufferedImage(Math.max(1, (int) (img.getWidth() * scale)),
                    Math.max(1, (int) (img.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
                out.createGraphics().drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(out, "jpg", bytes);
                ex.send(200, "image/jpeg", bytes.toByteArray());
                return;
            }
        }
        ex.send(200, "application/octet-stream", data);
    }

    // ---- private shares ----

    private Share share(Store.Account a, String id, boolean owner) {
        for (Share s : state().shares) {
            if (String.valueOf(s.id).equals(id) && (owner ? s.owner == a.id : member(s, a) != null)) {
                return s;
            }
        }
        throw error(101501, "no such share " + id);
    }

    /** Members from "email:permission" values, keeping the ids of those already in. */
    private void members(Share s, List<String> values) {
        List<Member> list = new ArrayList<>();
        for (String v : values) {
            int colon = v.lastIndexOf(':');
            String email = (colon < 0 ? v : v.substring(0, colon)).trim();
            if (email.isEmpty()) {
                continue;
            }
            Member m = null;
            for (Member old : s.members) {
                m = old.email.equalsIgnoreCase(email) ? old : m;
            }
            if (m == null) {
                m = new Member();
                m.id = state().next++;
                m.email = email;
            }
            m.permission = colon >= 0 && "2".equals(v.substring(colon + 1).trim()) ? 2 : 1;
            list.add(m);
        }
        if (list.isEmpty()) {
            throw error(101502, "no recipients");
        }
        s.members = list;
    }

    private void shareAdd(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (String id : ex.params("file_ids")) {
                Node n = need(a, id, 2);
                if (n.owner != a.id) {
                    throw error(101303, "only the owner can share " + n.name);
                }
                Share s = new Share();
                s.id = state().next++;
                s.owner = a.id;
                s.title = ex.param("share_link_title", n.name);
                s.description = ex.param("share_link_description", "");
                s.date = CloudApi.now();
                s.content = n.id;
                members(s, ex.params("shared_user_permissions"));
                state().shares.add(s);
            }
            save();
            ex.ok();
        }
    }

    private void shareModify(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Share s = share(a, ex.need("share_link_id"), true);
            s.title = ex.param("share_link_title", s.title);
            if (!ex.params("shared_user_permissions").isEmpty()) {
                members(s, ex.params("shared_user_permissions"));
            }
            save();
            ex.ok();
        }
    }

    private void shareRemove(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (String id : ex.params("share_link_ids")) {
                state().shares.remove(share(a, id, true));
            }
            save();
            ex.ok();
        }
    }

    private void shareQuit(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        String id = ex.need("share_member_id");
        synchronized (store) {
            for (Share s : state().shares) {
                Member m = member(s, a);
                if (m != null && String.valueOf(m.id).equals(id)) {
                    s.members.remove(m);
                    save();
                    ex.ok();
                    return;
                }
            }
        }
        throw error(101501, "no such share member " + id);
    }

    private void shareList(Exchange ex, boolean owner) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Share s : state().shares) {
                Node n = node(s.content);
                if (owner && s.owner == a.id && n != null) {
                    list.add(Exchange.map("share_link_id", s.id, "share_link_title", s.title, "share_link_date", s.date,
                        "share_link_content", n.name, "share_content_id", n.id, "share_content_type", n.type));
                } else if (!owner && member(s, a) != null && n != null && alive(n)) {
                    list.add(Exchange.map("share_link_id", s.id, "share_link_title", s.title, "share_link_date", s.date,
                        "member_id", member(s, a).id));
                }
            }
            ex.json(list);
        }
    }

    private void shareInfo(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Share s = share(a, ex.need("share_link_id"), "True".equalsIgnoreCase(ex.param("share_link_owner")));
            ex.json(List.of(Exchange.map("share_content_id", s.content, "share_content_type", node(s.content).type)));
        }
    }

    /** The owner first (with "owner"), then the members with their permission. */
    private void shareMembers(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            String id = ex.need("share_id");
            Share s;
            try {
                s = share(a, id, true);
            } catch (Router.ApiError e) {
                s = share(a, id, false);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(Exchange.map("owner", "1", "email", store.account(s.owner).user_name));
            for (Member m : s.members) {
                list.add(Exchange.map("member_id", m.id, "email", m.email, "permission", m.permission));
            }
            ex.json(list);
        }
    }

    // ---- public links ----

    private void linkAdd(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Link l = new Link();
            for (Node n : targets(a, ex, 1)) {
                l.files.add(n.id);
            }
            if (l.files.isEmpty()) {
                throw error(100001, "missing parameter file_id");
            }
            l.key = store.newToken().substring(0, 12);
            l.owner = a.id;
            l.title = ex.param("public_url_title", "");
            l.date = CloudApi.now();
            state().links.add(l);
            save();
            ex.text(l.key);
        }
    }

    private void linkList(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Link l : state().links) {
                if (l.owner == a.id) {
                    list.add(Exchange.map("title", l.title, "date", l.date, "publickey", l.key));
                }
            }
            ex.json(list);
        }
    }

    private Link link(String key) {
        for (Link l : state().links) {
            if (l.key.equals(key)) {
                return l;
            }
        }
        return null;
    }

    /** The link's files that still exist and are not in the trash. */
    private List<Node> linkNodes(Link l) {
        List<Node> list = new ArrayList<>();
        for (long id : l.files) {
            Node n = node(id);
            if (n != null && alive(n)) {
                list.add(n);
            }
        }
        return list;
    }

    private void linkFiles(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Link l = link(ex.path.substring("/api/0/share/url/file/".length()));
            if (l == null || l.owner != a.id) {
                throw error(101601, "no such link");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Node n : linkNodes(l)) {
                list.add(Exchange.map("name", n.name, "id", n.id, "type", n.type));
            }
            ex.json(list);
        }
    }

    private void linkRemove(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            for (String key : ex.need("public_url_keys").split(",")) {
                Link l = link(key.trim());
                if (l == null || l.owner != a.id) {
                    throw error(101601, "no such link " + key);
                }
                state().links.remove(l);
            }
            save();
            ex.ok();
        }
    }

    /** The web portal's page of a link (.../link/view/KEY) and its files (.../link/view/KEY/ID), for anyone. */
    private void linkPage(Exchange ex) throws IOException {
        String[] parts = ex.path.substring((PORTAL + "/link/view/").length()).split("/");
        File b = null;
        StringBuilder page = new StringBuilder();
        synchronized (store) {
            Link l = link(parts[0]);
            if (l == null) {
                throw new Router.ApiError(404, 101601, "this link no longer exists");
            }
            page.append("<h1>").append(Exchange.escape(l.title)).append("</h1><ul>");
            for (Node n : linkNodes(l)) {
                if (parts.length > 1 && parts[1].equals(String.valueOf(n.id)) && "File".equals(n.type)) {
                    b = blob(n.hash);
                }
                page.append("<li>").append("File".equals(n.type) ? "<a href=\"" + PORTAL + "/link/view/" + l.key + "/"
                    + n.id + "\">" + Exchange.escape(n.name) + "</a>" : Exchange.escape(n.name)).append("</li>");
            }
        }
        if (parts.length > 1 && b == null) {
            throw new Router.ApiError(404, 101301, "no such file");
        }
        if (b != null) {
            ex.send(200, "application/octet-stream", Files.readAllBytes(b.toPath()));
        } else {
            html(ex, page.append("</ul>").toString());
        }
    }

    // ---- contacts ----

    /** Form: os_name, os_version, device, type (0 backup, 1 before a restore), contacts = [{account: [vcard...]}]. */
    private void backup(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        JsonElement contacts = Exchange.GSON.fromJson(ex.need("contacts"), JsonElement.class);
        int total = 0;
        for (JsonElement accounts : contacts.getAsJsonArray()) {
            for (Map.Entry<String, JsonElement> e : accounts.getAsJsonObject().entrySet()) {
                total += e.getValue().getAsJsonArray().size();
            }
        }
        synchronized (store) {
            Backup b = new Backup();
            b.id = state().next++;
            b.owner = a.id;
            b.type = "1".equals(ex.param("type")) ? "1" : "0";
            b.os_name = ex.param("os_name", "");
            b.os_version = ex.param("os_version", "");
            b.device = ex.param("device", "");
            b.backup_time = ShareApi.stamp();
            b.total = String.valueOf(total);
            b.contacts = contacts.toString();
            state().backups.add(b);
            save();
            ex.json(Exchange.map("backup_time", b.backup_time, "backuped_count", b.total));
        }
    }

    private List<Backup> backups(Store.Account a) {
        List<Backup> list = new ArrayList<>();
        for (Backup b : state().backups) {
            if (b.owner == a.id) {
                list.add(b);
            }
        }
        return list;
    }

    private void backupInfo(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            int backups = 0, restores = 0;
            String latest = "";
            for (Backup b : backups(a)) {
                if ("2".equals(b.type)) {
                    restores++;
                } else {
                    backups++;
                    latest = b.backup_time.compareTo(latest) > 0 ? b.backup_time : latest;
                }
            }
            ex.json(Exchange.map("backups", String.valueOf(backups), "restores", String.valueOf(restores), "latest",
                latest));
        }
    }

    /** Newest first, as string maps. */
    private void backupHistory(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Backup b : backups(a)) {
                list.add(0, Exchange.map("id", String.valueOf(b.id), "type", b.type, "os_name", b.os_name, "os_version",
                    b.os_version, "device", b.device, "backup_time", b.backup_time, "total", b.total, "restore_time",
                    b.restore_time == null ? "" : b.restore_time));
            }
            ex.json(list);
        }
    }

    private Backup backup(Store.Account a, String id) {
        for (Backup b : backups(a)) {
            if (String.valueOf(b.id).equals(id)) {
                return b;
            }
        }
        throw error(101701, "no such backup " + id);
    }

    private void backupDelete(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            state().backups.remove(backup(a, ex.need("id")));
            save();
        }
        ex.text("1");
    }

    /** The backup's contacts; the restore is written down in the history (type 2). */
    private void backupRestore(Exchange ex) throws IOException {
        Store.Account a = store.user(ex);
        synchronized (store) {
            Backup b = backup(a, ex.need("record_id"));
            if ("2".equals(b.type)) {
                throw error(101701, "not a backup " + b.id);
            }
            Backup r = Exchange.GSON.fromJson(Exchange.GSON.toJson(b), Backup.class);
            r.id = state().next++;
            r.type = "2";
            r.restore_time = ShareApi.stamp();
            r.contacts = null;
            state().backups.add(r);
            save();
            ex.json(Exchange.map("restore_time", r.restore_time, "contacts",
                Exchange.GSON.fromJson(b.contacts, JsonElement.class)));
        }
    }
}
