/*
 * Each route locks the store, resolves the calling account, loads the shared node list through
 * data() (which also seeds new accounts and drains the inbox), then resolves ids through file(),
 * folder() or trashed(), which check the owner and state. Writes call store.save("cloud") before
 * answering through out(), which adds the computed path and share flag. Moving an item to the
 * trash only sets its status, and alive() walks up the parents, so the contents of a trashed
 * folder are hidden with it. Purging removes the whole subtree, and removes a blob only when no
 * remaining node has its hash.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the cloud server's file API of the current part (not the product's server): each account's folders
 * and files (list, info, rename, favourites, new folder, delete to the trash), upload (pre-upload by hash and size,
 * then the multipart upload; the gallery variants put files into the root folder "Gallery"), download and the trash.
 * Files are kept in cloud.json, their contents in blobs/ named by SHA-512. Every account starts with the root folder
 * "My Cloud" holding a few folders and files made in code; what HomeApi copies into cloud-inbox/&lt;user id&gt;/ is
 * moved into "My Cloud" on the user's next call. Folder id 0 (or -1) is the top level of root folders.
 */
public class CloudApi implements StandInServer.Api {

    static final int FOLDER = 0;
    static final int FILE = 1;
    static final int NORMAL = 0;
    static final int DELETED = 9;
    static final long QUOTA = 1L << 30;
    static final String GALLERY = "Gallery";
    static final String MY_CLOUD = "My Cloud";

    /** A file or folder; its fields are those of the API's file objects (with "path" and "shared_file" added). */
    public static class Node {
        public long id;
        public long owner_id;
        public long parent_folder_id;
        public String name;
        public int type;
        public long size;
        public String hash;
        public String ext_name;
        public String media_type;
        public String category;
        public int status;
        public int favorite;
        public long favorite_time;
        public long creation_time;
        public String modified_time;
        public long deleted_time;
    }

    /** cloud.json. */
    static class Data {
        long next_id = 1;
        List<Long> seeded = new ArrayList<>();
        List<Node> files = new ArrayList<>();
    }

    private Store store;

    @Override
    public void register(StandInServer server, Router router) {
        store = server.store;
        router.add("GET", "/2/rootfolder/list", ex -> list(ex, 0, false));
        router.add("GET", "/2/file/list", ex -> list(ex, ex.longParam("parent_folder_id", 0), false));
        router.add("GET", "/2/file/list/folder", ex -> list(ex, ex.longParam("parent_folder_id", 0), true));
        router.add("GET", "/2/file/info", this::info);
        router.add("POST", "/2/cloud/file/rename", this::rename);
        router.add("POST", "/2/file/favorite/mark", ex -> favorite(ex, 1));
        router.add("POST", "/2/file/favorite/delete", ex -> favorite(ex, 0));
        router.add("POST", "/2/folder/add", this::addFolder);
        router.add("POST", "/2/file/delete", this::delete);
        router.add("POST", "/2/cloud/file/pre_upload", ex -> upload(ex, false, false));
        router.add("POST", "/2/cloud/file/upload", ex -> upload(ex, false, true));
        router.add("POST", "/2/cloud/file/pre_gallery_upload", ex -> upload(ex, true, false));
        router.add("POST", "/2/cloud/file/gallery_upload", ex -> upload(ex, true, true));
        router.add("GET", "/2/file/download", this::download);
        router.add("GET", "/2/trash/list", this::trashList);
        router.add("POST", "/2/file/restore", this::restore);
        router.add("POST", "/2/cloud/trash/delete", ex -> purge(ex, false));
        router.add("POST", "/2/cloud/trash/empty", ex -> purge(ex, true));
    }

    // ---- routes ----

