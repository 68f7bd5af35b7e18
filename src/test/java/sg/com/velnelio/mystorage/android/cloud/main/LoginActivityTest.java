/*
 * Drives the password login screen, with PasswordLogin as a shadow for the whole class.
 * StandIn.restart returns the server handle. Through it the test checks the issued token's account
 * and writes version.json to steer the update check. Each error case is tied to one toast text. A
 * successful sign-in is checked three ways: the hub is started, the login screen finishes, and the
 * user name and token are saved.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import standin.StandInServer;

/** Sign in with e-mail and password (errors, then the hub); the update check of the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PasswordLogin.class)
public class LoginActivityTest {

    private static void submit(LoginActivity a, String name, String password) {
        ((EditText) a.findViewById(R.id.edt_userName)).setText(name);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        // Both fields are set before each click, so every submit uses the given values and not
        // those of the last attempt.
        a.findViewById(R.id.btn_login_confirm).performClick();
    }

    private static void waitForToast(final LoginActivity a, final int text) throws InterruptedException {
        // The latest toast's text is compared with the string resource, so it must be the toast
        // raised by this attempt.
        StandIn.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void errorsThenHub() throws Exception {
        StandInServer server = StandIn.restart();
        Intent intent = SignIn.launch();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        submit(a, "", "");
        waitForToast(a, R.string.msg_login_empty_username_password);
        submit(a, "demo@example.com", "");
        waitForToast(a, R.string.empty_pass_word);
        // A name that is not the full address gets incorrect_user_name, even with the correct
        // password.
        submit(a, "demo", "demo1234");
        waitForToast(a, R.string.incorrect_user_name);
        submit(a, "demo@example.com", "wrong");
        waitForToast(a, R.string.wrong_password);
        // None of the failed attempts started an activity.
        assertEquals(null, shadowOf(a).peekNextStartedActivity());

        submit(a, "demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), Hub.next(null).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The token saved on the device must belong to this account on the server, not merely be
        // present.
        assertEquals("demo@example.com", server.store.tokenAccount(CloudSession.saved("user_token")).user_name);
        assertEquals("demo@example.com", CloudSession.saved("user_name"));
    }

    private static void latestVersion(StandInServer server, String json) throws Exception {
        // The update check reads version.json from the server's store directory.
        Files.write(new File(server.store.dir, "version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void updateOptionalThenForced() throws Exception {
        StandInServer server = StandIn.restart();
        latestVersion(server, "{\"latest_version\": \"1.1\"}");
        Intent intent = SignIn.launch();
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // The update dialog only appears some time after setup returns, so it is waited for.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not now: kept for this version
        shadowOf(Looper.getMainLooper()).idle();
        // Declining stores false under the version string itself as the key. true is the default,
        // so a missing key fails the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("1.1", true));

        // 1.1 becomes the minimum: the update is forced, whatever was declined
        latestVersion(server, "{\"latest_version\": \"1.1\", \"minimum_version\": \"1.1\"}");
        final LoginActivity b = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The latest dialog stays the old optional one until the forced one shows, so the wait is
        // for any other dialog.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        // With the negative button gone, the store is the only way on.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // to the store
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = Hub.next(null);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + b.getPackageName()), store.getData());
        assertTrue(forced.isShowing()); // back from the store, the app is still blocked
    }
}
