package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the cloud server's sharing API of the current part (not the product's server): private shares of a
 * folder with members (/2/share), public links to files with a key anyone may use (/2/link, the anonymous download and
 * the page /link/view/KEY) and contact backups (/2/contact). Kept in shares.json; the files are CloudApi's.
 */
public class ShareApi implements StandInServer.Api {

    /** A share member: the JSON of the app's ShareMember. */
    public static class Member {
        public String user_name;
        public int permission;
    }

    public static class Share {
        public long id;
        public long owner_id;
        public String title;
        public long file_id;
        public String shared_time;
        public String modified_time;
        public List<Member> members = new ArrayList<>();
    }

    public static class Link {
        public long link_id;
        public String link_key;
        public long owner_id;
        public String title;
        public int discovered;
        public String shared_time;
        public List<Long> file_ids = new ArrayList<>();
    }

    /** A contact backup (type 0 backup, 1 backup before a restore) or a restore record (type 2). */
    public static class Backup {
        public long id;
        public long owner_id;
        public int type;
        public String device;
        public String os_name;
        public String os_version;
        public String backup_time;
        public String restore_time;
        public int total;
        public JsonElement address_books;
    }

    /** shares.json. */
    static class Data {
        long next_id = 1;
        List<Share> shares = new ArrayList<>();
        List<Link> links = new ArrayList<>();
        List<Backup> contacts = new ArrayList<>();
    }

    private Store store;

    @Override
    public void register(StandInServer server, Router router) {
        store = server.store;
        router.add("POST", "/2/share/add", this::addShare);
        router.add("POST", "/2/share/modify", this::modifyShare);
        router.add("GET", "/2/share/owner/list", this::listShares);
        router.add("POST", "/2/share/delete", this::deleteShares);
        router.add("POST", "/2/link/add", this::addLink);
        router.add("GET", "/2/link/list", this::listLinks);
        router.add("POST", "/2/link/delete", this::deleteLinks);
        router.add("GET", "/2/link/file/list", this::linkFiles);
        router.add("GET", "/2/file/annoymous/download", this::anonymousDownload);
        router.add("GET", "/link/view/", this::linkPage);
        router.add("POST", "/2/contact/backup", this::backup);
        router.add("GET", "/2/contact/history/list", this::history);
        router.add("GET", "/2/contact/history/info", this::historyInfo);
        router.add("POST", "/2/contact/history/delete", this::deleteBackups);
        router.add("POST", "/2/contact/restore", this::restore);
    }

    // ---- private shares ----

