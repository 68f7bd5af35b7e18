/*
 * Covers private folder shares and public links end to end, and switches accounts with Old.signIn
 * to act as the owner or as a recipient. The owner creates shares from FileReadActivity's context
 * menu or its selection. The list and view screens then load from the server and are polled with
 * count() and StandIn.waitFor. StoreShareClient queries the server directly to confirm members,
 * permissions and removal.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** A folder shared with a person (create, list, view, edit, leave, cancel); a public link to a file
 *  (create, send, list, view, cancel). */
@RunWith(RobolectricTestRunner.class)
public class SharesTest {

    /** Clicks the row of a list whose rows carry their JSON (as the share lists' do). */
    static void clickRow(ListView list, int i) {
        // getView builds the row for position i, and that row is passed as the clicked view, so
        // the click handler gets the row's data. BrowseTest.click passes null instead.
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, i);
    }

    /**
     * Returns -1 while no adapter is set, so waiting for a count of 0 or 1 cannot pass before the
     * first load.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void sharesAFolderWithAPerson() throws Exception {
        StandIn.restart();
        StoreShareClient demo = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(demo);
        String trip = demo.createFolder(home, "Trip", 0).getString("id");
        Old.upload(demo, trip, "plan.txt", "day one");
        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, home));
        Old.shows(browser, "Trip");

        // The context menu is built by hand for Trip's row. Its item 0 must carry the
        // FileReadActivity_14 title before action 0 runs on Trip.
        ContextMenuBuilder menu = new ContextMenuBuilder(browser);
        int at = Old.position(browser, "Trip");
        browser.onCreateContextMenu(menu, browser.findViewById(R.id.listView),
            new android.widget.AdapterView.AdapterContextMenuInfo(null, at, at));
        assertEquals(browser.getString(R.string.FileReadActivity_14), menu.findItem(0).getTitle());
        Old.act(browser, "Trip", 0);
        PrivateShareOutAddActivity add = Old.open(Old.next(browser));
        ((EditText) add.findViewById(R.id.edt_addPrivateShare_shareName)).setText("Trip photos");
        // The first create, with only a share name, draws PrivateShareOutAddActivity_4. After a
        // recipient is filled in, the second create draws _2, and the owner's list below holds one
        // share.
        add.onCreateClicked(null);
        Old.toast(R.string.PrivateShareOutAddActivity_4);
        ((EditText) add.findViewById(R.id.edt_addPrivateShare_who)).setText("family@example.com");
        add.onCreateClicked(null);
        Old.toast(R.string.PrivateShareOutAddActivity_2);

        PrivateShareOutListActivity mine = Robolectric.buildActivity(PrivateShareOutListActivity.class).setup().get();
        ListView shares = mine.findViewById(R.id.list_privateShare_byMe);
        StandIn.waitFor(() -> count(shares) == 1);
        clickRow(shares, 0);
        PrivateShareOutViewActivity view = Old.open(Old.next(mine));
        EditText with = view.findViewById(R.id.edt_privateShare_shareWith);
        StandIn.waitFor(() -> "family@example.com".equals(with.getText().toString()));
        // Opening the share shows its recipient and the read-write option chosen.
        assertTrue(((RadioButton) view.findViewById(R.id.rdg_privateShare_readWrite)).isChecked());
        TextView edit = view.findViewById(R.id.txt_privateShare_edit);
        // onEditClicked toggles editing: the first call opens the fields, and the second saves
        // read-only. The server then shows permission 1 for the member at index 1.
        view.onEditClicked(edit);
        ((RadioButton) view.findViewById(R.id.rdg_privateShare_readOnly)).setChecked(true);
        view.onEditClicked(edit);
        StandIn.waitFor(() -> { try { return demo.getPrivateShareMembers(demo.listPrivateShareOut().getJSONObject(0)
            .getString("share_link_id")).getJSONObject(1).getInt("permission") == 1; } catch (Exception e) { return false; } });
        // recipients typed with commas are stored one by one, and the screen reloads them
        StandIn.waitFor(() -> !view.progressDialog.isShowing());
        // Waiting until the progress dialog closes keeps the next edit from starting while the
        // last save is still running.
        view.onEditClicked(edit);
        with.setText("family@example.com,friend@example.com");
        view.onEditClicked(edit);
        StandIn.waitFor(() -> !view.progressDialog.isShowing());
        assertEquals(3, demo.getPrivateShareMembers(demo.listPrivateShareOut().getJSONObject(0)
            .getString("share_link_id")).length());
        assertEquals("family@example.com; \nfriend@example.com", with.getText().toString());

        // Signing in as the recipient changes the account used by the screens built next. The
        // incoming list opens the share with permission 1, set by the edit above.
        Old.signIn("family@example.com", "family1234");
        PrivateShareInListActivity theirs = Robolectric.buildActivity(PrivateShareInListActivity.class).setup().get();
        ListView in = theirs.findViewById(R.id.list_otherShareWithMe);
        StandIn.waitFor(() -> count(in) == 1);
        clickRow(in, 0);
        Intent open = Old.next(theirs);
        assertEquals(1, open.getIntExtra("permission", 0));
        PrivateShareInViewActivity folder = Old.open(open);
        Old.shows(folder, "plan.txt");
        // Action 2 on row 0 of the incoming list removes the share for the recipient, so the list
        // drops to 0 rows.
        Old.act(theirs, 0, 2);
        StandIn.waitFor(() -> count(in) == 0);

        // Back as the owner, cancelling from the view that is still open finishes it and leaves no
        // outgoing share.
        Old.signIn("demo@example.com", "demo1234");
        view.onCancelShare(null);
        StandIn.waitFor(view::isFinishing);
        assertEquals(0, demo.listPrivateShareOut().length());
    }

    @Test
    public void opensAShareWithTheSignedInMembersOwnPermission() throws Exception {
        StandIn.restart();
        StoreShareClient demo = Old.signIn("demo@example.com", "demo1234");
        int trip = demo.createFolder(Old.homedir(demo), "Trip", 0).getInt("id");
        // Recipients are passed as address:permission pairs: family gets 1 and friend gets 2.
        demo.shareToPrivate(new int[] {trip}, "Trip photos", "", new String[] {"family@example.com:1", "friend@example.com:2"});

        Old.signIn("family@example.com", "family1234");
        PrivateShareInListActivity theirs = Robolectric.buildActivity(PrivateShareInListActivity.class).setup().get();
        ListView in = theirs.findViewById(R.id.list_otherShareWithMe);
        StandIn.waitFor(() -> count(in) == 1);
        clickRow(in, 0);
        assertEquals(1, Old.next(theirs).getIntExtra("permission", 0)); // read only for family, not the other member's read and write
    }

    @Test
    public void sendsAPublicLink() throws Exception {
        StandIn.restart();
        StoreShareClient demo = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(demo);
        Old.upload(demo, home, "report.txt", "quarterly figures");
        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, home));
        Old.shows(browser, "report.txt");

        // Selection mode is turned on, and the row's checkbox is ticked through a freshly built
        // row view; the selection is then shared as a public link.
        browser.onSelect(null);
        ListView list = browser.findViewById(R.id.listView);
        int at = Old.position(browser, "report.txt");
        ((CheckBox) list.getAdapter().getView(at, null, list).findViewById(R.id.file_check_box)).setChecked(true);
        browser.onPublicShareSelect(null);
        PublicShareAddActivity add = Old.open(Old.next(browser));
        ((EditText) add.findViewById(R.id.edt_addPublicShare_shareName)).setText("Figures");
        add.onCreateShareClick(null);
        PublicShareAddSuccessActivity done = Old.open(Old.next(add));
        // The link comes from the success screen's url extra; it is fetched over HTTP, and the
        // page must name report.txt.
        String link = done.getIntent().getStringExtra("url");
        assertTrue(new String(new URL(link).openStream().readAllBytes(), "UTF-8").contains("report.txt"));

        // Email puts the link in EXTRA_TEXT and SMS in sms_body; each started intent is taken off
        // the shadow's queue in turn.
        done.onEmailShare(null);
        assertTrue(shadowOf(done).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(link));
        done.onSMSShare(null);
        assertTrue(shadowOf(done).getNextStartedActivity().getStringExtra("sms_body").contains(link));
        LinearLayout twitter = done.findViewById(R.id.share_twitter);
        // The last child of the twitter row is its button, and clicking it stores a "twitter key"
        // entry in the default preferences.
        View button = twitter.getChildAt(twitter.getChildCount() - 1);
        assertEquals("twitter", button.getContentDescription());
        button.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(done).contains("twitter key"));

        // The link list and the link's file list each load one row before the link is cancelled.
        PublicShareListActivity links = Robolectric.buildActivity(PublicShareListActivity.class).setup().get();
        ListView rows = links.findViewById(R.id.list_publicShare);
        StandIn.waitFor(() -> count(rows) == 1);
        clickRow(rows, 0);
        PublicShareViewActivity view = Old.open(Old.next(links));
        ListView files = view.findViewById(R.id.list_publicShareView);
        StandIn.waitFor(() -> count(files) == 1);
        view.onCancelPublicShare(null);
        StandIn.waitFor(view::isFinishing);
        assertEquals(0, demo.listPublicShare().length());
        // After the cancel, the server lists no public share and the old link answers 404.
        assertEquals(404, ((java.net.HttpURLConnection) new URL(link).openConnection()).getResponseCode());
    }
}
