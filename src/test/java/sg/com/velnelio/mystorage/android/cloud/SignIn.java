package sg.com.velnelio.mystorage.android.cloud;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;

import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;

/**
 * Test helper: signs the demo account in on the stand-in server as the login screen does (token in
 * the preferences) and makes the ClientManager the hub would make.
 */
public final class SignIn {

    private SignIn() {
    }

    /** @return the session token */
    public static String demo() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(SNCClient.getAuthClient(SNCConfigUtil.getServerUrl(), Utils.getUserAgent())
                        .login(activity, "demo@example.com", "demo1234", "SWIFTSYNC", 1L));
            } catch (RuntimeException e) {
                result.set(e);
            }
        });
        thread.start();
        thread.join();
        if (!(result.get() instanceof String)) {
            throw new AssertionError("sign-in failed: " + result.get());
        }
        String token = (String) result.get();
        new AES256SharedPreferences.AES256Editor(PreferenceManager.getDefaultSharedPreferences(activity).edit())
                .putString("user_token", token).putString("user_name", "demo@example.com").apply();
        ClientManager.init(activity);
        return token;
    }
}
