/*
 * Drives a signed-in session through public links end to end. The first test makes a link to one
 * cloud file with PublicShareTask and reads the link's page over plain HTTP. It then uses the
 * hub's public links section to copy the link, post it, open it, try a delete with nothing
 * selected, and delete it, checking the server list and the URL afterwards. The second test makes
 * two links through LinkClient, backs out of a delete on the first row, then checks that copy on
 * the second row takes that row's own link. Asynchronous loads are polled with StandIn.waitFor
 * before each assertion.
 */
package sg.com.velnelio.mystorage.android.cloud.shares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.allfiles.PublicShareDialogFragment;
import sg.com.velnelio.mystorage.android.cloud.component.task.PublicShareTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.LinkClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.LinkResponse;

/** A public link made in the browser, then the hub's public links: copy, post, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class PublicShareListFragmentTest {

    @Test
    public void linkCopiedPostedOpenedAndDeleted() throws Exception {
        // The returned activity is the context PublicShareTask needs; the ClientManager clients
        // used below call the server with this session.
        Activity browser = CloudSession.signIn();
        FileClient files = ClientManager.getInstance().getFileClient();
        FileResponse root = files.listRootFolders().get(0);
        FileResponse list = CloudSession.named(files.listFiles(root.getId(), null, null, -1, -1), "Shopping list.txt");

        // The completion listener adds the link code here, so the list's size going from 0 to 1 is
        // what tells the wait that the task has finished.
        final List<String> keys = new ArrayList<>();
        PublicShareTask create = new PublicShareTask(browser);
        create.setSharedFileList(new long[] {list.getId()});
        create.setSharedTitle("Groceries");
        create.setOnCompletedListener((url, key, error) -> keys.add(key));
        create.execute();
        // execute runs asynchronously, so keys.get(0) is read only after the listener has fired.
        StandIn.waitFor(() -> keys.size() == 1);
        // anyone with the link opens it
        URL link = new URL(Utils.generateLinkUrl(keys.get(0)));
        // openStream sends no session headers, so finding the file name in the page shows the link
        // is readable by anyone; try-with-resources closes the stream.
        try (InputStream page = link.openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Shopping list.txt"));
        }

        MainActivity hub = Hub.start();
        PublicShareListFragment section = Hub.open(hub, R.string.main_itme_pulic_shares, PublicShareListFragment.class);
        ListView links = (ListView) section.getView().findViewById(R.id.filelist);
        // The list fills asynchronously; the count must reach exactly one, the link made above.
        StandIn.waitFor(() -> links.getAdapter().getCount() == 1);
        View row = Hub.row(links, 0);
        assertEquals("Groceries", ((TextView) row.findViewById(R.id.name)).getText());

        // Tapping the checkbox area opens the row's popup, and Hub.popup picks the entry with that
        // label.
        row.findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_copy_link);
        // The clipboard must hold the same URL that generateLinkUrl builds from the key, so
        // copying and creating agree on the link's form.
        assertEquals(Utils.generateLinkUrl(keys.get(0)),
                ((ClipboardManager) hub.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(hub.getString(R.string.share_link_copied), ShadowToast.getTextOfLatestToast());

        PublicShareDialogFragment post = Hub.postDialog(hub, links, 0);
        ViewGroup networks = (ViewGroup) post.getView().findViewById(R.id.public_share_providers);
        assertEquals(Utils.generateLinkUrl(keys.get(0)),
                ((TextView) post.getView().findViewById(R.id.public_share_url)).getText().toString());
        networks.getChildAt(0).performClick(); // signed in to Twitter (stand-in), the link goes out
        // Idling the main looper runs the posted work, so the toast and the dialog's dismissal
        // exist before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hub.getString(R.string.public_share_posted), ShadowToast.getTextOfLatestToast());
        // isAdded being false shows the dialog fragment removed itself once the link was posted.
        assertFalse(post.isAdded());

        // The item click starts an activity; Robolectric only records the intent, so the activity
        // is built from that intent and set up by hand.
        links.performItemClick(row, 0, 0);
        Intent open = shadowOf(hub).getNextStartedActivity();
        PublicShareFileListActivity contents = Robolectric.buildActivity(PublicShareFileListActivity.class, open)
                .setup().get();
        ListView inLink = (ListView) contents.findViewById(R.id.filelist);
        // The link was made from a single file id, so its contents list settles at one entry.
        StandIn.waitFor(() -> inLink.getAdapter().getCount() == 1);
        assertEquals("Groceries", ((TextView) contents.findViewById(R.id.title)).getText());
        assertEquals("Shopping list.txt",
                ((TextView) Hub.row(inLink, 0).findViewById(R.id.item_title)).getText());

        // selecting nothing deletes nothing
        section.getView().findViewById(R.id.menu_btn).performClick();
        // In selection mode with no row checked, delete only shows the select_none toast; cancel
        // leaves the mode so the row popup works again.
        Hub.popup(R.string.hs_operation_select);
        section.getView().findViewById(R.id.button_operation_delete).performClick();
        assertEquals(hub.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());
        section.getView().findViewById(R.id.button_operation_cancel).performClick();

        Hub.row(links, 0).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_delete);
        // Passing null confirms the dialog without typing any text.
        Hub.dialogOk(null);
        // The empty page shows once the adapter has no rows; the server list of up to 500 links is
        // then checked to be empty as well.
        StandIn.waitFor(() -> section.getView().findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        assertTrue(ClientManager.getInstance().getLinkClient().listLinks(hub, ShareSortField.CREATED_TIME,
                SortType.DESC, 0, 500, ShareResponseType.WITH_FILES).isEmpty());
        // A new connection is opened on the same URL, and after deletion it answers 404.
        assertEquals(404, ((HttpURLConnection) link.openConnection()).getResponseCode()); // a deleted link opens no more
    }

    @Test
    public void copyAfterDeleteBackedOutOfCopiesThatRowsLink() throws Exception {
        CloudSession.signIn();
        FileClient files = ClientManager.getInstance().getFileClient();
        List<FileResponse> inRoot = files.listFiles(files.listRootFolders().get(0).getId(), null, null, -1, -1);
        LinkClient linkClient = ClientManager.getInstance().getLinkClient();
        for (String name : new String[] {"Documents", "Photos"}) {
            // One link is made per named root folder, each titled with the folder's name.
            linkClient.createLink(new long[] {CloudSession.named(inRoot, name).getId()}, name, false);
        }
        MainActivity hub = Hub.start();
        PublicShareListFragment section = Hub.open(hub, R.string.main_itme_pulic_shares, PublicShareListFragment.class);
        ListView links = (ListView) section.getView().findViewById(R.id.filelist);
        // The wait is for both links to be listed before either row is used.
        StandIn.waitFor(() -> links.getAdapter().getCount() == 2);

        // delete on the first row, the dialog left with back; then copy the second row's link
        Hub.row(links, 0).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_delete);
        // Backing out of the confirmation cancels the delete; idling lets the dismissal run before
        // the next tap.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy must act on row 1's link, not on the row left over from the cancelled delete.
        Hub.row(links, 1).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_copy_link);
        // The expected code is read from the adapter item at position 1, so the check holds
        // whatever order the list sorts the two links in.
        String second = ((LinkResponse<FileResponse>) links.getAdapter().getItem(1)).getLinkCode();
        assertEquals(Utils.generateLinkUrl(second),
                ((ClipboardManager) hub.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