    private void list(Exchange ex, long parent, boolean foldersOnly) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            long folder = folder(d, a, parent).id;
            List<Node> list = new ArrayList<>();
            for (Node n : d.files) {
                if (n.owner_id == a.id && n.parent_folder_id == folder && n.status == NORMAL
                        && (!foldersOnly || n.type == FOLDER)) {
                    list.add(n);
                }
            }
            list.sort(order(ex.param("sort_field", "name"), ex.param("sort_type", "asc")));
            List<JsonObject> out = new ArrayList<>();
            for (Node n : ex.page(list, "offset", "length")) {
                out.add(out(store, d, n));
            }
            ex.json(out);
        }
    }

    private void info(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            ex.json(out(store, d, file(d, a, ex.longParam("file_id", -1))));
        }
    }

    private void rename(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            Node n = file(d, a, ex.longParam("file_id", -1));
            String name = validName(ex.need("new_file_name"));
            if (!name.equals(n.name)) {
                n.name = freeName(d, a.id, n.parent_folder_id, name, "1".equals(ex.param("auto_rename")));
                typeOf(n);
                n.modified_time = String.valueOf(now());
                store.save("cloud");
            }
            ex.json(out(store, d, n));
        }
    }

    private void favorite(Exchange ex, int on) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            for (long id : ids(ex, "file_ids", "file_id")) {
                Node n = file(d, a, id);
                n.favorite = on;
                n.favorite_time = on == 1 ? now() : 0;
            }
            store.save("cloud");
            ex.ok();
        }
    }

    private void addFolder(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            long parent = folder(d, a, ex.longParam("parent_folder_id", 0)).id;
            String name = freeName(d, a.id, parent, validName(ex.need("folder_name")), false);
            Node n = add(d, a.id, parent, name, FOLDER);
            store.save("cloud");
            ex.json(out(store, d, n));
        }
    }

    private void delete(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            for (long id : ids(ex, "file_ids", "file_id")) {
                Node n = file(d, a, id);
                n.status = DELETED;
                n.deleted_time = now();
            }
            store.save("cloud");
            ex.ok();
        }
    }

    /**
     * Pre-upload (send=false): params parent_folder_id, name, size, hash; when the server already holds content of that
     * hash and size the file is made at once and answered with "exist": 1, else {"exist": 0}. Upload (send=true):
     * the multipart part file_upload, with parent_folder_id and name (default: the part's file name). auto_rename 1
     * (the default) picks a free name, 0 refuses a taken one. The gallery variants go into the root folder "Gallery"
     * and answer an equal file already there instead of a second copy.
     */
    private void upload(Exchange ex, boolean gallery, boolean send) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            long parent = gallery ? rootFolder(d, a.id, GALLERY).id : folder(d, a, ex.longParam("parent_folder_id", 0)).id;
            Exchange.Part part = ex.files.get("file_upload");
            if (send && part == null) {
                throw new Router.ApiError(500, 100001, "missing parameter file_upload");
            }
            String name = validName(ex.param("name", part == null ? null : part.filename));
            long size = send ? part.content.length : ex.longParam("size", -1);
            String hash = send ? sha512(part.content) : ex.need("hash").toLowerCase(Locale.ROOT);
            if (gallery) {
                for (Node n : d.files) {
                    if (n.owner_id == a.id && n.parent_folder_id == parent && n.status == NORMAL
                            && hash.equals(n.hash) && n.size == size) {
                        ex.json(uploaded(store, d, n));
                        return;
                    }
                }
            }
            if (used(d, a.id) + size > QUOTA) {
                throw new Router.ApiError(500, 101315, "not enough space");
            }
            File blob = new File(store.folder("blobs"), hash);
            if (!send && !(blob.exists() && blob.length() == size)) {
                JsonObject o = new JsonObject();
                o.addProperty("exist", 0);
                ex.json(o);
                return;
            }
            name = freeName(d, a.id, parent, name, !"0".equals(ex.param("auto_rename")));
            if (send && !blob.exists()) {
                Files.write(blob.toPath(), part.content);
            }
            Node n = add(d, a.id, parent, name, FILE);
            n.size = size;
            n.hash = hash;
            store.save("cloud");
            ex.json(uploaded(store, d, n));
        }
    }

    private void download(Exchange ex) throws IOException {
        byte[] bytes;
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            bytes = content(store, file(d, a, ex.longParam("file_id", -1)));
        }
        ex.send(200, "application/octet-stream", bytes);
    }

    private void trashList(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            List<Node> list = new ArrayList<>();
            for (Node n : d.files) {
                if (n.owner_id == a.id && n.status == DELETED) {
                    list.add(n);
                }
            }
            list.sort(Comparator.comparingLong((Node n) -> -n.deleted_time).thenComparingLong(n -> -n.id));
            List<JsonObject> out = new ArrayList<>();
            for (Node n : ex.page(list, "offset", "length")) {
                out.add(out(store, d, n));
            }
            ex.json(out);
        }
    }

    /** Restores trashed items; one whose folder is gone or in the trash goes back to the top level. */
    private void restore(Exchange ex) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            for (long id : ids(ex, "file_id", "file_ids")) {
                Node n = trashed(d, a, id);
                Node parent = n.parent_folder_id == 0 ? null : node(d, n.parent_folder_id);
                if (n.parent_folder_id != 0 && (parent == null || !alive(d, parent))) {
                    n.parent_folder_id = 0;
                }
                n.name = freeName(d, a.id, n.parent_folder_id, n.name, true);
                n.status = NORMAL;
                n.deleted_time = 0;
            }
            store.save("cloud");
            ex.ok();
        }
    }

    /** Deletes for good the trashed items named by file_id, or all of them; with their contents. */
    private void purge(Exchange ex, boolean all) throws IOException {
        synchronized (store) {
            Store.Account a = store.user(ex);
            Data d = data(store, a);
            List<Node> gone = new ArrayList<>();
            if (all) {
                for (Node n : d.files) {
                    if (n.owner_id == a.id && n.status == DELETED) {
                        gone.add(n);
                    }
                }
            } else {
                for (long id : ids(ex, "file_id", "file_ids")) {
                    gone.add(trashed(d, a, id));
                }
            }
            for (Node n : gone) {
                remove(store, d, n);
            }
            store.save("cloud");
            ex.ok();
        }
    }

    // ---- the data, shared with ShareApi ----

    /** cloud.json, with the account's starting folders made on first use. Callers hold the store's lock. */
    static Data data(Store store, Store.Account a) throws IOException {
        Data d = store.load("cloud", Data.class, Data::new);
        if (!d.seeded.contains(a.id)) {
            d.seeded.add(a.id);
            Node root = add(d, a.id, 0, MY_CLOUD, FOLDER);
            Node docs = add(d, a.id, root.id, "Documents", FOLDER);
            add(d, a.id, root.id, "Photos", FOLDER);
            add(d, a.id, root.id, "Music", FOLDER);
            add(d, a.id, root.id, "Videos", FOLDER);
            addFile(store, d, a.id, docs.id, "Welcome.txt",
                    ("Welcome, " + a.user_name + ".\nThis is your cloud storage.\n").getBytes(StandardCharsets.UTF_8));
            addFile(store, d, a.id, root.id, "Shopping list.txt",
                    "bread\nmilk\napples\n".getBytes(StandardCharsets.UTF_8));
            store.save("cloud");
        }
        File[] copies = new File(store.dir, "cloud-inbox/" + a.id).listFiles();
        if (copies != null && copies.length > 0) {
            long root = rootFolder(d, a.id, MY_CLOUD).id;
            for (File f : copies) {
                takeIn(store, d, a.id, root, f);
            }
            store.save("cloud");
        }
        return d;
    }

    /** Moves a file or folder that HomeApi copied into the inbox into the folder. */
    private static void takeIn(Store store, Data d, long owner, long parent, File f) throws IOException {
        if (f.isDirectory()) {
            long folder = add(d, owner, parent, freeName(d, owner, parent, f.getName(), true), FOLDER).id;
            File[] children = f.listFiles();
            for (File child : children == null ? new File[0] : children) {
                takeIn(store, d, owner, folder, child);
            }
        } else {
            addFile(store, d, owner, parent, f.getName(), Files.readAllBytes(f.toPath()));
        }
        f.delete();
    }

    static Node add(Data d, long owner, long parent, String name, int type) {
        Node n = new Node();
        n.id = d.next_id++;
        n.owner_id = owner;
        n.parent_folder_id = parent;
        n.name = name;
        n.type = type;
        n.creation_time = now();
        n.modified_time = String.valueOf(n.creation_time);
        typeOf(n);
        d.files.add(n);
        return n;
    }

    /** Adds a file with the given content (e.g. a copy from the home storage device) and returns it. */
    static Node addFile(Store store, Data d, long owner, long parent, String name, byte[] content) throws IOException {
        String hash = sha512(content);
        File blob = new File(store.folder("blobs"), hash);
        if (!blob.exists()) {
            Files.write(blob.toPath(), content);
        }
        Node n = add(d, owner, parent, freeName(d, owner, parent, name, true), FILE);
        n.size = content.length;
        n.hash = hash;
        return n;
    }

    static Node node(Data d, long id) {
        for (Node n : d.files) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    /** Not in the trash, nor inside a folder that is. */
    static boolean alive(Data d, Node n) {
        while (n != null && n.status == NORMAL) {
            if (n.parent_folder_id == 0) {
                return true;
            }
            n = node(d, n.parent_folder_id);
        }
        return false;
    }

    /** The account's live file or folder of that id; else error 100001. */
    static Node file(Data d, Store.Account a, long id) {
        Node n = node(d, id);
        if (n == null || n.owner_id != a.id || !alive(d, n)) {
            throw new Router.ApiError(500, 100001, "no such file: " + id);
        }
        return n;
    }

    /** The folder of that id, or the top level for 0 and -1 (a node of id 0); else error 101303. */
    static Node folder(Data d, Store.Account a, long id) {
        if (id <= 0) {
            return new Node();
        }
        Node n = node(d, id);
        if (n == null || n.owner_id != a.id || n.type != FOLDER || !alive(d, n)) {
            throw new Router.ApiError(500, 101303, "invalid parent folder: " + id);
        }
        return n;
    }

    static byte[] content(Store store, Node n) throws IOException {
        if (n.type != FILE) {
            throw new Router.ApiError(500, 100001, "not a file: " + n.id);
        }
        return Files.readAllBytes(new File(store.folder("blobs"), n.hash).toPath());
    }

    /** "/My Cloud/Documents/Welcome.txt". */
    static String path(Data d, Node n) {
        StringBuilder sb = new StringBuilder();
        for (Node p = n; p != null; p = p.parent_folder_id == 0 ? null : node(d, p.parent_folder_id)) {
            sb.insert(0, "/" + p.name);
        }
        return sb.toString();
    }

    /** The file object the API answers. */
    static JsonObject out(Store store, Data d, Node n) {
        JsonObject o = Exchange.GSON.toJsonTree(n).getAsJsonObject();
        o.addProperty("path", path(d, n));
        o.addProperty("shared_file", ShareApi.shared(store, n.id) ? 1 : 0);
        return o;
    }

    static JsonObject uploaded(Store store, Data d, Node n) {
        JsonObject o = out(store, d, n);
        o.addProperty("exist", 1);
        return o;
    }

    /** Whether n is f or inside folder f. */
    static boolean within(Data d, Node n, long f) {
        for (Node p = n; p != null; p = p.parent_folder_id == 0 ? null : node(d, p.parent_folder_id)) {
            if (p.id == f) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    /** The live root folder of that name, made when missing. */
    private static Node rootFolder(Data d, long owner, String name) {
        for (Node n : d.files) {
            if (n.owner_id == owner && n.parent_folder_id == 0 && n.status == NORMAL && n.type == FOLDER
                    && name.equals(n.name)) {
                return n;
            }
        }
        return add(d, owner, 0, name, FOLDER);
    }

    private static Node trashed(Data d, Store.Account a, long id) {
        Node n = node(d, id);
        if (n == null || n.owner_id != a.id || n.status != DELETED) {
            throw new Router.ApiError(500, 100001, "not in the trash: " + id);
        }
        return n;
    }

    /** Removes n and everything inside it; a content no file uses any more is deleted. */
    private static void remove(Store store, Data d, Node n) {
        List<Node> gone = new ArrayList<>();
        for (Node x : d.files) {
            if (within(d, x, n.id)) {
                gone.add(x);
            }
        }
        d.files.removeAll(gone);
        for (Node x : gone) {
            ShareApi.forget(store, x.id);
            if (x.hash != null && !inUse(d, x.hash)) {
                new File(store.folder("blobs"), x.hash).delete();
            }
        }
    }

    private static boolean inUse(Data d, String hash) {
        for (Node x : d.files) {
            if (hash.equals(x.hash)) {
                return true;
            }
        }
        return false;
    }

    private static long used(Data d, long owner) {
        long sum = 0;
        for (Node n : d.files) {
            if (n.owner_id == owner) {
                sum += n.size;
            }
        }
        return sum;
    }

    private static String validName(String name) {
        name = name == null ? "" : name.trim();
        if (name.isEmpty() || name.contains("/") || name.contains("\\")) {
            throw new Router.ApiError(500, 100001, "invalid name");
        }
        return name;
    }

    /** The name itself when no live sibling has it; else "name (2).ext"... with auto, or error 100001. */
    static String freeName(Data d, long owner, long parent, String name, boolean auto) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        for (int i = 2; taken(d, owner, parent, candidate); i++) {
            if (!auto) {
                throw new Router.ApiError(500, 100001, "a file named " + name + " is already there");
            }
            candidate = base + " (" + i + ")" + ext;
        }
        return candidate;
    }

    private static boolean taken(Data d, long owner, long parent, String name) {
        for (Node n : d.files) {
            if (n.owner_id == owner && n.parent_folder_id == parent && n.status == NORMAL
                    && n.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Extension, media type and category (FileMediaType/CategoryType letters) from the name. */
    private static void typeOf(Node n) {
        if (n.type == FOLDER) {
            return;
        }
        int dot = n.name.lastIndexOf('.');
        n.ext_name = dot > 0 ? n.name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String e = " " + n.ext_name + " ";
        if (" jpg jpeg png gif bmp webp ".contains(e)) {
            n.media_type = "P";
        } else if (" mp3 wav m4a aac ogg flac wma amr ".contains(e)) {
            n.media_type = "A";
        } else if (" mp4 3gp avi mkv mov wmv flv m4v ".contains(e)) {
            n.media_type = "V";
        } else if (" txt pdf doc docx xls xlsx ppt pptx rtf csv odt ".contains(e)) {
            n.media_type = "D";
        } else {
            n.media_type = "O";
        }
        n.category = n.media_type;
    }

    /** Folders first, then by sort_field (FileSortField's values) and sort_type ("asc"/"desc"). */
    static Comparator<Node> order(String field, String type) {
        Comparator<Node> c;
        if (field.equals("size")) {
            c = Comparator.comparingLong(n -> n.size);
        } else if (field.contains("modified")) {
            c = Comparator.comparingLong(n -> Long.parseLong(n.modified_time));
        } else if (field.startsWith("extension")) {
            c = Comparator.comparing(n -> n.ext_name == null ? "" : n.ext_name);
        } else {
            c = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        }
        c = c.thenComparingLong(n -> n.id);
        if (type.equalsIgnoreCase("desc")) {
            c = c.reversed();
        }
        return Comparator.comparingInt((Node n) -> n.type).thenComparing(c);
    }

    /** All values of the named parameters (repeated, or joined by commas). */
    static List<Long> ids(Exchange ex, String... names) {
        List<Long> ids = new ArrayList<>();
        for (String name : names) {
            for (String v : ex.params(name)) {
                for (String s : v.split(",")) {
                    if (!s.trim().isEmpty()) {
                        try {
                            ids.add(Long.parseLong(s.trim()));
                        } catch (NumberFormatException e) {
                            throw new Router.ApiError(500, 100001, "bad parameter " + name);
                        }
                    }
                }
            }
        }
        return ids;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String sha512(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
