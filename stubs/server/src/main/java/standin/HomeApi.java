package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.DeviceApi.Device;
import standin.DeviceApi.DeviceToken;
import standin.DeviceApi.Devices;

/**
 * Stand-in for the home storage device's cloud relay (/2/home, /2/rg, /2/dms, /2/order), not the product's server:
 * the calls the app makes to the cloud about a device, done here on the device state of DeviceApi. Each call
 * checks X-Hydra-Token (the signed-in user) and X-Route-Identifier (the rg id; missing: the user's own device);
 * another user's device is allowed only when its owner granted access (/2/rg/access/grant). Files copied "to the
 * cloud" are put into data/cloud-inbox/&lt;user id&gt;/ for the cloud part to take in.
 */
public class HomeApi implements StandInServer.Api {

    /** Days of the free trial, counted from the device's first use; the plan is not paid for ("ordered" 0). */
    static final int TRIAL_DAYS = 30;
    static final int MAX_MEMBERS = 5;

    private StandInServer server;
    private Store store;
    private Devices ds;

    @Override
    public void register(StandInServer server, Router router) {
        this.server = server;
        store = server.store;
        ds = DeviceApi.devices(store);
        add(router, "GET", "/2/rg/info", this::info);
        add(router, "GET", "/2/order/info", this::order);
        add(router, "POST", "/2/rg/token/msso", this::deviceToken);
        add(router, "GET", "/2/rg/family/list", this::family);
        add(router, "GET", "/2/rg/access/users", this::members);
        add(router, "PUT", "/2/rg/access/grant", this::grant);
        add(router, "PUT", "/2/rg/access/cancel", this::cancel);
        add(router, "GET", "/2/rg/dms/state", ex -> ex.json(Exchange.map("state", route(ex).dms_enabled ? 1 : 0)));
        add(router, "POST", "/2/rg/dms/change/state", this::dmsState);
        add(router, "GET", "/2/rg/trigger/scan", this::scan);
        add(router, "GET", "/2/rg/scanning/progress", this::progress);
        add(router, "GET", "/2/home/disks", this::disks);
        add(router, "POST", "/2/home/disk/eject", this::eject);
        add(router, "GET", "/2/home/files/list", ex -> list(ex, false));
        add(router, "GET", "/2/home/folders/all/list", ex -> list(ex, true));
        add(router, "GET", "/2/home/files/search", this::search);
        add(router, "GET", "/2/home/documents/group", ex -> documents(ex, true));
        add(router, "GET", "/2/home/documents/list", ex -> documents(ex, false));
        add(router, "POST", "/2/home/folder/add", this::addFolder);
        add(router, "POST", "/2/home/file/rename", this::rename);
        add(router, "POST", "/2/home/files/delete", ex -> delete(ex, route(ex), ids(ex, "file_id")));
        add(router, "POST", "/2/home/files/copy/cloud", ex -> copyToCloud(ex, route(ex), ids(ex, "file_id")));
        add(router, "POST", "/2/home/file/copy", ex -> copyOrMove(ex, true));
        add(router, "POST", "/2/home/file/move", ex -> copyOrMove(ex, false));
        add(router, "GET", "/2/home/file/preupload", this::preupload);
        add(router, "POST", "/2/home/file/upload", this::upload);
        for (String n : new String[] {"file", "files"}) {
            add(router, "POST", "/2/dms/" + n + "/delete", ex -> delete(ex, route(ex), ids(ex, "book_mark")));
            add(router, "POST", "/2/dms/" + n + "/copy/cloud", ex -> copyToCloud(ex, route(ex), ids(ex, "book_mark")));
        }
    }

    /** Every relay call works on the devices' state under its lock. */
    private void add(Router router, String method, String path, Router.Handler h) {
        router.add(method, path, ex -> {
            synchronized (ds) {
                h.handle(ex);
            }
        });
    }

    /** The device of X-Route-Identifier (or the user's own); the user must be its owner or a member. */
    private Device route(Exchange ex) {
        return device(ex, ex.header("X-Route-Identifier"));
    }

    private Device device(Exchange ex, String rg) {
        Store.Account a = store.user(ex);
        Device d = rg == null || rg.isEmpty() || rg.equals("null") ? ds.own(a) : ds.device(rg);
        if (d == null) {
            throw new Router.ApiError(500, 104001, "no such device");
        }
        if (!ds.allowed(d, a.id)) {
            throw new Router.ApiError(500, 104003, "no access to this device");
        }
        return d;
    }

