package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the home storage device itself (not the product's device): its file server (/fs/), the JSON API of
 * its media server (/dms/: server list, photo/music/video browsing, search, renderers), the media it streams and
 * the signed play URLs (/signed_url/...). Every account has one device, "rg" + account id, whose files live in
 * data/device/&lt;rg id&gt;/ (one folder per partition); its state (file ids, media index, renderers, grants) is in
 * devices.json. A device reached through another user's family list is addressed as /rg/&lt;rg id&gt;/fs and
 * /rg/&lt;rg id&gt;/dms; /fs and /dms are the device of the request's device token. File server and media server
 * check "Authorization: Bearer &lt;device token&gt;" (POST /2/rg/token/msso). A renderer is a plain stand-in that
 * keeps a playlist, an index, a state with a position that advances with time, and a volume.
 */
public class DeviceApi implements StandInServer.Api {

    /** Disks of every device: id, name, size in MB, its partition (a folder of the device). */
    static final String[][] DISKS = {{"disk1", "Internal Disk", "953869", "sda1"}, {"disk2", "USB Disk", "30517", "sdb1"}};
    static final long DEVICE_TOKEN_SECONDS = 3600;
    static final long SIGNED_URL_SECONDS = 6 * 3600;
    /** How long a renderer shows each photo of its list. */
    static final long PHOTO_MILLIS = 3000;
    static final String SERVER_TITLE = "Fennofen Router";
    static final String SERVER_BOOKMARK = "0";
    static final String PICTURES = "IB.,picture/date";
    static final String MUSIC = "IB.,music/artists";
    static final String VIDEOS = "IB.,video/titleindex";
    static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "aac", "flac", "ogg", "wma");
    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "mkv", "avi", "mov", "webm", "wmv");

    private StandInServer server;
    private Devices ds;

    /** The devices' state of the server's data folder (kept in the store's cache). */
    static Devices devices(Store store) {
        Devices d = store.load("devices", Devices.class, Devices::new);
        d.store = store;
        return d;
    }

    @Override
    public void register(StandInServer server, Router router) {
        this.server = server;
        ds = devices(server.store);
        synchronized (ds) {
            for (Device d : ds.devices.values()) {
                if (!d.ejected.isEmpty()) { // the disks are plugged in again when the device starts
                    d.ejected.clear();
                    ds.reindex(d);
                }
            }
        }
        for (String prefix : new String[] {"/fs/", "/dms/", "/rg/", "/signed_url/"}) {
            router.add("*", prefix, this::handle);
        }
    }

    // ---- requests ----

    private void handle(Exchange ex) throws Exception {
        String p = ex.path;
        boolean signed = p.startsWith("/signed_url/");
        if (signed) {
            p = p.substring("/signed_url".length());
        }
        String rg = null;
        if (p.startsWith("/rg/")) {
            int s = p.indexOf('/', 4);
            if (s < 0) {
                throw new Router.ApiError(404, 104004, "not found");
            }
            rg = decode(p.substring(4, s));
            p = p.substring(s);
        }
        String base = server.base + (rg == null ? "" : "/rg/" + rg);
        if (signed && "GET".equals(ex.method)) {
            String[] t;
            synchronized (ds) {
                t = ds.signed.get(ex.param("token", ""));
            }
            String media = p.startsWith("/dms/media/") ? segments(p.substring(11)).get(0) : "";
            if (t == null || !t[1].equals(media) || !t[2].equals(ex.param("timestamp"))
                    || Long.parseLong(t[2]) < System.currentTimeMillis() / 1000) {
                throw new Router.ApiError(403, 104003, "invalid or expired play token");
            }
            Device d;
            synchronized (ds) {
                d = ds.devices.get(t[0]);
            }
            if (d != null && !d.dms_enabled) {
                throw new Router.ApiError(503, 104503, "the media server is off");
            }
            stream(ex, d, Long.parseLong(media), true);
            return;
        }
        Device d = authorize(ex, rg);
        if (p.startsWith("/fs/")) {
            fileServer(ex, d, p.substring(4));
        } else if (p.startsWith("/dms/")) {
            if (!d.dms_enabled) {
                throw new Router.ApiError(503, 104503, "the media server is off");
            }
            if (signed) {
                playToken(ex, d, p);
            } else {
                dms(ex, d, base + "/dms", p.substring(5));
            }
        } else {
            throw new Router.ApiError(404, 104004, "not found");
        }
    }

    /** The device of the request: rg, or the device token's own; the token's user must be allowed on it. */
    private Device authorize(Exchange ex, String rg) {
        String auth = ex.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        synchronized (ds) {
            DeviceToken t = token == null ? null : ds.tokens.get(token);
            if (t == null || t.expires < System.currentTimeMillis() / 1000) {
                throw new Router.ApiError(401, 101104, "invalid device token");
            }
            Device d = ds.device(rg == null ? t.rg : rg);
            if (d == null || !ds.allowed(d, t.user)) {
                throw new Router.ApiError(403, 104003, "no access to this device");
            }
            return d;
        }
    }

    private void fileServer(Exchange ex, Device d, String rawPath) throws IOException {
        String rel = String.join("/", segments(rawPath));
        File f;
        synchronized (ds) {
            if (!ds.mounted(d, rel) || rel.contains("..")) {
                throw new Router.ApiError(404, 104004, "not found");
            }
            f = ds.file(d, rel);
        }
        if ("GET".equals(ex.method)) {
            if (!f.isFile()) {
                throw new Router.ApiError(404, 104004, "not found");
            }
            ex.send(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        } else if ("PUT".equals(ex.method)) {
            synchronized (ds) {
                if (!f.getParentFile().isDirectory() || rel.indexOf('/') < 0) {
                    throw new Router.ApiError(404, 104004, "no such folder");
                }
                if (f.exists()) {
                    throw new Router.ApiError(409, 104009, "a file of this name exists");
                }
                Files.write(f.toPath(), ex.body());
            }
            ex.send(201, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            throw new Router.ApiError(405, 100001, "method not allowed");
        }
    }

    /** POST {signed_url form of a media URL}: a token for playing it without the device token. */
    private void playToken(Exchange ex, Device d, String p) throws IOException {
        if (!p.startsWith("/dms/media/") || !"POST".equals(ex.method)) {
            throw new Router.ApiError(404, 104004, "not found");
        }
        String media = segments(p.substring(11)).get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        synchronized (ds) {
            if (ds.media(d, Long.parseLong(media)) == null) {
                throw new Router.ApiError(404, 104004, "no such media");
            }
            String token = ds.store.newToken();
            long timestamp = System.currentTimeMillis() / 1000 + SIGNED_URL_SECONDS;
            ds.signed.put(token, new String[] {d.id, media, String.valueOf(timestamp)});
            m.put("token", token);
            m.put("timestamp", timestamp);
        }
        ex.json(m);
    }

    /** The media server's JSON API; base is the DMS address the client used. */
    private void dms(Exchange ex, Device d, String base, String rest) throws Exception {
        List<String> seg = segments(rest);
        String head = seg.isEmpty() ? "" : seg.get(0);
        if (head.equals("media") || head.equals("thumb")) {
            stream(ex, d, Long.parseLong(seg.get(1)), head.equals("media"));
            return;
        }
        synchronized (ds) {
            switch (rest) {
                case "servers": {
                    Map<String, Object> item = container(SERVER_TITLE, base + "/browse/0", 3);
                    item.put("bookmark", SERVER_BOOKMARK);
                    item.put("server", Exchange.map("isLocalDevice", "true"));
                    ex.json(feed("Servers", list(item), 1));
                    return;
                }
                case "renderers": {
                    List<Map<String, Object>> items = new ArrayList<>();
                    for (Renderer r : d.renderers) {
                        Map<String, Object> item = container(r.title, base + "/renderer/playlist/" + r.bookmark, r.items.size());
                        item.put("bookmark", r.bookmark);
                        items.add(item);
                    }
                    ex.json(feed("Renderers", items, items.size()));
                    return;
                }
                case "search":
                    search(ex, d, base);
                    return;
                default:
            }
            if (head.equals("browse")) {
                browse(ex, d, base, seg.subList(1, seg.size()));
            } else if (rest.startsWith("renderer/playlist/")) {
                Renderer r = renderer(d, seg.get(2));
                ds.tick(d, r);
                List<Map<String, Object>> items = new ArrayList<>();
                for (long id : r.items) {
                    Media m = ds.media(d, id);
                    if (m != null) {
                        items.add(item(m, base));
                    }
                }
                ex.json(feed(r.title, items, items.size()));
            } else if (rest.startsWith("renderer/")) {
                renderer(ex, d, rest.substring(9));
            } else {
                throw new Router.ApiError(404, 104004, "not found");
            }
        }
    }

    private void renderer(Exchange ex, Device d, String command) throws IOException {
        Renderer r = renderer(d, ex.need("renderer"));
        ds.tick(d, r);
        long now = System.currentTimeMillis();
        boolean ok = true;
        switch (command) {
            case "clear":
                r.items.clear();
                r.index = 0;
                r.state = "STOPPED";
                r.position = 0;
                break;
            case "canplay":
                ex.text(canPlay(r, ds.media(d, ex.longParam("item", -1))) ? "0" : "1");
                return;
            case "add":
                Media m = ds.media(d, ex.longParam("item", -1));
                ok = canPlay(r, m);
                if (ok) {
                    r.items.add(m.id);
                }
                break;
            case "play":
                ok = !r.items.isEmpty();
                if (ok) {
                    r.state = "PLAYING";
                }
                break;
            case "pause":
                if ("1".equals(ex.param("resume"))) {
                    ok = !r.items.isEmpty();
                    if (ok) {
                        r.state = "PLAYING";
                    }
                } else if (r.state.equals("PLAYING")) {
                    r.state = "PAUSED";
                }
                break;
            case "stop":
                r.state = "STOPPED";
                r.position = 0;
                break;
            case "seek":
                r.position = Math.max(0, ex.longParam("seek", 0));
                break;
            case "volume":
                r.volume = (int) Math.max(0, Math.min(100, ex.longParam("volume", r.volume)));
                break;
            case "playindex/set":
                int index = (int) ex.longParam("index", -1);
                ok = index >= 0 && index < r.items.size();
                if (ok) {
                    r.index = index;
                    r.position = 0;
                }
                break;
            case "state":
                long s = r.position / 1000;
                ex.text(String.format(Locale.US, "%s|%02d:%02d:%02d|1", r.state, s / 3600, s / 60 % 60, s % 60));
                return;
            case "playindex":
                ex.text(r.index + "|" + (r.state.equals("PLAYING") ? 1 : 0));
                return;
            case "volume/percent":
                ex.text(String.valueOf(r.volume));
                return;
            default:
                throw new Router.ApiError(404, 104004, "not found");
        }
        r.since = now;
        ds.save();
        ex.json(Exchange.map("success", ok));
    }

    private Renderer renderer(Device d, String bookmark) {
        for (Renderer r : d.renderers) {
            if (r.bookmark.equals(bookmark)) {
                return r;
            }
        }
        throw new Router.ApiError(404, 104004, "no such renderer");
    }

    private static boolean canPlay(Renderer r, Media m) {
        return m != null && (m.kind.equals("music") || (m.kind.equals("photo") ? r.images : r.video));
    }

    /** The browse tree under {serverUrl}: the app appends "%243/IB.,picture/date" and the like. */
    private void browse(Exchange ex, Device d, String base, List<String> seg) throws IOException {
        String path = String.join("/", seg);
        String root = base + "/browse/0%243/";
        if (path.equals("0") || path.equals("0$3")) {
            ex.json(feed(SERVER_TITLE, list(container("Pictures", root + PICTURES, 0), container("Music", root + MUSIC, 0),
                    container("Videos", root + VIDEOS, 0)), 3));
            return;
        }
        path = path.startsWith("0$3/") ? path.substring(4) : path;
        String kind = path.startsWith(PICTURES) ? "photo" : path.startsWith(MUSIC) ? "music" : path.startsWith(VIDEOS) ? "video" : null;
        if (kind == null) {
            throw new Router.ApiError(404, 104004, "no such container");
        }
        String top = kind.equals("photo") ? PICTURES : kind.equals("music") ? MUSIC : VIDEOS;
        String[] sub = path.length() == top.length() ? new String[0] : path.substring(top.length() + 1).split("/");
        // groups: photos by year, then month; music by artist; videos by title initial
        TreeMap<String, List<Media>> groups = new TreeMap<>();
        for (Media m : d.media) {
            if (!m.kind.equals(kind)) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(m.time);
            String key = kind.equals("photo") ? String.valueOf(c.get(Calendar.YEAR))
                    : kind.equals("music") ? m.artist : initial(m.title);
            if (kind.equals("photo") && sub.length > 0) {
                if (!key.equals(sub[0])) {
                    continue;
                }
                key = String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
        }
        boolean descending = "title=descending".equals(ex.param("sort"));
        String url = root + top;
        if (sub.length == 0 || (kind.equals("photo") && sub.length == 1)) {
            String title = sub.length == 0 ? top : sub[0];
            if (sub.length == 1) {
                url += "/" + encode(sub[0]);
            }
            List<Map<String, Object>> items = new ArrayList<>();
            int all = 0;
            for (Map.Entry<String, List<Media>> e : (descending ? groups.descendingMap() : groups).entrySet()) {
                items.add(container(e.getKey(), url + "/" + encode(e.getKey()), e.getValue().size()));
                all += e.getValue().size();
            }
            if (sub.length == 1) { // a year also holds all of its photos: first when ascending, last when descending
                Map<String, Object> whole = container("All", url + "/all", all);
                items.add(descending ? items.size() : 0, whole);
            }
            ex.json(feed(title, ex.page(items, "start", "count"), items.size()));
            return;
        }
        String key = sub[sub.length - 1];
        List<Media> media = new ArrayList<>();
        for (Map.Entry<String, List<Media>> e : groups.entrySet()) {
            if (key.equals("all") || e.getKey().equals(key)) {
                media.addAll(e.getValue());
            }
        }
        media.sort(kind.equals("photo") ? Comparator.comparingLong((Media m) -> m.time) : Comparator.comparing((Media m) -> m.title.toLowerCase()));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Media m : media) {
            items.add(item(m, base));
        }
        ex.json(feed(key, ex.page(items, "start", "count"), items.size()));
    }

    /** GET {dms}/search?server=&search=hex("title=kw&type=musicItem|videoItem")&start&count&sort. */
    private void search(Exchange ex, Device d, String base) throws IOException {
        String query = new String(hex(ex.param("search", "")), StandardCharsets.UTF_8);
        String title = "";
        String type = "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.startsWith("title")) {
                title = pair.substring(eq + 1).toLowerCase();
            } else if (eq > 0 && pair.startsWith("type")) {
                type = pair.substring(eq + 1);
            }
        }
        String kind = type.equals("musicItem") ? "music" : type.equals("videoItem") ? "video" : type.equals("imageItem") ? "photo" : "";
        List<Media> found = new ArrayList<>();
        if (SERVER_BOOKMARK.equals(ex.param("server"))) {
            for (Media m : d.media) {
                if ((kind.isEmpty() || m.kind.equals(kind)) && m.title.toLowerCase().contains(title)) {
                    found.add(m);
                }
            }
        }
        found.sort(Comparator.comparing((Media m) -> m.title.toLowerCase()));
        if ("descending".equals(ex.param("sort"))) {
            java.util.Collections.reverse(found);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Media m : found) {
            items.add(item(m, base));
        }
        ex.json(feed("Search", ex.page(items, "start", "count"), items.size()));
    }

    /** The bytes of a media item (or a thumbnail of a photo), with byte ranges for players. */
    private void stream(Exchange ex, Device d, long id, boolean whole) throws IOException {
        File f;
        synchronized (ds) {
            Media m = d == null ? null : ds.media(d, id);
            if (m == null) {
                throw new Router.ApiError(404, 104004, "no such media");
            }
            f = ds.file(d, m.path);
        }
        if (!f.isFile()) {
            throw new Router.ApiError(404, 104004, "no such media");
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String type = contentType(f.getName());
        if (!whole) {
            BufferedImage img = ImageIO.read(f);
            if (img != null) {
                int w = Math.min(160, img.getWidth());
                int h = Math.max(1, img.getHeight() * w / img.getWidth());
                BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = thumb.createGraphics();
                g.drawImage(img, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(thumb, "png", out);
                data = out.toByteArray();
                type = "image/png";
            }
        }
        ex.http.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.header("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0 && data.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            long start = r[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            long end = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(r[1]));
            if (start >= data.length || start > end) {
                ex.http.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.send(416, null, new byte[0]);
                return;
            }
            ex.http.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            ex.send(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            return;
        }
        ex.send(200, type, data);
    }

    // ---- feeds ----

    private static Map<String, Object> feed(String title, List<Map<String, Object>> items, int total) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("title", title);
        f.put("childCount", String.valueOf(total));
        f.put("item", items);
        return f;
    }

    private static Map<String, Object> container(String title, String url, int count) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("title", title);
        c.put("enclosure", Exchange.map("url", url));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("childCount", String.valueOf(count));
        meta.put("upnp:class", "object.container");
        c.put("meta", meta);
        return c;
    }

    private Map<String, Object> item(Media m, String base) {
        String name = new File(m.path).getName();
        String url = base + "/media/" + m.id + "/" + encode(name);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("upnp:class", m.kind.equals("photo") ? "object.item.imageItem.photo"
                : m.kind.equals("music") ? "object.item.audioItem.musicTrack" : "object.item.videoItem");
        meta.put("dc:date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(m.time)));
        meta.put("pv:modificationTime", String.valueOf(m.time / 1000));
        if (m.kind.equals("music")) {
            meta.put("upnp:artist", m.artist);
        }
        if (m.duration > 0) {
            long s = m.duration / 1000;
            meta.put("pv:duration", String.format(Locale.US, "%d:%02d:%02d.%03d", s / 3600, s / 60 % 60, s % 60, m.duration % 1000));
        }
        List<Map<String, Object>> res = list(Exchange.map("value", url, "size", String.valueOf(m.size)));
        if (m.kind.equals("photo")) {
            res.add(Exchange.map("value", base + "/thumb/" + m.id + "/" + encode(name), "size", String.valueOf(m.size)));
        }
        meta.put("res", res);
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("title", m.title);
        i.put("bookmark", String.valueOf(m.id));
        i.put("enclosure", Exchange.map("url", url));
        i.put("meta", meta);
        return i;
    }

    @SafeVarargs
    static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String initial(String title) {
        char c = title.isEmpty() ? '#' : Character.toUpperCase(title.charAt(0));
        return Character.isLetter(c) ? String.valueOf(c) : "#";
    }

    static String contentType(String name) {
        String ext = extension(name);
        String t = ext.equals("wav") ? "audio/wav" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Decoded path segments of a raw path ("a%20b/c" gives ["a b", "c"]), empty ones left out. */
    static List<String> segments(String raw) {
        List<String> out = new ArrayList<>();
        for (String s : raw.split("/")) {
            if (!s.isEmpty()) {
                out.add(decode(s));
            }
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- the devices' state ----

    /** devices.json: every device and the device tokens. */
    static class Devices {
        Map<String, Device> devices = new LinkedHashMap<>();
        Map<String, DeviceToken> tokens = new LinkedHashMap<>();
        /** Play tokens: token to {rg id, media id, expiry in seconds}. */
        transient Map<String, String[]> signed = new LinkedHashMap<>();
        transient Store store;

        synchronized void save() {
            store.save("devices");
        }

        /** The account's own device, made (and its folder seeded) on first use. */
        synchronized Device own(Store.Account a) {
            Device d = devices.get("rg" + a.id);
            if (d == null) {
                d = new Device();
                d.id = "rg" + a.id;
                d.owner_id = a.id;
                d.created = System.currentTimeMillis();
                d.renderers.add(new Renderer("renderer-1", "Living Room TV", true, true));
                d.renderers.add(new Renderer("renderer-2", "Kitchen Speaker", false, false));
                devices.put(d.id, d);
                save();
            }
            File root = new File(store.folder("device"), d.id);
            String[] present = root.list();
            if (present == null || present.length == 0) {
                seed(root);
                reindex(d);
            }
            for (String[] disk : DISKS) {
                new File(root, disk[3]).mkdirs();
            }
            return d;
        }

        /** A device by id (an account's device is made on first use), or null. */
        synchronized Device device(String rg) {
            Device d = rg == null ? null : devices.get(rg);
            if (d == null && rg != null && rg.matches("rg\\d{1,18}")) {
                Store.Account a = store.account(Long.parseLong(rg.substring(2)));
                d = a == null ? null : own(a);
            }
            return d;
        }

        synchronized boolean allowed(Device d, long user) {
            return d.owner_id == user || d.members.contains(user);
        }

        File file(Device d, String rel) {
            return new File(new File(store.folder("device"), d.id), rel);
        }

        /** The partition's disk of a path, or null; a path is reachable when its disk is not ejected. */
        static String[] disk(String rel) {
            String part = rel.split("/")[0];
            for (String[] disk : DISKS) {
                if (disk[3].equals(part)) {
                    return disk;
                }
            }
            return null;
        }

        synchronized boolean mounted(Device d, String rel) {
            String[] disk = disk(rel);
            return disk != null && !d.ejected.contains(disk[0]);
        }

        /** The id of a path, given on first sight. */
        synchronized long id(Device d, String rel) {
            Long id = d.ids.get(rel);
            if (id == null) {
                id = d.next_id++;
                d.ids.put(rel, id);
                save();
            }
            return id;
        }

        /** The path of an id, when it exists and its disk is in; null otherwise. */
        synchronized String path(Device d, long id) {
            for (Map.Entry<String, Long> e : d.ids.entrySet()) {
                if (e.getValue() == id) {
                    return mounted(d, e.getKey()) && file(d, e.getKey()).exists() ? e.getKey() : null;
                }
            }
            return null;
        }

        /** Keeps the ids of a path and everything under it after a move or rename (to == null: deleted). */
        synchronized void moved(Device d, String from, String to) {
            Map<String, Long> ids = new LinkedHashMap<>();
            for (Map.Entry<String, Long> e : d.ids.entrySet()) {
                String k = e.getKey();
                boolean under = k.equals(from) || k.startsWith(from + "/");
                if (!under) {
                    ids.put(k, e.getValue());
                } else if (to != null) {
                    ids.put(to + k.substring(from.length()), e.getValue());
                }
            }
            d.ids = ids;
            reindex(d);
        }

        synchronized Media media(Device d, long id) {
            for (Media m : d.media) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }

        /** Rebuilds the media index from the files of the disks that are in. */
        synchronized void reindex(Device d) {
            List<Media> media = new ArrayList<>();
            for (String rel : walk(d)) {
                Media m = index(d, rel);
                if (m != null) {
                    media.add(m);
                }
            }
            d.media = media;
            save();
        }

        /** Every file path (not folders) on the disks that are in, in name order. */
        synchronized List<String> walk(Device d) {
            List<String> out = new ArrayList<>();
            for (String[] disk : DISKS) {
                if (!d.ejected.contains(disk[0])) {
                    walk(file(d, disk[3]), disk[3], out);
                }
            }
            return out;
        }

        private static void walk(File dir, String rel, List<String> out) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    walk(f, rel + "/" + f.getName(), out);
                } else {
                    out.add(rel + "/" + f.getName());
                }
            }
        }

        static String kind(String name) {
            String ext = extension(name);
            return PHOTO.contains(ext) ? "photo" : AUDIO.contains(ext) ? "music" : VIDEO.contains(ext) ? "video" : null;
        }

        /** The media entry of a file: metadata from the file name ("Artist - Title.mp3"), its time and a WAV's length. */
        private Media index(Device d, String rel) {
            File f = file(d, rel);
            String kind = kind(f.getName());
            if (kind == null) {
                return null;
            }
            Media m = new Media();
            m.id = id(d, rel);
            m.kind = kind;
            m.path = rel;
            m.size = f.length();
            m.time = f.lastModified();
            String name = f.getName().substring(0, f.getName().length() - extension(f.getName()).length() - 1);
            int dash = name.indexOf(" - ");
            m.artist = kind.equals("music") && dash > 0 ? name.substring(0, dash).trim() : "Unknown Artist";
            m.title = kind.equals("music") && dash > 0 ? name.substring(dash + 3).trim() : name;
            if (extension(f.getName()).equals("wav")) {
                m.duration = wavMillis(f);
            }
            return m;
        }

        /** A WAV's length from its "fmt " byte rate and "data" size; 0 when unreadable. */
        private static long wavMillis(File f) {
            try {
                ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                long byteRate = 0;
                for (int pos = 12; pos + 8 <= b.limit(); ) {
                    String id = new String(b.array(), pos, 4, StandardCharsets.US_ASCII);
                    int size = b.getInt(pos + 4);
                    if (id.equals("fmt ")) {
                        byteRate = b.getInt(pos + 8 + 8) & 0xffffffffL;
                    } else if (id.equals("data") && byteRate > 0) {
                        return size * 1000L / byteRate;
                    }
                    pos += 8 + size + (size & 1);
                }
            } catch (Exception ignored) {
            }
            return 0;
        }

        /** Advances a playing renderer: its position grows with time, past an item's end (a photo's time) the next one plays. */
        synchronized void tick(Device d, Renderer r) {
            long now = System.currentTimeMillis();
            if (r.state.equals("PLAYING")) {
                r.position += now - r.since;
                while (r.state.equals("PLAYING") && r.index < r.items.size()) {
                    Media m = media(d, r.items.get(r.index));
                    long duration = m == null ? 0 : m.kind.equals("photo") ? PHOTO_MILLIS : m.duration;
                    if (duration <= 0 || r.position < duration) {
                        break;
                    }
                    r.position -= duration;
                    if (r.index + 1 < r.items.size()) {
                        r.index++;
                    } else {
                        r.state = "STOPPED";
                        r.position = 0;
                    }
                }
            }
            r.since = now;
        }

        /** Scans the files again (the device's indexing), step by step, then rebuilds the media index. */
        void scan(Device d) {
            List<String> files;
            synchronized (this) {
                if (d.scan_status == 1) {
                    return;
                }
                d.scan_status = 1;
                d.scan_progress = 0;
                d.scan_desc = "Scanning started";
                files = walk(d);
            }
            Thread t = new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    synchronized (this) {
                        d.scan_progress = (double) i / files.size();
                        d.scan_desc = "Indexing " + new File(files.get(i)).getName();
                    }
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                synchronized (this) {
                    reindex(d);
                    d.scan_progress = 1;
                    d.scan_status = 2;
                    d.scan_desc = "Indexing done: " + d.media.size() + " media files";
                }
            }, "device-scan");
            t.setDaemon(true);
            t.start();
        }

        /** An empty device gets a few small files made here: a text, two photos of other dates, a WAV tone. */
        private static void seed(File root) {
            try {
                File docs = new File(root, "sda1/Documents");
                File photos = new File(root, "sda1/Photos");
                File music = new File(root, "sda1/Music");
                File backup = new File(root, "sdb1/Backup");
                for (File dir : new File[] {docs, photos, music, backup}) {
                    dir.mkdirs();
                }
                Files.write(new File(docs, "Welcome.txt").toPath(),
                        "Welcome to your home storage.\nFiles on this disk can be opened from your phone.\n".getBytes(StandardCharsets.UTF_8));
                Files.write(new File(backup, "Notes.txt").toPath(), "Backup notes.\n".getBytes(StandardCharsets.UTF_8));
                photo(new File(photos, "Beach.png"), new Color(0x2a9df4), new Color(0xf4e1a1), "2023-07-14");
                photo(new File(photos, "Garden.png"), new Color(0x3c8d2f), new Color(0xe8f5c8), "2024-03-02");
                File tone = new File(music, "The Test Tones - A440.wav");
                Files.write(tone.toPath(), wav(440, 8000, 1500));
                tone.setLastModified(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-05-20").getTime());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static void photo(File f, Color top, Color bottom, String date) throws Exception {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, top, 0, 48, bottom));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ImageIO.write(img, "png", f);
            f.setLastModified(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime());
        }

        /** A 16-bit mono PCM WAV of a sine tone. */
        private static byte[] wav(int hz, int rate, int millis) {
            int samples = rate * millis / 1000;
            ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
            }
            return b.array();
        }
    }

    static class Device {
        String id;
        long owner_id;
        long created;
        boolean dms_enabled = true;
        /** Users the owner granted access to (family sharing). */
        List<Long> members = new ArrayList<>();
        /** Ejected disks' ids. */
        List<String> ejected = new ArrayList<>();
        long next_id = 100;
        /** File and folder ids by path ("sda1/Photos/Beach.png"). */
        Map<String, Long> ids = new LinkedHashMap<>();
        List<Media> media = new ArrayList<>();
        List<Renderer> renderers = new ArrayList<>();
        transient int scan_status = 2;
        transient double scan_progress = 1;
        transient String scan_desc = "";
    }

    /** A media item of the index; its bookmark is its file's id. */
    static class Media {
        long id;
        String kind;
        String path;
        String title;
        String artist;
        long time;
        long size;
        long duration;
    }

    static class Renderer {
        String bookmark;
        String title;
        boolean images;
        boolean video;
        List<Long> items = new ArrayList<>();
        int index;
        String state = "STOPPED";
        long position;
        long since;
        int volume = 50;

        Renderer(String bookmark, String title, boolean images, boolean video) {
            this.bookmark = bookmark;
            this.title = title;
            this.images = images;
            this.video = video;
        }
    }

    static class DeviceToken {
        String rg;
        long user;
        long expires;
    }
}