    /** title, file_id (a folder or file of the caller), member: JSON array of {user_name, permission}. */
    private void addShare(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            CloudApi.Node n = CloudApi.file(files, a, ex.longParam("file_id", -1));
            Data d = data(store);
            Share s = new Share();
            s.id = d.next_id++;
            s.owner_id = a.id;
            s.file_id = n.id;
            s.title = ex.param("title", n.name);
            s.shared_time = s.modified_time = String.valueOf(CloudApi.now());
            s.members = members(ex);
            d.shares.add(s);
            store.save("shares");
            ex.json(share(files, a, s, 3));
        }
    }

    /** share_id, title, member: the share's new title and whole member list. */
    private void modifyShare(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            Share s = ownShare(a, ex.longParam("share_id", -1));
            s.title = ex.param("title", s.title);
            if (ex.param("member") != null) {
                s.members = members(ex);
            }
            s.modified_time = String.valueOf(CloudApi.now());
            store.save("shares");
            ex.json(share(files, a, s, 3));
        }
    }

    /** sort_field (title, modified_time, shared_time), sort_type, offset, length, response_type (1, 2 +file, 3 +members). */
    private void listShares(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            List<Share> list = new ArrayList<>();
            for (Share s : data(store).shares) {
                CloudApi.Node n = CloudApi.node(files, s.file_id);
                if (s.owner_id == a.id && n != null && CloudApi.alive(files, n)) {
                    list.add(s);
                }
            }
            String field = ex.param("sort_field", "modified_time");
            Comparator<Share> c = field.equals("title") ? Comparator.comparing((Share s) -> s.title.toLowerCase(Locale.ROOT))
                    : Comparator.comparingLong(s -> Long.parseLong(field.equals("shared_time") ? s.shared_time : s.modified_time));
            list.sort(sorted(c.thenComparingLong(s -> s.id), ex));
            int type = (int) ex.longParam("response_type", 1);
            List<JsonObject> out = new ArrayList<>();
            for (Share s : ex.page(list, "offset", "length")) {
                out.add(share(files, a, s, type));
            }
            ex.json(out);
        }
    }

    private void deleteShares(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store);
            for (long id : CloudApi.ids(ex, "share_id", "id")) {
                d.shares.remove(ownShare(a, id));
            }
            store.save("shares");
            ex.ok();
        }
    }

    // ---- public links ----

    /** file_ids, title (default: the first file's name), discovered 0/1; answers {link_id, link_key, title}. */
    private void addLink(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            Data d = data(store);
            Link l = new Link();
            for (long id : CloudApi.ids(ex, "file_ids", "file_id")) {
                l.file_ids.add(CloudApi.file(files, a, id).id);
            }
            if (l.file_ids.isEmpty()) {
                throw new Router.ApiError(500, 100001, "missing parameter file_ids");
            }
            l.link_id = d.next_id++;
            l.link_key = store.newToken().substring(0, 12);
            l.owner_id = a.id;
            String title = ex.param("title");
            l.title = title == null || title.trim().isEmpty() ? CloudApi.node(files, l.file_ids.get(0)).name : title;
            l.discovered = "1".equals(ex.param("discovered")) ? 1 : 0;
            l.shared_time = String.valueOf(CloudApi.now());
            d.links.add(l);
            store.save("shares");
            ex.json(link(files, l, 1));
        }
    }

    /** sort_field (title, else the time), sort_type, offset, length, response_type (2: with files). */
    private void listLinks(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            List<Link> list = new ArrayList<>();
            for (Link l : data(store).links) {
                if (l.owner_id == a.id) {
                    list.add(l);
                }
            }
            Comparator<Link> c = "title".equals(ex.param("sort_field"))
                    ? Comparator.comparing((Link l) -> l.title.toLowerCase(Locale.ROOT))
                    : Comparator.comparingLong(l -> Long.parseLong(l.shared_time));
            list.sort(sorted(c.thenComparingLong(l -> l.link_id), ex));
            int type = (int) ex.longParam("response_type", 1);
            List<JsonObject> out = new ArrayList<>();
            for (Link l : ex.page(list, "offset", "length")) {
                out.add(link(files, l, type));
            }
            ex.json(out);
        }
    }

    private void deleteLinks(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store);
            for (long id : CloudApi.ids(ex, "link_id", "id")) {
                Link l = findLink(d, id, null);
                if (l == null || l.owner_id != a.id) {
                    throw new Router.ApiError(500, 100001, "no such link: " + id);
                }
                d.links.remove(l);
            }
            store.save("shares");
            ex.ok();
        }
    }

    /** link_id: the link's files (its owner only). */
    private void linkFiles(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            CloudApi.Data files = CloudApi.data(store, a);
            Link l = findLink(data(store), ex.longParam("link_id", -1), null);
            if (l == null || l.owner_id != a.id) {
                throw new Router.ApiError(500, 100001, "no such link");
            }
            ex.json(link(files, l, 2).get("files"));
        }
    }

    /** link_key, file_id: the content of a file of the link (or inside a folder of it), for anyone. */
    private void anonymousDownload(Exchange ex) throws IOException {
        byte[] bytes;
        synchronized (store) {
            Link l = keyLink(ex);
            CloudApi.Data files = cloud();
            bytes = CloudApi.content(store, inLink(files, l, ex.longParam("file_id", -1)));
        }
        ex.send(200, "application/octet-stream", bytes);
    }

    /** /link/view/KEY, the address of a link (Utils.generateLinkUrl): a plain page of its files, each a download link. */
    private void linkPage(Exchange ex) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>");
        synchronized (store) {
            String key = ex.path.substring("/link/view/".length());
            Link l = findLink(data(store), -1, key);
            if (l == null) {
                ex.send(404, "text/html; charset=UTF-8", "<html><body>This link does not exist.</body></html>"
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            CloudApi.Data files = cloud();
            html.append("<h1>").append(Exchange.escape(l.title)).append("</h1><ul>");
            for (long id : l.file_ids) {
                CloudApi.Node n = CloudApi.node(files, id);
                if (n != null && CloudApi.alive(files, n)) {
                    html.append("<li>").append(n.type == CloudApi.FILE ? "<a href=\"/2/file/annoymous/download?link_key="
                            + key + "&file_id=" + n.id + "\">" + Exchange.escape(n.name) + "</a>" : Exchange.escape(n.name) + "/").append("</li>");
                }
            }
        }
        html.append("</ul></body></html>");
        ex.send(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- contact backups ----

    /** address_books (JSON array), device, os_name, os_version, type (0/1), total; answers the history record. */
    private void backup(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store);
            Backup b = new Backup();
            try {
                b.address_books = new JsonParser().parse(ex.need("address_books"));
            } catch (RuntimeException e) {
                throw new Router.ApiError(500, 100001, "bad parameter address_books");
            }
            if (!b.address_books.isJsonArray()) {
                throw new Router.ApiError(500, 100001, "bad parameter address_books");
            }
            b.id = d.next_id++;
            b.owner_id = a.id;
            b.type = (int) ex.longParam("type", 0);
            b.device = ex.param("device", "");
            b.os_name = ex.param("os_name", "");
            b.os_version = ex.param("os_version", "");
            b.total = (int) ex.longParam("total", 0);
            b.backup_time = stamp();
            d.contacts.add(b);
            store.save("shares");
            ex.json(record(b));
        }
    }

    /** sort_field backup_time, sort_type, offset, length: the backup and restore records, without contacts. */
    private void history(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            List<Backup> list = own(a);
            list.sort(sorted(Comparator.comparing((Backup b) -> b.backup_time).thenComparingLong(b -> b.id), ex));
            List<JsonObject> out = new ArrayList<>();
            for (Backup b : ex.page(list, "offset", "length")) {
                out.add(record(b));
            }
            ex.json(out);
        }
    }

    /** {backups, restores, latest}: how many backups and restores, and the time of the last backup ("" if none). */
    private void historyInfo(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            int backups = 0;
            int restores = 0;
            String latest = "";
            for (Backup b : own(a)) {
                if (b.type == 2) {
                    restores++;
                } else {
                    backups++;
                    latest = b.backup_time.compareTo(latest) > 0 ? b.backup_time : latest;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("backups", backups);
            o.addProperty("restores", restores);
            o.addProperty("latest", latest);
            ex.json(o);
        }
    }

    private void deleteBackups(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store);
            for (long id : CloudApi.ids(ex, "id")) {
                d.contacts.remove(ownBackup(a, id));
            }
            store.save("shares");
            ex.ok();
        }
    }

    /** id of a backup: answers {address_books, restore_time} and keeps a restore record (type 2). */
    private void restore(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store);
            Backup b = ownBackup(a, ex.longParam("id", -1));
            if (b.type == 2) {
                throw new Router.ApiError(500, 100001, "not a backup: " + b.id);
            }
            Backup r = new Backup();
            r.id = d.next_id++;
            r.owner_id = a.id;
            r.type = 2;
            r.device = b.device;
            r.os_name = b.os_name;
            r.os_version = b.os_version;
            r.total = b.total;
            r.backup_time = b.backup_time;
            r.restore_time = stamp();
            d.contacts.add(r);
            store.save("shares");
            JsonObject o = new JsonObject();
            o.add("address_books", b.address_books);
            o.addProperty("restore_time", r.restore_time);
            ex.json(o);
        }
    }

    // ---- the data, shared with CloudApi ----

    static Data data(Store store) {
        return store.load("shares", Data.class, Data::new);
    }

    /** Whether a share is made of this file or folder. */
    static boolean shared(Store store, long fileId) {
        for (Share s : data(store).shares) {
            if (s.file_id == fileId) {
                return true;
            }
        }
        return false;
    }

    /** Drops the shares of a file deleted for good, and the file from links. */
    static void forget(Store store, long fileId) {
        Data d = data(store);
        d.shares.removeIf(s -> s.file_id == fileId);
        for (Link l : d.links) {
            l.file_ids.remove(fileId);
        }
        d.links.removeIf(l -> l.file_ids.isEmpty());
        store.save("shares");
    }

    // ---- helpers ----

    private CloudApi.Data cloud() {
        return store.load("cloud", CloudApi.Data.class, CloudApi.Data::new);
    }

    private List<Member> members(Exchange ex) {
        try {
            List<Member> m = Exchange.GSON.fromJson(ex.need("member"), new TypeToken<List<Member>>() { }.getType());
            m.removeIf(x -> x == null || x.user_name == null || x.user_name.trim().isEmpty());
            return m;
        } catch (RuntimeException e) {
            if (e instanceof Router.ApiError) {
                throw e;
            }
            throw new Router.ApiError(500, 100001, "bad parameter member");
        }
    }

    private Share ownShare(Store.Account a, long id) {
        for (Share s : data(store).shares) {
            if (s.id == id && s.owner_id == a.id) {
                return s;
            }
        }
        throw new Router.ApiError(500, 100001, "no such share: " + id);
    }

    /** The share as the API answers it (ShareResponse). */
    private JsonObject share(CloudApi.Data files, Store.Account a, Share s, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("title", s.title);
        o.addProperty("owner_id", s.owner_id);
        o.addProperty("owner_name", a.user_name);
        o.addProperty("permission", 2);
        o.addProperty("shared_time", s.shared_time);
        o.addProperty("modified_time", s.modified_time);
        if (type >= 2) {
            o.add("file", CloudApi.out(store, files, CloudApi.node(files, s.file_id)));
        }
        if (type >= 3) {
            o.add("members", Exchange.GSON.toJsonTree(s.members));
        }
        return o;
    }

    private static Link findLink(Data d, long id, String key) {
        for (Link l : d.links) {
            if (l.link_id == id || l.link_key.equals(key)) {
                return l;
            }
        }
        return null;
    }

    private Link keyLink(Exchange ex) {
        Link l = findLink(data(store), -1, ex.need("link_key"));
        if (l == null) {
            throw new Router.ApiError(500, 100001, "no such link");
        }
        return l;
    }

    /** A live file or folder of the link, or inside one of its folders. */
    private static CloudApi.Node inLink(CloudApi.Data files, Link l, long id) {
        CloudApi.Node n = CloudApi.node(files, id);
        if (n != null && CloudApi.alive(files, n)) {
            for (long f : l.file_ids) {
                if (CloudApi.within(files, n, f)) {
                    return n;
                }
            }
        }
        throw new Router.ApiError(500, 100001, "no such file in the link: " + id);
    }

    /** The link as the API answers it (LinkResponse); with its live files for type 2 and more. */
    private JsonObject link(CloudApi.Data files, Link l, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("link_id", l.link_id);
        o.addProperty("link_key", l.link_key);
        o.addProperty("title", l.title);
        o.addProperty("discovered", l.discovered);
        o.addProperty("shared_time", l.shared_time);
        if (type >= 2) {
            List<JsonObject> list = new ArrayList<>();
            for (long id : l.file_ids) {
                CloudApi.Node n = CloudApi.node(files, id);
                if (n != null && CloudApi.alive(files, n)) {
                    list.add(CloudApi.out(store, files, n));
                }
            }
            o.add("files", Exchange.GSON.toJsonTree(list));
        }
        return o;
    }

    private List<Backup> own(Store.Account a) {
        List<Backup> list = new ArrayList<>();
        for (Backup b : data(store).contacts) {
            if (b.owner_id == a.id) {
                list.add(b);
            }
        }
        return list;
    }

    private Backup ownBackup(Store.Account a, long id) {
        for (Backup b : own(a)) {
            if (b.id == id) {
                return b;
            }
        }
        throw new Router.ApiError(500, 100001, "no such backup: " + id);
    }

    /** A history record as the API answers it (ContactHistoryResponse): the backup without its contacts. */
    private static JsonObject record(Backup b) {
        JsonObject o = Exchange.GSON.toJsonTree(b).getAsJsonObject();
        o.remove("address_books");
        o.remove("owner_id");
        return o;
    }

    private static <T> Comparator<T> sorted(Comparator<T> c, Exchange ex) {
        return "asc".equalsIgnoreCase(ex.param("sort_type")) ? c : c.reversed();
    }

    /** Server time as yyyyMMddHHmmss, the form the app converts for display. */
    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