    /** The device of rg_id (or the route) when the user owns it. */
    private Device owned(Exchange ex) {
        Device d = device(ex, ex.param("rg_id", ex.header("X-Route-Identifier")));
        if (d.owner_id != store.user(ex).id) {
            throw new Router.ApiError(500, 104003, "only the device's owner can do this");
        }
        return d;
    }

    // ---- the device, its plan and token ----

    private void info(Exchange ex) throws IOException {
        Device d = ds.own(store.user(ex));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("owner_id", d.owner_id);
        m.put("dms_server", server.base + "/dms");
        m.put("file_server", server.base + "/fs");
        m.put("disk_server", server.base + "/disk");
        m.put("ordered", 0);
        m.put("expired", restDays(d) < 0 ? 1 : 0);
        ex.json(m);
    }

    private void order(Exchange ex) throws IOException {
        ex.json(Exchange.map("name", "Home Storage free trial", "rest_days", restDays(route(ex))));
    }

    private static long restDays(Device d) {
        return TRIAL_DAYS - (System.currentTimeMillis() - d.created) / (24L * 3600 * 1000);
    }

    private void deviceToken(Exchange ex) throws IOException {
        Device d = device(ex, ex.param("rg_id"));
        long now = System.currentTimeMillis() / 1000;
        ds.tokens.values().removeIf(t -> t.expires < now);
        DeviceToken t = new DeviceToken();
        t.rg = d.id;
        t.user = store.user(ex).id;
        t.expires = now + DeviceApi.DEVICE_TOKEN_SECONDS;
        String token = store.newToken();
        ds.tokens.put(token, t);
        ds.save();
        ex.json(Exchange.map("access_token", token, "expires_in", DeviceApi.DEVICE_TOKEN_SECONDS));
    }

    // ---- family sharing ----

    /** The other users' devices shared with the user, with their addresses. */
    private void family(Exchange ex) throws IOException {
        long user = store.user(ex).id;
        List<Object> out = new ArrayList<>();
        for (Device d : ds.devices.values()) {
            Store.Account owner = store.account(d.owner_id);
            if (d.members.contains(user) && owner != null) {
                String base = server.base + "/rg/" + d.id;
                out.add(Exchange.map("id", d.id, "owner_name", owner.user_name, "dms_server", base + "/dms", "file_server", base + "/fs"));
            }
        }
        ex.json(out);
    }

    private void members(Exchange ex) throws IOException {
        List<Object> out = new ArrayList<>();
        for (long id : owned(ex).members) {
            Store.Account a = store.account(id);
            if (a != null) {
                out.add(Exchange.map("user_id", a.id, "user_name", a.user_name));
            }
        }
        ex.json(out);
    }

    private void grant(Exchange ex) throws IOException {
        Device d = owned(ex);
        Store.Account a = store.account(ex.need("user_name"));
        if (a == null) {
            throw new Router.ApiError(500, 104020, "no user of this name");
        }
        if (a.id == d.owner_id) {
            throw new Router.ApiError(500, 104022, "the owner already has access");
        }
        if (!d.members.contains(a.id)) {
            if (d.members.size() >= MAX_MEMBERS) {
                throw new Router.ApiError(500, 104021, "at most " + MAX_MEMBERS + " members can share a device");
            }
            d.members.add(a.id);
            ds.save();
        }
        ex.ok();
    }

    private void cancel(Exchange ex) throws IOException {
        Device d = owned(ex);
        Store.Account a = ex.param("user_id") != null ? store.account(ex.longParam("user_id", -1)) : store.account(ex.need("user_name"));
        if (a == null || !d.members.remove(a.id)) {
            throw new Router.ApiError(500, 104020, "not a member of this device");
        }
        ds.save();
        ex.ok();
    }

    // ---- media server, indexing, disks ----

    private void dmsState(Exchange ex) throws IOException {
        Device d = route(ex);
        String state = ex.need("state");
        if (!state.equals("0") && !state.equals("1")) {
            throw new Router.ApiError(500, 100001, "bad parameter state");
        }
        d.dms_enabled = state.equals("1");
        ds.save();
        ex.ok();
    }

    private void scan(Exchange ex) throws IOException {
        ds.scan(route(ex));
        ex.ok();
    }

    private void progress(Exchange ex) throws IOException {
        Device d = route(ex);
        ex.json(Exchange.map("status", d.scan_status, "progress", d.scan_progress, "status_desc", d.scan_desc));
    }

