package sg.com.velnelio.mystorage.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.main.SignIn;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import standin.StandInServer;

/** J6: the account screen shows the account, disconnects Twitter and Facebook, and switches to an associated one. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSocialAccountsAndSwitch() throws Exception {
        StandInServer server = StandIn.restart();
        Activity start = SignIn.sso("demo@example.com", "demo1234"); // J3's sign-in
        start.getSharedPreferences("curSocial", 0).edit().putString("twitter", "@demo").commit();
        AccessToken.setCurrentAccessToken(new AccessToken());
        Profile.setCurrentProfile(new Profile("Demo Person"));

        Hub.start(); // which opens the account screen
        final SettingAccountActivity a = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        StandIn.waitFor(() -> "demo@example.com".equals(text(a, R.id.txt_account_email)));
        assertEquals("@demo", text(a, R.id.txt_account_twitter_email));
        assertEquals("Demo Person", text(a, R.id.txt_account_facebook_email));

        a.findViewById(R.id.btn_logout_twitter).performClick();
        assertEquals(a.getString(R.string.disconnectTwitter), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_twitter_email));
        assertNull(a.getSharedPreferences("curSocial", 0).getString("twitter", null));
        a.findViewById(R.id.btn_logout_facebook).performClick();
        assertEquals(a.getString(R.string.disconnectFacebook), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_facebook_email));
        assertNull(AccessToken.getCurrentAccessToken());

        // the associated accounts, then the switch to one of them
        a.findViewById(R.id.hs_account_switch_layout).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup accounts = (RadioGroup) choose.findViewById(R.id.choose_renderer_radio_group);
        assertEquals(1, accounts.getChildCount());
        RadioButton family = (RadioButton) accounts.getChildAt(0);
        assertEquals("family@example.com", family.getText().toString());
        family.performClick();
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(a));
        assertEquals("family@example.com", prefs.getString("user_name", null));
        assertEquals("family@example.com", server.store.tokenAccount(prefs.getString("user_token", null)).user_name);
        assertTrue(a.isFinishing());
    }
}
