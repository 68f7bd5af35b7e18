/*
 * Covers leaving a session through the hub, with PasswordLogin active throughout. hub() writes a
 * signed-in session into the default preferences and builds MainActivity. signOut uses a token the
 * server issued and signs out through the menu and its dialog. It then waits for the server to
 * drop the token and checks the local session is cleared while the terms agreement remains.
 * refusedToken starts the hub with a token the fresh server never issued. Both tests finish in
 * backToLogin, which follows the relogin intent through LaunchActivity to LoginActivity.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import standin.StandInServer;

/** Sign out from the hub; a token the server refuses sends the hub back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PasswordLogin.class)
public class SignOutTest {

    /** The hub of a signed-in session with this token. */
    private static MainActivity hub(String token) {
        // Values are written through AES256Editor, matching the AES256SharedPreferences reader
        // used in signOut to read agree_terms back.
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit());
        editor.putBoolean("agree_terms", true);
        editor.putString("user_token", token);
        editor.putString("user_name", "demo@example.com");
        editor.apply();
        // Grants LaunchActivity.PERMISSIONS, the same returning-user setup that SignIn.launch
        // uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchActivity.PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The hub restarted with flag_relogin goes to the start, and the start to the login screen. */
    private static void backToLogin(Intent relogin) throws InterruptedException {
        // The default 0 makes a relogin intent without FLAG_RELOGIN fail here.
        assertEquals(1, relogin.getIntExtra(LoginActivity.FLAG_RELOGIN, 0));
        // A hub rebuilt from the relogin intent is expected to start LaunchActivity and finish
        // itself.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relogin).setup().get();
        assertEquals(LaunchActivity.class.getName(), Hub.next(null).getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Under PasswordLogin, sso_login reads false, so the launcher's next screen is
        // LoginActivity and not LoginSSOActivity.
        assertEquals(LoginActivity.class.getName(), SignIn.launch().getComponent().getClassName());
    }

    @Test
    public void signOut() throws Exception {
        StandInServer server = StandIn.restart();
        // A token issued by the server's store, so the hub's first requests succeed, unlike in
        // refusedToken.
        String token = server.store.issueToken(server.store.account("demo@example.com"));
        MainActivity hub = hub(token);

        // Picks the menu entry by its shown title, then confirms the dialog that follows.
        Hub.menu(hub, hub.getString(R.string.hs_sign_out_dialog_title));
        Hub.dialogOk(null);

        Intent relogin = Hub.next(MainActivity.class);
        // The logout request finishes off the main thread, so the test polls until the token no
        // longer maps to any account.
        StandIn.waitFor(() -> server.store.tokenAccount(token) == null); // DELETE /2/logout
        assertNull(CloudSession.saved("user_token"));
        assertNull(CloudSession.saved("user_name"));
        // Signing out must keep the agree_terms flag even though the token and user name are gone.
        assertTrue(new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(hub))
                .getBoolean("agree_terms", false));
        assertTrue(hub.isFinishing());
        backToLogin(relogin);
    }

    @Test
    public void refusedToken() throws Exception {
        StandIn.restart();
        hub("0123456789abcdef"); // its account's picture is asked for with the token

        Intent relogin = Hub.next(MainActivity.class);
        // The server's refusal text is shown as a toast before the hub hands over to the relogin
        // intent.
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
        backToLogin(relogin);
    }
}
