package sg.com.velnelio.mystorage.android.homestorage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.main.LoginSSOActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStoragePhotoHeadersGridViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import standin.StandInServer;

/**
 * Test helper: the signed-in session as the login leaves it (token, the device's settings of /2/rg/info), the hub,
 * and the device token that the service the hub starts fetches.
 */
public final class HsSession {

    public static StandInServer server;
    private static String token;

    private HsSession() {
    }

    /** The hub of demo@example.com with its device token, showing its first section. */
    public static MainActivity hub() throws Exception {
        server = StandIn.restart();
        token = server.store.issueToken(server.store.account("demo@example.com"));
        Robolectric.buildActivity(LoginSSOActivity.class).get().initRG(token);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).create();
        Robolectric.buildService(HomeStorageGetDeviceInfoService.class, nextService(HomeStorageGetDeviceInfoService.class))
                .create().startCommand(0, 1);
        StandIn.waitFor(() -> deviceToken() != null);
        return hub.start().postCreate(null).resume().visible().get();
    }

    public static String deviceToken() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("device_token", null);
    }

    /** Opens the hub's section of this name; returns its view. */
    public static View section(MainActivity hub, int name) {
        menu(hub, name);
        for (android.support.v4.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no section shown");
    }

    /** Opens the hub's menu entry of this name. */
    public static void menu(MainActivity hub, int name) {
        ListView menu = (ListView) hub.findViewById(R.id.main_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (hub.getString(name).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen of this class that is started (others before it are passed over). */
    public static Intent next(final Class<?> target) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The photos shown in the photo section. */
    public static HomeStoragePhotoHeadersGridViewAdapter photos(View section) {
        StickyGridHeadersBaseAdapterWrapper w = (StickyGridHeadersBaseAdapterWrapper)
                ((StickyGridHeadersGridView) section.findViewById(R.id.headers_gridview)).getAdapter();
        return w == null ? null : (HomeStoragePhotoHeadersGridViewAdapter) w.getWrappedAdapter();
    }

    /** The hub's photo section once both seeded photos are shown. */
    public static View photoSection(MainActivity hub) throws Exception {
        View section = section(hub, R.string.my_home_storage_photo);
        StandIn.waitFor(() -> photos(section) != null && photos(section).getCount() == 2);
        return section;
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

    /** Taps the item of this name in the latest popup menu. */
    public static void popup(int name) {
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (View item : items.getTouchables()) {
            TextView text = (TextView) item.findViewById(R.id.path_name);
            if (text != null && RuntimeEnvironment.getApplication().getString(name).contentEquals(text.getText())) {
                item.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item");
    }

    /** What the device's media server answers to a GET of this path (with the device token). */
    public static String dms(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/dms" + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + deviceToken());
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts files on the device's file server and has the device index them (as its media scan does). */
    public static void putMedia(byte[] data, String... paths) throws Exception {
        for (String path : paths) {
            HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:18080/fs/" + path.replace(" ", "%20")).openConnection();
            put.setRequestMethod("PUT");
            put.setRequestProperty("Authorization", "Bearer " + deviceToken());
            put.setDoOutput(true);
            put.getOutputStream().write(data);
            if (put.getResponseCode() != 201) {
                throw new AssertionError("PUT " + put.getResponseCode());
            }
        }
        home("/2/rg/trigger/scan");
        StandIn.waitFor(() -> home("/2/rg/scanning/progress").contains("\"status\":2"));
    }

    private static String home(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
            c.setRequestProperty("X-Hydra-Token", token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent nextService(Class<?> target) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (target.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }
}
