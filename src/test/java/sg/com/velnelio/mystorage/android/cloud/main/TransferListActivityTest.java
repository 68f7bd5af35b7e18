/*
 * Covers the transfers screen end to end. It signs in, starts the hub, and uses the file client to
 * queue two downloads and one upload before opening TransferListActivity from the hub menu. The
 * shopping list is trashed before its download, so that row fails; after restore, a retry must
 * complete it with the expected content. The dropdown's toggling of the selection bar is checked,
 * then a download row is deleted. Finally the uploads tab is opened and its single row is deleted
 * through long-press selection. The transfers field is set once the screen opens, and list() reads
 * it.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.com.velnelio.mystorage.android.cloud.Hub.row;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.DownloadFileManager;
import sg.com.velnelio.mystorage.android.cloud.manager.UploadFileManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** The hub's transfers: downloads (a failed one retried, a done one deleted) and uploads (deleted by selection). */
@RunWith(RobolectricTestRunner.class)
public class TransferListActivityTest {

    /**
     * Assigned when the screen opens; list() depends on it, so list() cannot be called before that
     * point.
     */
    private TransferListActivity transfers;

    /**
     * Finds the tab by fragment type among the activity's fragments and returns its file list. It
     * throws AssertionError when that tab has not been added yet.
     */
    private ListView list(Class<? extends Fragment> tab) {
        for (Fragment f : transfers.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.filelist);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The status heading shown on that row, once it is on screen. */
    private static String category(ListView list, int position) {
        // getChildAt takes an on-screen index, so the adapter position is offset by the first
        // visible one. For example, position 3 with first visible 2 is child 1. A row that is off
        // screen gives "", so a waitFor on it simply keeps polling.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? "" : ((TextView) row.findViewById(R.id.category)).getText().toString();
    }

    /** Takes the file out of the trash, as the trash screen does. */
    private static void restore(String token, long fileId) throws Exception {
        // Calls the server's restore endpoint directly, with the session token in X-Hydra-Token,
        // and requires HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(APIConstants.SERVERS_URL + "/2/file/restore?file_id="
                + fileId).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Hydra-Token", token);
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void downloadsAndUploadsAreListedRetriedAndDeleted() throws Exception {
        CloudSession.signIn();
        // The saved token is kept for the direct restore call later.
        String token = CloudSession.saved("user_token");
        MainActivity hub = Hub.start();
        FileClient files = ClientManager.getInstance().getFileClient();
        // Files are found by name under the first root folder that the server lists.
        FileResponse root = files.listRootFolders().get(0);
        FileResponse shopping = CloudSession.named(files.listFiles(root.getId(), null, null, -1, -1),
                "Shopping list.txt");
        FileResponse documents = CloudSession.named(files.listFiles(root.getId(), null, null, -1, -1), "Documents");
        FileResponse welcome = CloudSession.named(files.listFiles(documents.getId(), null, null, -1, -1),
                "Welcome.txt");
        // Both download targets sit under the app's files directory, in Download.
        File downloads = new File(hub.getFilesDir(), "Download");
        DownloadFileManager.getInstance().downloadFile(welcome, new File(downloads, "Welcome.txt").getPath(), null);
        // another device has put the list in the trash: its download fails
        files.deleteFiles(new long[] {shopping.getId()});
        // Kept so the retried download can be checked by its length and content.
        File shoppingTarget = new File(downloads, "Shopping list.txt");
        DownloadFileManager.getInstance().downloadFile(shopping, shoppingTarget.getPath(), null);
        File local = new File(hub.getCacheDir(), "notes.txt");
        Files.write(local.toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        // Uploads the local notes.txt into Documents, which makes the single row expected on the
        // uploads tab.
        UploadFileManager.getInstance().uploadFile(documents.getId(), new String[] {local.getPath()}, null);

        // Opens the transfers screen from the hub menu entry main_itme_transfers.
        transfers = Hub.fromHub(hub, R.string.main_itme_transfers, TransferListActivity.class).get();
        ListView downloadList = list(DownloadListFragment.class);
        // Transfers finish on their own threads, so the count and the status headings are polled.
        // The failed row is expected first and the finished one second.
        StandIn.waitFor(() -> downloadList.getAdapter().getCount() == 2);
        StandIn.waitFor(() -> hub.getString(R.string.download_failed_category).equals(category(downloadList, 0))
                && hub.getString(R.string.download_success_category).equals(category(downloadList, 1)));

        // the failed one is retried once the file is back
        restore(token, shopping.getId());
        // Tapping the checkbox area opens the row's popup, where retry is chosen.
        row(downloadList, 0).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_retry);
        // Waits until the local size equals the size the server reported, then compares the whole
        // text.
        StandIn.waitFor(() -> shoppingTarget.length() == shopping.getSize());
        assertEquals("bread\nmilk\napples\n", new String(Files.readAllBytes(shoppingTarget.toPath()),
                StandardCharsets.UTF_8));
        // The item is fetched again on every poll, so the row's current status column is read each
        // time. The count must also stay at 2, because a retry does not add a row.
        StandIn.waitFor(() -> {
            Cursor c = ((Cursor) downloadList.getAdapter().getItem(0));
            return downloadList.getAdapter().getCount() == 2
                    && c.getInt(c.getColumnIndex("download_file_status")) == 4;
        });

        // the title bar's menu button selects rows, and selects none again
        View downloadBar = ((View) downloadList.getParent().getParent()).findViewById(R.id.bottom_bar);
        // The downloads tab is the one selected when the screen opens.
        assertTrue(transfers.findViewById(R.id.downloading).isSelected());
        // The first click shows the bottom selection bar and the second click hides it again.
        transfers.findViewById(R.id.dropdown).performClick();
        assertEquals(View.VISIBLE, downloadBar.getVisibility());
        transfers.findViewById(R.id.dropdown).performClick();
        assertEquals(View.GONE, downloadBar.getVisibility());

        // a row's delete button removes it from the list
        row(downloadList, 0).findViewById(R.id.file_checkbox_area).performClick();
        // Confirms the delete dialog opened from the row's checkbox area.
        Hub.dialogOk(null);
        // One row of the two remains after the delete.
        StandIn.waitFor(() -> downloadList.getAdapter().getCount() == 1);

        // uploads: selected by a long press and deleted together
        transfers.findViewById(R.id.uploading).performClick();
        // The uploads fragment is looked up only after its tab is clicked.
        ListView uploadList = list(UploadListFragment.class);
        StandIn.waitFor(() -> uploadList.getAdapter().getCount() == 1);
        StandIn.waitFor(() -> hub.getString(R.string.upload_success_category).equals(category(uploadList, 0)));
        View uploadRow = row(uploadList, 0);
        // Calls the long-press listener directly for row 0, which should enter selection mode and
        // show the bar.
        uploadList.getOnItemLongClickListener().onItemLongClick(uploadList, uploadRow, 0, 0);
        View bar = ((View) uploadList.getParent().getParent()).findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's delete acts on the selected rows. After confirming, the list empties and the
        // bar hides.
        bar.findViewById(R.id.button_operation_delete).performClick();
        Hub.dialogOk(null);
        StandIn.waitFor(() -> uploadList.getAdapter().getCount() == 0);
        assertEquals(View.GONE, bar.getVisibility());

        // Back from the transfers screen finishes it.
        transfers.onBackPressed();
        assertTrue(transfers.isFinishing());
    }
}
