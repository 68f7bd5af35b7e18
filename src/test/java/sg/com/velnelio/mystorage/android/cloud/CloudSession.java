package sg.com.velnelio.mystorage.android.cloud;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCClientConstants;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Test helper: a fresh stand-in server and the demo account signed in, saved as the login screen saves it, with the
 * ClientManager the hub makes; the values the session keeps.
 */
public final class CloudSession {

    private CloudSession() {
    }

    /** Signs in the demo account and makes the ClientManager; returns the activity it was made with. */
    public static Activity signIn() throws Exception {
        StandIn.restart();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String token = SNCClient.getAuthClient(SNCConfigUtil.getServerUrl(), Utils.getUserAgent())
                .login(activity, "demo@example.com", "demo1234", SNCClientConstants.USER_TYPE_DEFAULT, 1L);
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(activity).edit());
        editor.putString("user_token", token);
        editor.putString("user_name", "demo@example.com");
        editor.apply();
        ClientManager.init(activity);
        return activity;
    }

    /** A value of the session saved in the encrypted preferences (user_token, user_name, ...). */
    public static String saved(String key) {
        return new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication())).getString(key, null);
    }

    /** The file or folder of that name in the list. */
    public static FileResponse named(List<FileResponse> files, String name) {
        for (FileResponse f : files) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new AssertionError("no " + name + " in " + files);
    }
}
