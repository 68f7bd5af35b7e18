package com.lannotro.storeshare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannotro.storeshare.activity.ShareInterfaceActivity;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.FileBean;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** Test helper for the older generation: a signed-in account, the next screen a screen opens, the last toast, the
 *  phone's media store. */
public final class Old {

    private Old() {
    }

    /** Signs in through the app's own client and keeps the token where the app keeps it; returns the client. */
    public static StoreShareClient signIn(String user, String password) throws Exception {
        StoreShareClient client = new StoreShareClient();
        client.login(user, password);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
            .putString("accessToken", client.getToken()).commit();
        return client;
    }

    /** What the WebView does when the user sends the login form: the address the page goes on to. */
    public static String submit(String page, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    /** A file of the content in a folder of its own (outside the app's data folder), uploaded into the folder. */
    public static File upload(StoreShareClient client, String folder, String name, String content) throws Exception {
        return upload(client, folder, name, content.getBytes("UTF-8"));
    }

    /** A small JPEG image of the size. */
    public static byte[] jpeg(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
            java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    public static File upload(StoreShareClient client, String folder, String name, byte[] content) throws Exception {
        File f = new File(Files.createTempDirectory("local").toFile(), name);
        Files.write(f.toPath(), content);
        client.uploadFile1(folder, f, null);
        return f;
    }

    public static String homedir(StoreShareClient client) throws Exception {
        return String.valueOf(client.getAccountInfo().getInt("homedir"));
    }

    /** The names of the files and folders a browser's list shows (group headers left out). */
    public static List<String> names(Activity browser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) browser.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FileBean bean = (FileBean) adapter.getItem(i);
            if (!"Group".equals(bean.getType())) {
                names.add(bean.getName());
            }
        }
        return names;
    }

    /** The list's entry of the name. */
    public static FileBean bean(Activity browser, String name) {
        return (FileBean) ((ListView) browser.findViewById(R.id.listView)).getAdapter().getItem(position(browser, name));
    }

    /** Waits until the browser's list holds exactly these names, in this order (none: its empty-folder tip). */
    public static void shows(final Activity browser, String... names) throws Exception {
        final List<String> want = java.util.Arrays.asList(names);
        final android.view.View tip = browser.findViewById(browser instanceof ShareInterfaceActivity ? R.id.no_context_view
            : R.id.search_tip);
        StandIn.waitFor(() -> want.isEmpty() ? tip.getVisibility() == android.view.View.VISIBLE
            : tip.getVisibility() != android.view.View.VISIBLE && want.equals(names(browser)));
    }

    /** The position of the name in the browser's list. */
    public static int position(Activity browser, String name) {
        ListAdapter adapter = ((ListView) browser.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((FileBean) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + name + " in " + names(browser));
    }

    /** Picks the context menu's item on the name's row. */
    public static void act(Activity browser, String name, int itemId) {
        act(browser, position(browser, name), itemId);
    }

    /** Picks the context menu's item on the row. */
    public static void act(Activity list, final int position, int itemId) {
        list.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    /** Types the text into the last dialog's field (when given) and presses its positive button. */
    public static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone's media store holding one image, this file. */
    public static void media(final File image) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
                if (uri.getPath().contains("images")) {
                    cursor.addRow(new Object[] {1, image.getPath()});
                }
                return cursor;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names and runs it up to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    /** Waits until a toast of the string has been shown (since the last one waited for). */
    public static void toast(final int resId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        StandIn.waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }
}
