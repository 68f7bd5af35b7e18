package sg.com.velnelio.mystorage.android.homestorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.main.LoginSSOActivity;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsDiskListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import standin.StandInServer;

/**
 * Test helper: a fresh stand-in, an account signed in as the web SSO login leaves it (its initRG saves the
 * device's addresses), the hub, and the device token service the hub starts.
 */
public final class HsDocsSession {

    public static StandInServer server;

    private HsDocsSession() {
    }

    /** A fresh stand-in and the hub of this account. */
    public static MainActivity hub(String user) throws Exception {
        server = StandIn.restart();
        return signIn(user);
    }

    /** The account signed in as the login leaves it, its hub, and the device token of the service the hub starts. */
    public static MainActivity signIn(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = server.store.issueToken(server.store.account(user));
        Robolectric.buildActivity(LoginSSOActivity.class).get().initRG(token);
        Intent main = next(MainActivity.class);
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(app).edit());
        editor.putString("user_name", user); // the page's name field, which initRG takes from the page's script
        editor.apply();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !HomeStorageGetDeviceInfoService.class.getName().equals(service.getComponent().getClassName())) {
        }
        if (service != null) {
            Robolectric.buildService(HomeStorageGetDeviceInfoService.class, service).create().startCommand(0, 1);
            StandIn.waitFor(() -> deviceToken() != null);
        }
        return hub;
    }

    /** The hub's documents section of the user's own device (rgId null: opened from the menu) or of a shared one. */
    public static View section(MainActivity hub, String rgId) throws InterruptedException {
        if (rgId == null) {
            menu(hub, hub.getString(R.string.my_home_storage_document));
        }
        return hub.getSupportFragmentManager().findFragmentByTag(HomeStorageDocumentsRootFragment.class.getName()
                + (rgId == null ? "" : ":" + rgId)).getView();
    }

    /** The documents section's grid, once loaded. */
    public static StickyGridHeadersGridView documents(View section) throws InterruptedException {
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) section.findViewById(R.id.headers_gridview);
        StandIn.waitFor(() -> shown(grid) != null);
        return grid;
    }

    public static StickyGridHeadersBaseAdapter shown(StickyGridHeadersGridView grid) {
        return grid.getAdapter() == null ? null : ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    /** Switches the documents section to its disk list and opens a partition's folder list, loaded. */
    public static HomeStorageFilesListActivity partition(View section, int index) throws InterruptedException {
        StickyGridHeadersGridView grid = documents(section);
        section.findViewById(R.id.home_storage_tab_display_imageview).performClick();
        StandIn.waitFor(() -> shown(grid) instanceof HomeStorageDocumentsDiskListViewAdapter);
        ((HomeStorageDocumentsDiskListViewAdapter) shown(grid)).getView(index, null, grid).performClick();
        HomeStorageFilesListActivity files = Robolectric.buildActivity(HomeStorageFilesListActivity.class,
                next(HomeStorageFilesListActivity.class)).setup().get();
        ListView list = (ListView) files.findViewById(R.id.file_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return files;
    }

    /** Clicks the entry of the latest popup menu with this label. */
    public static void popup(int label) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String text = content.getContext().getString(label);
        for (View item : content.getTouchables()) {
            TextView name = (TextView) item.findViewById(R.id.path_name);
            if (name != null && text.contentEquals(name.getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + text);
    }

    /** Types the text (when given) into the latest dialog's input and presses its positive button. */
    public static void dialogOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.input_message)).setText(text);
        }
        dialog.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) v.findViewById(R.id.item_title)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static String rgId() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("rg_id", null);
    }

    /** The row of the list showing this name (its view, drawn by the adapter). */
    public static View row(ListView list, String name) {
        return list.getAdapter().getView(position(list, name), null, list);
    }

    /** Opens the hub's menu entry of this name (once it is there). */
    public static void menu(MainActivity hub, String name) throws InterruptedException {
        ListView menu = (ListView) hub.findViewById(R.id.main_menu_list);
        int[] at = {-1};
        StandIn.waitFor(() -> {
            for (int i = 0; i < menu.getCount(); i++) {
                at[0] = name.equals(menu.getItemAtPosition(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        menu.performItemClick(null, at[0], at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the device's media server answers to a GET of this path, with the device token. */
    public static String dms(String path) {
        try {
            return request("GET", "/dms" + path, "Authorization", "Bearer " + deviceToken());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the cloud relay answers to this request of an account (what its owner does on their own phone). */
    public static String as(String user, String method, String path) throws IOException {
        return request(method, path, "X-Hydra-Token", server.store.issueToken(server.store.account(user)));
    }

    private static String request(String method, String path, String header, String value) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(header, value);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String deviceToken() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("device_token", null);
    }

    /** Waits for the next activity started of the class (others before it are passed over). */
    public static Intent next(final Class<?> target) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
