/*
 * Covers private shares seen from the hub. The first test starts the hub on its empty private
 * shares section and shares Documents from the cloud browser. Along the way it checks the
 * empty-member save, self-sharing and a duplicate pick, then saves the share. It then reopens the
 * section from the menu to open the folder, change the member's permission, start an upload and
 * delete the share. The second test creates two shares through ShareClient, backs out of deleting
 * one, deletes the other and checks that only the first survives. Robolectric does not run started
 * activities, so each screen is built by hand and results are handed back with receiveResult.
 */
package sg.com.velnelio.mystorage.android.cloud.shares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FilePrivateShareActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FilePrivateShareEditActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.AddContactActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareResponse;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageUploadActivity;

/**
 * A folder shared from the cloud browser with a person picked from the contacts (not yourself, not twice, not
 * nobody) while the hub shows its private shares, then that section picked again from the menu: open the folder,
 * edit the members, upload, stop sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateShareListFragmentTest {

    /**
     * Text of the most recent toast shown anywhere in the app.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareThenOpenEditUploadAndDelete() throws Exception {
        CloudSession.signIn();
        MainActivity hub = Hub.start(); // on the private shares section: none yet
        // The section fragment is found by the tag that equals its class name.
        PrivateShareListFragment section = (PrivateShareListFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(PrivateShareListFragment.class.getName());
        // The empty page appears once the share list has loaded with nothing in it.
        StandIn.waitFor(() -> section.getView().findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);

        // the cloud browser's private share of the folder
        FileListActivity browser = Hub.myCloud(hub);
        ListView folders = browser.findViewById(R.id.filelist);
        // The Documents item is kept so its id can be compared with the folder opened later.
        FileResponse documents = (FileResponse) folders.getAdapter().getItem(Hub.position(folders, "Documents"));
        Hub.row(folders, Hub.position(folders, "Documents")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_private_share);
        FilePrivateShareActivity share = Hub.next(browser, FilePrivateShareActivity.class).get();
        // Saving before any member is added must be rejected with share_member_list_empty.
        share.findViewById(R.id.share_save).performClick();
        assertEquals(share.getString(R.string.share_member_list_empty), toast());

        share.findViewById(R.id.add_from_contact).performClick();
        // Robolectric only records the intent started for result; the contacts screen is then
        // built from that intent.
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        ContactTabListActivity contacts = Robolectric.buildActivity(ContactTabListActivity.class, pick).setup().get();
        // Waits until the contact list has finished loading.
        StandIn.waitFor(() -> contacts.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        contacts.findViewById(R.id.add_contact).performClick();
        Intent typeIn = shadowOf(contacts).getNextStartedActivityForResult().intent;
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, typeIn).setup().get();
        EditText address = (EditText) add.findViewById(R.id.edit_text);
        address.setText("demo@example.com");
        add.findViewById(R.id.dropdown).performClick();
        assertEquals(add.getString(R.string.share_to_yourselft), toast());
        assertFalse(add.isFinishing());
        address.setText("family@example.com");
        add.findViewById(R.id.dropdown).performClick();
        // Passes AddContactActivity's result back to the contacts screen by hand.
        shadowOf(contacts).receiveResult(typeIn, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        contacts.findViewById(R.id.button_add).performClick();
        Intent picked = shadowOf(contacts).getResultIntent();
        // The same pick is delivered twice, yet the member list keeps one entry and the title
        // counts one person.
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, picked); // the same person again
        assertEquals(1, ((ListView) share.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("Share \"Documents\" with 1 person", ((TextView) share.findViewById(R.id.share_title)).getText());
        share.findViewById(R.id.share_save).performClick();
        StandIn.waitFor(share::isFinishing);
        // Saving succeeds only once the share screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // the contact picker's recent contacts: the people shared with
        assertEquals("family@example.com",
                ClientManager.getInstance().getFileService().getShareContacts().get("recent").get(0).name);

        // the section picked again from the menu shows the share
        assertEquals(section, Hub.open(hub, R.string.main_itme_private_shares, PrivateShareListFragment.class));
        // The same fragment instance is reused, so its list shows the new share once reloaded.
        ListView list = (ListView) section.getView().findViewById(R.id.filelist);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = Hub.row(list, 0);
        assertEquals("Documents", ((TextView) row.findViewById(R.id.name)).getText());
        // The row's path is the folder's full path under My Cloud.
        assertEquals("/My Cloud/Documents", ((TextView) row.findViewById(R.id.path)).getText());

        // Clicking the row is expected to open FileListActivity on the shared folder's id.
        list.performItemClick(row, 0, 0);
        Intent folder = shadowOf(hub).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(documents.getId(), folder.getLongExtra("directory_id", -1));

        // family may only read from now on
        row.findViewById(R.id.file_checkbox_area).performClick();
        // The edit entry starts FilePrivateShareEditActivity for result, which is built here from
        // that recorded intent.
        Hub.popup(R.string.operation_edit);
        FilePrivateShareEditActivity edit = Robolectric.buildActivity(FilePrivateShareEditActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        ListView members = (ListView) edit.findViewById(R.id.listview);
        // The toggle on the first member is expected to leave family with READ, as the server-side
        // check below shows.
        Hub.row(members, 0).findViewById(R.id.togglebutton).performClick();
        edit.findViewById(R.id.share_save).performClick();
        StandIn.waitFor(edit::isFinishing);
        ShareClient shares = ClientManager.getInstance().getShareClient();
        // Reads the share back from the server, not from the screen.
        List<ShareMember> now = list(shares).get(0).getMemberList();
        assertEquals("family@example.com", now.get(0).getUserName());
        assertEquals(SharePermission.READ, now.get(0).getPermission());

        // The section's own menu offers upload, which starts HomeStorageUploadActivity with the
        // from extra set to 1.
        section.getView().findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.hs_operation_upload);
        Intent upload = shadowOf(hub).getNextStartedActivity();
        assertEquals(HomeStorageUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, upload.getIntExtra("from", -1));

        // Deleting through the row popup and confirming empties both the section and the server's
        // share list.
        Hub.row(list, 0).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_delete);
        Hub.dialogOk(null);
        StandIn.waitFor(() -> section.getView().findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        assertTrue(list(shares).isEmpty());
    }

    @Test
    public void deleteBackedOutOfLeavesThatShare() throws Exception {
        CloudSession.signIn();
        ShareClient shares = ClientManager.getInstance().getShareClient();
        FileClient files = ClientManager.getInstance().getFileClient();
        List<FileResponse> inRoot = files.listFiles(files.listRootFolders().get(0).getId(), null, null, -1, -1);
        // Both shares are created directly on the server, each with family allowed to read and
        // write.
        for (String name : new String[] {"Documents", "Photos"}) {
            shares.createShare(name, CloudSession.named(inRoot, name).getId(),
                    Collections.singletonList(new ShareMember("family@example.com", SharePermission.READ_WRITE)));
        }
        MainActivity hub = Hub.start();
        PrivateShareListFragment section = (PrivateShareListFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(PrivateShareListFragment.class.getName());
        ListView list = (ListView) section.getView().findViewById(R.id.filelist);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        // Records whichever title is in row 0; that share is the one expected to survive.
        String kept = ((TextView) Hub.row(list, 0).findViewById(R.id.name)).getText().toString();

        // delete on the first row, the dialog left with back; then delete the second row
        Hub.row(list, 0).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_delete);
        // Back dismisses the confirm dialog, and idling the main looper runs its pending work
        // before the next click.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Hub.row(list, 1).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_delete);
        Hub.dialogOk(null);
        // Waits until the list no longer shows both shares, then checks the server.
        StandIn.waitFor(() -> list.getAdapter().getCount() < 2);
        List<ShareResponse<FileResponse, ShareMember>> left = list(shares);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getTitle());
    }

    /**
     * Lists the account's shares from the server, newest first, with their files and members.
     */
    private static List<ShareResponse<FileResponse, ShareMember>> list(ShareClient shares) {
        return shares.listShare(null, ShareSortField.CREATED_TIME, SortType.DESC, 0, 500,
                ShareResponseType.WITH_FILES_MEMBERS);
    }
}
