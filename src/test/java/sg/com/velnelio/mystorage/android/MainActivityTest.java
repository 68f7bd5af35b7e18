/*
 * Signs in through LoginActivity against a freshly started server and builds MainActivity from the
 * Intent the login started. It checks the account text and the MQTTService Intent. It then moves
 * through the sliding menu: shown finds the one visible fragment in main_container, and open taps
 * an entry by its string and returns the activity started. Back is checked in order: the menu
 * closes, then the shares section leaves its selection state, then the quit dialog's positive
 * button finishes the hub.
 */
package sg.com.velnelio.mystorage.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.main.LoginActivity;
import sg.com.velnelio.mystorage.android.cloud.shares.PrivateShareListFragment;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStoragePromptPageActivity;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageImagesGroupFragment;
import sg.com.velnelio.mystorage.android.notification.push.MQTTService;
import sg.com.velnelio.mystorage.android.setting.DataPolicyActivity;
import sg.com.velnelio.mystorage.android.setting.SettingAccountActivity;

/** The hub opens from the login screen, shows the account, starts push, switches sections, opens screens; back (flag_relogin: SignOutTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps the menu entry with that name; returns the screen it opens (none for a section). */
    private static Intent open(MainActivity hub, int name) throws InterruptedException {
        Hub.menu(hub, hub.getString(name));
        // Null when the entry only switches sections; callers that read getComponent use entries
        // that start a screen.
        return shadowOf(hub).getNextStartedActivity();
    }

    /**
     * Runs pending main looper work first, so fragment changes from the last tap have taken
     * effect. Sections are switched with show and hide, so the assertion allows only one visible
     * fragment in main_container. Returns null if none is visible.
     */
    private static Fragment shown(MainActivity hub) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void fromLoginToItsScreens() throws Exception {
        StandIn.restart();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_userName)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("demo1234");
        login.findViewById(R.id.btn_login_confirm).performClick();
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        MainActivity hub = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        assertEquals("demo@example.com", ((TextView) hub.findViewById(R.id.main_menu_account)).getText().toString());
        Intent push;
        do { // the application's own services come first
            push = shadowOf(hub).getNextStartedService();
        } while (!MQTTService.class.getName().equals(push.getComponent().getClassName()));
        // owner_id must be 0, not the -1 default used when the extra is missing.
        assertEquals(0L, push.getLongExtra("owner_id", -1));

        // the first section shows; its title bar's button opens the menu, which switches sections with show/hide
        Fragment shares = shown(hub);
        assertTrue(shares instanceof PrivateShareListFragment);
        shares.getView().findViewById(R.id.toggle_btn).performClick();
        assertTrue(hub.isBehindShowing());
        assertEquals(HomeStoragePromptPageActivity.class.getName(), // the first home storage section: the prompt
                open(hub, R.string.my_home_storage_photo).getComponent().getClassName());
        // The home storage entry both starts the prompt screen and shows
        // HomeStorageImagesGroupFragment; the shares fragment is hidden, not removed, and the menu
        // closes.
        assertTrue(shown(hub) instanceof HomeStorageImagesGroupFragment);
        assertTrue(shares.isHidden());
        assertFalse(hub.isBehindShowing());
        // Each chosen entry closed the menu, so toggle opens it again before the next one.
        hub.toggle();
        assertEquals(SettingAccountActivity.class.getName(), open(hub, R.string.myAccount).getComponent().getClassName());
        hub.toggle();
        assertEquals(DataPolicyActivity.class.getName(),
                open(hub, R.string.data_protection_policy_title).getComponent().getClassName());

        // back: the menu first, then the shown section (the shares leave their selection), then the quit dialog
        hub.toggle();
        open(hub, R.string.main_itme_private_shares);
        shares.getView().findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE); // as in its selection mode
        hub.toggle();
        // The first back only closes the menu. The second leaves the shares selection state
        // without a new dialog, which the unchanged latest dialog proves. Only the third opens the
        // quit dialog.
        hub.onBackPressed();
        assertFalse(hub.isBehindShowing());
        Dialog before = ShadowDialog.getLatestDialog();
        hub.onBackPressed();
        assertTrue(((PrivateShareListFragment) shares).isInViewState());
        assertEquals(before, ShadowDialog.getLatestDialog());
        hub.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.button_positive).performClick();
        // Finishing may happen in posted work after the click, so it is polled for.
        StandIn.waitFor(hub::isFinishing);
    }
}
