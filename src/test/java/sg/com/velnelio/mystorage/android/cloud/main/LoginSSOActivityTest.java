package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import standin.StandInServer;

/** Sign in through the web SSO page, from the launcher (R.bool.sso_login, true in the build) to the hub, with the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginSSOActivityTest {

    @Test
    public void ssoPageToHub() throws Exception {
        StandInServer server = StandIn.restart();
        LoginSSOActivity a = SignIn.sso("demo@example.com", "demo1234");
        assertEquals("demo@example.com", server.store.tokenAccount(CloudSession.saved("user_token")).user_name);
        assertEquals("demo@example.com", CloudSession.saved("user_name"));
        assertNotNull(CloudSession.saved("sso_token"));
        // and the home storage device's settings (initRG)
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(a).getString("rg_id", null));
    }
}
