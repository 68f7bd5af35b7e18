/*
 * Drives the account screen end to end against a freshly restarted server. It signs in, then
 * creates one public link so that a Twitter sign-in can happen from that link's post dialog. It
 * then checks the e-mail fields, both disconnect buttons and the switch to the associated account.
 * Steps that depend on loaded data poll with StandIn.waitFor rather than asserting at once.
 */
package sg.com.velnelio.mystorage.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.allfiles.PublicShareDialogFragment;
import sg.com.velnelio.mystorage.android.cloud.main.SignIn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.shares.PublicShareListFragment;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;
import standin.StandInServer;

/**
 * The account screen shows the account and the Twitter account signed in from a public link's post dialog,
 * disconnects Twitter (Facebook is never signed in), and switches to an associated one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     * findViewById gives null, and so a NullPointerException here, when the id is not in the
     * current layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSocialAccountsAndSwitch() throws Exception {
        // The server is kept so that the last check can ask its store which account the saved
        // token belongs to.
        StandInServer server = StandIn.restart();
        SignIn.sso("demo@example.com", "demo1234"); // the SSO sign-in
        MainActivity hub = Hub.start();
        // signed in to Twitter in a public link's post dialog
        ClientManager.getInstance().getLinkClient().createLink(
                new long[] {ClientManager.getInstance().getFileClient().listRootFolders().get(0).getId()}, "All", false);
        PublicShareListFragment links = Hub.open(hub, R.string.main_itme_pulic_shares, PublicShareListFragment.class);
        ListView list = (ListView) links.getView().findViewById(R.id.filelist);
        // The post dialog needs a row to open from, and the link made above is the only one.
        // Waiting for exactly 1 also fails if that link shows up twice.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        ViewGroup networks = (ViewGroup) Hub.postDialog(hub, list, 0).getView().findViewById(R.id.public_share_providers);
        // Taps the first provider button in the dialog. The name read next is expected later in
        // the Twitter field, so the test treats this first button as Twitter.
        networks.getChildAt(0).performClick();
        // The expected name is taken from the shared adapter rather than written out, so it
        // follows whatever display name the adapter reports.
        String twitter = PublicShareDialogFragment.mSocialAuthAdapter.getUserProfile().getDisplayName();

        final SettingAccountActivity a = Hub.fromHub(hub, R.string.myAccount, SettingAccountActivity.class).get();
        // Waits until the account e-mail has loaded before the social account fields are compared.
        StandIn.waitFor(() -> "demo@example.com".equals(text(a, R.id.txt_account_email)));
        assertEquals(twitter, text(a, R.id.txt_account_twitter_email));
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_facebook_email));

        // The toast, the field reset and the cleared HomeStorageUtils value are all asserted right
        // after the click. The disconnect therefore has to finish before performClick returns.
        a.findViewById(R.id.btn_logout_twitter).performClick();
        assertEquals(a.getString(R.string.disconnectTwitter), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_twitter_email));
        assertNull(HomeStorageUtils.getTwitterEmail(a));
        // Facebook (stand-in) is never signed in
        a.findViewById(R.id.btn_logout_facebook).performClick();
        // With no Facebook session, the same kind of button gives the sign-in tip instead of a
        // disconnect message.
        assertEquals(a.getString(R.string.loginTips), ShadowToast.getTextOfLatestToast());

        // the associated accounts, then the switch to one of them
        a.findViewById(R.id.hs_account_switch_layout).performClick();
        // The null check keeps isShowing from being called before any alert dialog exists.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup accounts = (RadioGroup) choose.findViewById(R.id.choose_renderer_radio_group);
        // Exactly one associated account is expected, so the child at index 0 is the only choice.
        assertEquals(1, accounts.getChildCount());
        RadioButton family = (RadioButton) accounts.getChildAt(0);
        assertEquals("family@example.com", family.getText().toString());
        family.performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The user name and token are read through the same AES256SharedPreferences wrapper over
        // the default preferences, because they are stored through it.
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(a));
        assertEquals("family@example.com", prefs.getString("user_name", null));
        // Resolving the saved token on the server shows that the switch replaced the session
        // token, not just the name on screen.
        assertEquals("family@example.com", server.store.tokenAccount(prefs.getString("user_token", null)).user_name);
        // The account screen is expected to finish itself once it has started the main screen.
        assertTrue(a.isFinishing());
    }
}
