package sg.com.velnelio.mystorage.android.cloud;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import standin.StandInServer;

/**
 * Test helper: a fresh stand-in server and a signed-in session of the demo account, saved as the login screen saves
 * it, with the ClientManager the hub makes.
 */
public final class DemoSession {

    private DemoSession() {
    }

    /** @return the session token */
    public static String start() throws Exception {
        StandInServer server = StandIn.restart();
        String token = server.store.issueToken(server.store.account("demo@example.com"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AES256SharedPreferences.AES256Editor(PreferenceManager.getDefaultSharedPreferences(activity).edit())
                .putString("user_token", token).putString("user_name", "demo@example.com").apply();
        ClientManager.init(activity);
        return token;
    }
}
