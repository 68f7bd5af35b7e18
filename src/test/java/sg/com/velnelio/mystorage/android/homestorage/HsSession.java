package sg.com.velnelio.mystorage.android.homestorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.main.LoginSSOActivity;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsDiskListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStoragePhotoHeadersGridViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import standin.StandInServer;

/**
 * Test helper: a fresh stand-in, an account signed in as the web SSO login leaves it (its initRG saves the device's
 * settings of /2/rg/info), the hub and the device token that the service the hub starts fetches; the home storage
 * sections, their lists, and what the device and the cloud relay answer.
 */
public final class HsSession {

    public static StandInServer server;
    private static String token;

    private HsSession() {
    }

    /** A fresh stand-in and the hub of this account. */
    public static MainActivity hub(String user) throws Exception {
        server = StandIn.restart();
        return signIn(user);
    }

    /** The account signed in as the login leaves it, its hub, and the device token of the service the hub starts. */
    public static MainActivity signIn(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        token = server.store.issueToken(server.store.account(user));
        Robolectric.buildActivity(LoginSSOActivity.class).get().initRG(token);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, Hub.next(MainActivity.class));
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(app).edit());
        editor.putString("user_name", user); // the page's name field, which initRG takes from the page's script
        editor.apply();
        hub.create();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !HomeStorageGetDeviceInfoService.class.getName().equals(service.getComponent().getClassName())) {
        }
        if (service == null) {
            throw new AssertionError("HomeStorageGetDeviceInfoService not started");
        }
        Robolectric.buildService(HomeStorageGetDeviceInfoService.class, service).create().startCommand(0, 1);
        StandIn.waitFor(() -> deviceToken() != null);
        return hub.start().postCreate(null).resume().visible().get();
    }

    public static String deviceToken() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("device_token", null);
    }

    public static String rgId() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("rg_id", null);
    }

    /** Opens the hub's section of this name; returns its view. */
    public static View section(MainActivity hub, int name) throws InterruptedException {
        Hub.menu(hub, hub.getString(name));
        for (android.support.v4.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no section shown");
    }

    /** The documents section of a shared device (opened from the hub's menu). */
    public static View section(MainActivity hub, String rgId) {
        return hub.getSupportFragmentManager().findFragmentByTag(HomeStorageDocumentsRootFragment.class.getName()
                + ":" + rgId).getView();
    }

    /** The documents section's grid, once loaded. */
    public static StickyGridHeadersGridView documents(View section) throws InterruptedException {
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) section.findViewById(R.id.headers_gridview);
        StandIn.waitFor(() -> shown(grid) != null);
        return grid;
    }

    /** What a section's grid shows (null before it is loaded). */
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
                Hub.next(HomeStorageFilesListActivity.class)).setup().get();
        ListView list = (ListView) files.findViewById(R.id.file_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return files;
    }

    /** The photos shown in the photo section. */
    public static HomeStoragePhotoHeadersGridViewAdapter photos(View section) {
        return (HomeStoragePhotoHeadersGridViewAdapter) shown((StickyGridHeadersGridView) section.findViewById(R.id.headers_gridview));
    }

    /** The hub's photo section once both seeded photos are shown. */
    public static View photoSection(MainActivity hub) throws Exception {
        View section = section(hub, R.string.my_home_storage_photo);
        StandIn.waitFor(() -> photos(section) != null && photos(section).getCount() == 2);
        return section;
    }

    /**
     * Pulls a loaded section's header twice, the second while the first reload runs; returns how many items its grid
     * shows once it is back to at least the count it showed before and a second more has passed.
     */
    public static int pullTwice(HomeStoragePullToRefreshView.OnHeaderRefreshListener section, View view, int before)
            throws InterruptedException {
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) view.findViewById(R.id.headers_gridview);
        section.onHeaderRefresh(null);
        section.onHeaderRefresh(null);
        StandIn.waitFor(() -> shown(grid) != null && shown(grid).getCount() >= before);
        long settled = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > settled);
        return shown(grid).getCount();
    }

    /** The position of the row of the list showing this name. */
    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) v.findViewById(R.id.item_title)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row of the list showing this name (its view, drawn by the adapter). */
    public static View row(ListView list, String name) {
        return list.getAdapter().getView(position(list, name), null, list);
    }

    /** Chooses the renderer of this title in the latest renderer dialog. */
    public static void chooseRenderer(String title) throws InterruptedException {
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choose_renderer_radio_group) != null);
        RadioGroup group = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choose_renderer_radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (title.contentEquals(((RadioButton) group.getChildAt(i)).getText())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no renderer " + title);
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

    /** Puts files on the device's file server and has the device index them (as its media scan does). */
    public static void putMedia(byte[] data, String... paths) throws Exception {
        for (String path : paths) {
            HttpURLConnection put = (HttpURLConnection) new URL(server.base + "/fs/" + path.replace(" ", "%20")).openConnection();
            put.setRequestMethod("PUT");
            put.setRequestProperty("Authorization", "Bearer " + deviceToken());
            put.setDoOutput(true);
            put.getOutputStream().write(data);
            if (put.getResponseCode() != 201) {
                throw new AssertionError("PUT " + put.getResponseCode());
            }
        }
        request("GET", "/2/rg/trigger/scan", "X-Hydra-Token", token);
        StandIn.waitFor(() -> {
            try {
                return request("GET", "/2/rg/scanning/progress", "X-Hydra-Token", token).contains("\"status\":2");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String request(String method, String path, String header, String value) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(header, value);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