    private void disks(Exchange ex) throws IOException {
        Device d = route(ex);
        List<Object> out = new ArrayList<>();
        for (String[] disk : DeviceApi.DISKS) {
            if (d.ejected.contains(disk[0])) {
                continue;
            }
            long usedMb = (used(ds.file(d, disk[3])) + (1 << 20) - 1) >> 20;
            Map<String, Object> part = Exchange.map("file_id", ds.id(d, disk[3]), "name", disk[3], "status", "normal",
                    "size", Integer.parseInt(disk[2]), "used", usedMb, "url", fileServer(ex, d) + "/" + disk[3]);
            out.add(Exchange.map("id", disk[0], "name", disk[1], "used", usedMb, "size", Long.parseLong(disk[2]),
                    "partitions", DeviceApi.list(part)));
        }
        ex.json(out);
    }

    private void eject(Exchange ex) throws IOException {
        Device d = route(ex);
        String id = ex.need("disk_id");
        boolean known = false;
        for (String[] disk : DeviceApi.DISKS) {
            known |= disk[0].equals(id);
        }
        if (!known || d.ejected.contains(id)) {
            throw new Router.ApiError(500, 104004, "no such disk");
        }
        d.ejected.add(id);
        ds.reindex(d);
        ex.ok();
    }

    private String fileServer(Exchange ex, Device d) {
        return server.base + (d.owner_id == store.user(ex).id ? "" : "/rg/" + d.id) + "/fs";
    }

    private static long used(File f) {
        File[] files = f.listFiles();
        long n = f.isFile() ? f.length() : 0;
        for (File c : files == null ? new File[0] : files) {
            n += used(c);
        }
        return n;
    }

    // ---- files ----

