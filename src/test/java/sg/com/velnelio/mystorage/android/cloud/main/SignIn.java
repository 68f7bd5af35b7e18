package sg.com.velnelio.mystorage.android.cloud.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;

/** Test helper: the start as a returning user (terms agreed, permissions granted) and the saved session. */
final class SignIn {

    private SignIn() {
    }

    /** Starts the launcher as Android does (an activity finished in onCreate is not resumed); returns its next screen. */
    static Intent launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(app).edit());
        editor.putBoolean("agree_terms", true);
        editor.apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchActivity.PERMISSIONS);
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return next(null);
    }

    /** Waits for the next screen started (of the class, when given: others before it are passed over). */
    static Intent next(final Class<?> target) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (target == null || i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A value of the session saved in the encrypted preferences. */
    static String saved(String key) {
        return new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication())).getString(key, null);
    }
}
