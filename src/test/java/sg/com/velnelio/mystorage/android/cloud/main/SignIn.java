package sg.com.velnelio.mystorage.android.cloud.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;

/** Test helper: the start as a returning user (terms agreed, permissions granted) and the saved session. */
final class SignIn {

    private SignIn() {
    }

    /** Starts the launcher and returns the screen it opens. */
    static Intent launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(app).edit());
        editor.putBoolean("agree_terms", true);
        editor.apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchActivity.PERMISSIONS);
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        return shadowOf(launch).getNextStartedActivity();
    }

    /** A value of the session saved in the encrypted preferences. */
    static String saved(String key) {
        return new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication())).getString(key, null);
    }
}
