/*
 * Covers the launch screen's decisions in order: the terms dialog, then the runtime permission
 * request, then a connectivity check. Offline users are sent to RefreshActivity and online users
 * to a login screen. Agreement is read through AES256SharedPreferences over the default
 * preferences, the same store the test writes to skip the terms. The dialog helper drains the main
 * looper before taking the latest dialog, so posted dialogs are seen. PasswordLogin is installed
 * as a shadow only for the permission test.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.WebContentActivity;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;

/** The start: terms dialog, runtime permission gate, offline screen, route to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean agreed() {
        Context app = RuntimeEnvironment.getApplication();
        // false is the default when nothing was stored, so a fresh start counts as not agreed.
        return new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(app))
                .getBoolean("agree_terms", false);
    }

    @Test
    public void termsDialogReadQuitAgree() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MaterialDialog terms = dialog();
        assertTrue(terms.isShowing());
        // Not cancelable: back and outside taps cannot dismiss it, so only its buttons lead on.
        assertFalse(shadowOf(terms).isCancelable());

        // read the terms: the terms page, and back from it the dialog again
        terms.getActionButton(DialogAction.NEGATIVE).performClick();
        // The terms page is started for a result, so coming back goes through the activity's
        // result handling.
        ShadowActivity.IntentForResult read = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WebContentActivity.class.getName(), read.intent.getComponent().getClassName());
        // A cancelled result with no data, as pressing back on the terms page gives; the dialog
        // must survive it.
        shadowOf(a).receiveResult(read.intent, Activity.RESULT_CANCELED, null);
        assertTrue(terms.isShowing());

        // cancel quits without agreeing
        terms.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(a.isFinishing());
        assertFalse(agreed());

        // next start: agree is kept and the permissions are asked for
        LaunchActivity b = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Nothing was agreed on the first start, so the second start shows the dialog again, and
        // its positive button stores the agreement.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(agreed());
        // The whole PERMISSIONS array is requested in one call, in its declared order.
        assertEquals(Arrays.asList(LaunchActivity.PERMISSIONS),
                Arrays.asList(shadowOf(b).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    @Config(shadows = PasswordLogin.class)
    public void permissionGateAndRoutes() {
        // Writing agree_terms through the encrypting editor skips the terms dialog, so the first
        // dialog is about permissions.
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit());
        editor.putBoolean("agree_terms", true);
        editor.apply();
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity a = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();

        // denied: the help dialog, whose Settings button opens the app's details
        int[] denied = new int[asked.requestedPermissions.length];
        // One DENIED entry per requested permission; the same array is reused for the last case.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        MaterialDialog help = dialog();
        assertTrue(help.isShowing());
        c.pause().resume(); // back from the system prompt: not asked again at once
        help.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page must be this app's: a package: URI with its own package name.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // granted there, offline: the refresh screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchActivity.PERMISSIONS);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline route is checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        c.pause().resume();
        // The launch screen finishes after starting RefreshActivity, so back does not return to
        // it.
        assertEquals(RefreshActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // online again: the refresh screen's retry starts over from the app's launcher
        shadowOf(cm).setActiveNetworkInfo(online);
        RefreshActivity refresh = Robolectric.buildActivity(RefreshActivity.class).setup().get();
        refresh.findViewById(R.id.refresh_btn).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(refresh).getNextStartedActivity().getComponent().getClassName());

        // online: the login screen (R.bool.sso_login switched off here)
        LaunchActivity b = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // denied again and quit: closed with PERMISSIONS_DENIED
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LaunchActivity.PERMISSIONS);
        LaunchActivity q = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        asked = shadowOf(q).getLastRequestedPermission();
        // Reusing denied works because q asks for the same permissions, so the lengths match.
        q.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(q.isFinishing());
        // The result code is set before finishing, so a caller can tell this exit apart from
        // others.
        assertEquals(LaunchActivity.PERMISSIONS_DENIED, shadowOf(q).getResultCode());
    }

    @Test
    public void returningUserGetsOneSsoPage() throws Exception {
        StandIn.restart();
        // After StandIn.restart, the first activity the start leads to is the SSO page.
        assertEquals(LoginSSOActivity.class.getName(), SignIn.launch().getComponent().getClassName());
        // once the start's background fetches are all done, nothing else was started
        CountDownLatch fetched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await();
        // Work those tasks posted to the main thread runs before the check that no second activity
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