    /** A file or folder as the app reads it. */
    private Map<String, Object> file(Device d, String rel) {
        File f = ds.file(d, rel);
        int slash = rel.lastIndexOf('/');
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ds.id(d, rel));
        m.put("name", f.getName());
        m.put("size", f.isFile() ? (int) f.length() : 0);
        m.put("extension", f.isFile() ? DeviceApi.extension(f.getName()) : "");
        m.put("type", f.isDirectory() ? 0 : 1);
        m.put("path", rel);
        m.put("parent_id", slash < 0 ? 0 : ds.id(d, rel.substring(0, slash)));
        m.put("modified_time", String.valueOf(f.lastModified() / 1000));
        return m;
    }

    /** The path of an id that must exist (0 or a partition's parent is the device's root: ""). */
    private String path(Device d, long id) {
        String rel = id == 0 ? "" : ds.path(d, id);
        if (rel == null) {
            throw new Router.ApiError(500, 104004, "no such file or folder");
        }
        return rel;
    }

    private String folder(Device d, long id) {
        String rel = path(d, id);
        if (rel.isEmpty() || !ds.file(d, rel).isDirectory()) {
            throw new Router.ApiError(500, 104004, "no such folder");
        }
        return rel;
    }

    /** The children of a folder (0: the partitions), folders first. */
    private List<String> children(Device d, String rel, boolean foldersOnly) {
        List<String> out = new ArrayList<>();
        if (rel.isEmpty()) {
            for (String[] disk : DeviceApi.DISKS) {
                if (ds.mounted(d, disk[3])) {
                    out.add(disk[3]);
                }
            }
            return out;
        }
        String[] names = ds.file(d, rel).list();
        for (String n : names == null ? new String[0] : names) {
            if (!foldersOnly || ds.file(d, rel + "/" + n).isDirectory()) {
                out.add(rel + "/" + n);
            }
        }
        return out;
    }

    /** Sorts by sort_field (name or modified_time) and sort_type (asc or desc), folders first; then a page. */
    private List<Object> sortedPage(Exchange ex, Device d, List<String> paths) {
        Comparator<String> c = "modified_time".equals(ex.param("sort_field"))
                ? Comparator.comparingLong(p -> ds.file(d, p).lastModified())
                : Comparator.comparing(p -> ds.file(d, p).getName().toLowerCase());
        if ("desc".equals(ex.param("sort_type"))) {
            c = c.reversed();
        }
        paths.sort(Comparator.comparing((String p) -> ds.file(d, p).isDirectory() ? 0 : 1).thenComparing(c));
        List<Object> out = new ArrayList<>();
        for (String p : ex.page(paths, "offset", "length")) {
            out.add(file(d, p));
        }
        return out;
    }

    private void list(Exchange ex, boolean foldersOnly) throws IOException {
        Device d = route(ex);
        long parent = ex.longParam("parent_id", 0);
        ex.json(sortedPage(ex, d, children(d, parent == 0 ? "" : folder(d, parent), foldersOnly)));
    }

    private void search(Exchange ex) throws IOException {
        Device d = route(ex);
        String name = ex.param("file_name", "").toLowerCase();
        List<String> found = new ArrayList<>();
        collect(d, "", name, found);
        List<Object> list = sortedPage(ex, d, found);
        for (Object o : list) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) o;
            String p = (String) m.get("path");
            m.put("parent_path", p.substring(0, p.lastIndexOf('/')));
        }
        ex.json(Exchange.map("list", list));
    }

    private void collect(Device d, String rel, String name, List<String> out) {
        for (String c : children(d, rel, false)) {
            if (c.indexOf('/') > 0 && ds.file(d, c).getName().toLowerCase().contains(name)) {
                out.add(c);
            }
            if (ds.file(d, c).isDirectory()) {
                collect(d, c, name, out);
            }
        }
    }

    /** Documents (the files that are not photos, music or videos) grouped by type. */
    private void documents(Exchange ex, boolean groupsOnly) throws IOException {
        Device d = route(ex);
        boolean byTime = "modified_time".equals(ex.param("sort_field"));
        TreeMap<String, List<String>> groups = new TreeMap<>();
        for (String p : ds.walk(d)) {
            if (Devices.kind(p) == null) {
                String ext = DeviceApi.extension(p.substring(p.lastIndexOf('/') + 1));
                groups.computeIfAbsent(ext.isEmpty() ? "OTHER" : ext.toUpperCase(), k -> new ArrayList<>()).add(p);
            }
        }
        List<String> names = new ArrayList<>(groups.keySet());
        if (byTime) { // the group with the newest file first
            names.sort(Comparator.comparingLong((String g) -> -newest(d, groups.get(g))));
        }
        List<Object> out = new ArrayList<>();
        if (groupsOnly) {
            for (String g : names) {
                out.add(Exchange.map("id", g.toLowerCase(), "name", g, "total_count", groups.get(g).size()));
            }
            ex.json(out);
            return;
        }
        List<String[]> all = new ArrayList<>(); // {group, path} in display order, then one page of it
        for (String g : names) {
            List<String> files = groups.get(g);
            files.sort(byTime ? Comparator.comparingLong((String p) -> -ds.file(d, p).lastModified())
                    : Comparator.comparing((String p) -> ds.file(d, p).getName().toLowerCase()));
            for (String p : files) {
                all.add(new String[] {g, p});
            }
        }
        Map<String, List<Object>> page = new LinkedHashMap<>();
        for (String[] e : ex.page(all, "offset", "length")) {
            page.computeIfAbsent(e[0], k -> new ArrayList<>()).add(file(d, e[1]));
        }
        for (Map.Entry<String, List<Object>> e : page.entrySet()) {
            out.add(Exchange.map("id", e.getKey().toLowerCase(), "name", e.getKey(), "files", e.getValue()));
        }
        ex.json(out);
    }

    private long newest(Device d, List<String> paths) {
        long t = 0;
        for (String p : paths) {
            t = Math.max(t, ds.file(d, p).lastModified());
        }
        return t;
    }

    private static String name(String n) {
        if (n == null || n.trim().isEmpty() || n.contains("/") || n.contains("\\") || n.equals(".") || n.equals("..")) {
            throw new Router.ApiError(500, 104011, "invalid name");
        }
        return n.trim();
    }

    private void addFolder(Exchange ex) throws IOException {
        Device d = route(ex);
        String rel = folder(d, ex.longParam("parent_id", 0)) + "/" + name(ex.need("folder_name"));
        if (ds.file(d, rel).exists()) {
            throw new Router.ApiError(500, 104009, "a file or folder of this name exists");
        }
        if (!ds.file(d, rel).mkdir()) {
            throw new Router.ApiError(500, 104012, "cannot make the folder");
        }
        ex.json(file(d, rel));
    }

    private void rename(Exchange ex) throws IOException {
        Device d = route(ex);
        String rel = path(d, ex.longParam("file_id", -1));
        if (rel.indexOf('/') < 0) {
            throw new Router.ApiError(500, 104013, "a partition cannot be renamed");
        }
        String to = rel.substring(0, rel.lastIndexOf('/') + 1) + name(ex.need("file_name"));
        if (!to.equals(rel)) {
            if (ds.file(d, to).exists()) {
                throw new Router.ApiError(500, 104009, "a file or folder of this name exists");
            }
            Files.move(ds.file(d, rel).toPath(), ds.file(d, to).toPath());
            ds.moved(d, rel, to);
        }
        ex.json(file(d, to));
    }

    /** The ids given as repeated parameters (query or multipart); at least one. */
    private static List<Long> ids(Exchange ex, String name) {
        List<Long> out = CloudApi.ids(ex, name);
        if (out.isEmpty()) {
            throw new Router.ApiError(500, 100001, "missing parameter " + name);
        }
        return out;
    }

    private void delete(Exchange ex, Device d, List<Long> ids) throws IOException {
        for (long id : ids) {
            String rel = path(d, id);
            if (rel.indexOf('/') < 0) {
                throw new Router.ApiError(500, 104013, "a partition cannot be deleted");
            }
            deleteTree(ds.file(d, rel));
            ds.moved(d, rel, null);
        }
        ex.ok();
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            deleteTree(c);
        }
        Files.deleteIfExists(f.toPath());
    }

    /** Puts copies into the user's cloud inbox (data/cloud-inbox/<user id>/), which the cloud part takes in. */
    private void copyToCloud(Exchange ex, Device d, List<Long> ids) throws IOException {
        File inbox = store.folder("cloud-inbox/" + store.user(ex).id);
        for (long id : ids) {
            String rel = path(d, id);
            File src = ds.file(d, rel);
            File dst = new File(inbox, src.getName());
            for (int n = 1; dst.exists(); n++) {
                String ext = DeviceApi.extension(src.getName());
                String base = ext.isEmpty() ? src.getName() : src.getName().substring(0, src.getName().length() - ext.length() - 1);
                dst = new File(inbox, base + " (" + n + ")" + (ext.isEmpty() ? "" : "." + ext));
            }
            copyTree(src, dst);
        }
        ex.ok();
    }

    private static void copyTree(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] names = src.list();
            for (String n : names == null ? new String[0] : names) {
                copyTree(new File(src, n), new File(dst, n));
            }
        } else {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private void copyOrMove(Exchange ex, boolean copy) throws IOException {
        Device d = route(ex);
        String target = folder(d, ex.longParam("target_file_id", -1));
        String rel = path(d, ex.longParam("file_id", -1));
        if (rel.indexOf('/') < 0) {
            throw new Router.ApiError(500, 104013, "a partition cannot be copied or moved");
        }
        String to = target + rel.substring(rel.lastIndexOf('/'));
        if ((target + "/").startsWith(rel + "/")) {
            throw new Router.ApiError(500, 104014, "a folder cannot go into itself");
        }
        if (ds.file(d, to).exists()) {
            throw new Router.ApiError(500, 104009, "a file or folder of this name exists in the target folder");
        }
        if (copy) {
            copyTree(ds.file(d, rel), ds.file(d, to));
            ds.reindex(d);
        } else {
            Files.move(ds.file(d, rel).toPath(), ds.file(d, to).toPath());
            ds.moved(d, rel, to);
        }
        ex.json(file(d, to));
    }

    /** Whether a file may be uploaded: the folder exists, the name is valid and the partition has room. */
    private void preupload(Exchange ex) throws IOException {
        Device d = route(ex);
        String rel = folder(d, ex.longParam("parent_id", -1));
        name(ex.need("file_name"));
        String[] disk = Devices.disk(rel);
        long free = Long.parseLong(disk[2]) * (1L << 20) - used(ds.file(d, disk[3]));
        if (ex.longParam("file_size", 0) > free) {
            throw new Router.ApiError(500, 104010, "not enough space on the disk");
        }
        ex.ok();
    }

    /** Registers a file put on the file server: it gets its id and goes into the media index. */
    private void upload(Exchange ex) throws IOException {
        Device d = route(ex);
        String rel = folder(d, ex.longParam("parent_id", -1)) + "/" + name(ex.need("file_name"));
        File f = ds.file(d, rel);
        if (!f.isFile() || (ex.param("size") != null && f.length() != ex.longParam("size", -1))) {
            throw new Router.ApiError(500, 104004, "the file was not uploaded");
        }
        ds.reindex(d);
        ex.json(file(d, rel));
    }
}
