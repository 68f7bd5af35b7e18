/*
 * One test walks device-file actions in partition sda1: making a folder and being refused a
 * duplicate name, renaming it, copying and moving Welcome.txt through paste, and a refused paste
 * where the name already exists. It then copies files to the cloud one at a time and through
 * selection, checks the cloud root, deletes a file and a folder, and checks the server's disk
 * directly. The private helpers wrap HsSession's row lookup and Hub's popup choice so that each
 * step is one tap sequence plus a StandIn.waitFor on the visible result. Copy and move actions
 * stay pending until paste is tapped in the target folder, so the order of the steps matters.
 */
package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.com.velnelio.mystorage.android.cloud.Hub.dialogOk;
import static sg.com.velnelio.mystorage.android.cloud.Hub.popup;
import static sg.com.velnelio.mystorage.android.homestorage.HsSession.row;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;

/** New folder (and a name that exists), rename, copy, move, delete and copy to cloud of device files. */
@RunWith(RobolectricTestRunner.class)
public class HsFileActionsTest {

    /**
     * HsSession.row fails with AssertionError when no row shows the name; this turns that into
     * false so it can be polled and negated.
     */
    private static boolean shows(ListView list, String name) {
        try {
            row(list, name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Taps a folder (or the title bar's back button, name null) and waits for its list, with this title. */
    private static void open(HomeStorageFilesListActivity files, String name, String title) throws InterruptedException {
        ListView list = (ListView) files.findViewById(R.id.file_list);
        if (name == null) {
            files.findViewById(R.id.back_btn).performClick();
        } else {
            shadowOf(list).performItemClick(HsSession.position(list, name));
        }
        // Waiting for both the title and the hidden progress bar makes sure the list shown is the
        // new folder's, not the old one still on screen.
        StandIn.waitFor(() -> title.contentEquals(((TextView) files.findViewById(R.id.title)).getText())
                && files.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE);
    }

    private static void select(HomeStorageFilesListActivity files, String name) {
        ListView list = (ListView) files.findViewById(R.id.file_list);
        // The dropdown's select entry turns on selection mode; the item click then checks that
        // row.
        files.findViewById(R.id.dropdown).performClick();
        popup(R.string.hs_operation_select);
        shadowOf(list).performItemClick(HsSession.position(list, name));
    }

    /**
     * Copy and move chosen this way only mark the row; they take effect when paste is tapped
     * later.
     */
    private static void rowAction(ListView list, String name, int action) {
        row(list, name).findViewById(R.id.hs_file_checkbox_area).performClick();
        popup(action);
    }

    @Test
    public void fileActions() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageFilesListActivity files = HsSession.partition(HsSession.section(hub, R.string.my_home_storage_document), 0);
        ListView list = (ListView) files.findViewById(R.id.file_list);

        files.findViewById(R.id.dropdown).performClick();
        popup(R.string.hs_operation_create_folder);
        // dialogOk types the name into the dialog and confirms it.
        dialogOk("Reports");
        StandIn.waitFor(() -> shows(list, "Reports"));
        files.findViewById(R.id.dropdown).performClick();
        popup(R.string.hs_operation_create_folder);
        dialogOk("Reports");
        // A second folder of the same name is refused with this toast text.
        StandIn.waitFor(() -> "a file or folder of this name exists".equals(ShadowToast.getTextOfLatestToast()));

        rowAction(list, "Reports", R.string.hs_operation_rename);
        dialogOk("Papers");
        StandIn.waitFor(() -> shows(list, "Papers"));

        open(files, "Documents", "Documents"); // copy Welcome.txt into Papers
        rowAction(list, "Welcome.txt", R.string.hs_operation_copy);
        // Back from Documents returns to the partition's top level, titled "Partition sda1".
        open(files, null, "Partition sda1");
        open(files, "Papers", "Papers");
        // Paste applies the pending copy in the folder now shown.
        files.findViewById(R.id.home_storage_tab_paste_imageview).performClick();
        StandIn.waitFor(() -> shows(list, "Welcome.txt"));
        rowAction(list, "Welcome.txt", R.string.hs_operation_move); // and the copy up to the partition
        open(files, null, "Partition sda1");
        files.findViewById(R.id.home_storage_tab_paste_imageview).performClick();
        StandIn.waitFor(() -> shows(list, "Welcome.txt"));
        // The move just put Welcome.txt at the top level, so pasting a copy into that same folder
        // is refused.
        rowAction(list, "Welcome.txt", R.string.hs_operation_copy); // once more: the name exists there
        files.findViewById(R.id.home_storage_tab_paste_imageview).performClick();
        StandIn.waitFor(() -> "a file or folder of this name exists in the target folder".equals(ShadowToast.getTextOfLatestToast()));

        String copied = files.getString(R.string.hs_copy_files_from_home_to_cloud_successfully);
        rowAction(list, "Welcome.txt", R.string.hs_operation_copy_to_cloud);
        StandIn.waitFor(() -> copied.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting clears the first success toast so the next wait cannot match it again.
        ShadowToast.reset();
        select(files, "Welcome.txt"); // several at once go through the multipart request
        files.findViewById(R.id.home_storage_tab_copy_to_cloud_imageview).performClick();
        StandIn.waitFor(() -> copied.equals(ShadowToast.getTextOfLatestToast()));
        List<String> cloud = new ArrayList<>();
        FileClient client = ClientManager.getInstance().getFileClient();
        for (FileResponse f : client.listFiles(client.listRootFolders().get(0).getId(), null, null, -1, -1)) {
            cloud.add(f.getName());
        }
        // The cloud root must hold both copies; the second one of the same name appears as
        // "Welcome (1).txt", and the list is the failure message.
        assertTrue(cloud.toString(), cloud.containsAll(Arrays.asList("Welcome.txt", "Welcome (1).txt")));

        rowAction(list, "Welcome.txt", R.string.hs_operation_delete);
        dialogOk(null);
        // Requiring Papers to remain shown keeps an empty or still-loading list from satisfying
        // the wait.
        StandIn.waitFor(() -> !shows(list, "Welcome.txt") && shows(list, "Papers"));
        select(files, "Papers");
        files.findViewById(R.id.home_storage_tab_discard_imageview).performClick();
        dialogOk(null);
        StandIn.waitFor(() -> !shows(list, "Papers") && shows(list, "Photos"));
        File device = new File(HsSession.server.store.dir, "device/" + HsSession.rgId());
        // Compared as sets, sda1 holds exactly the three folders again, so Papers and the moved
        // Welcome.txt are gone from the disk.
        assertEquals(new TreeSet<>(Arrays.asList("Documents", "Music", "Photos")), new TreeSet<>(Arrays.asList(new File(device, "sda1").list())));
        // The original was only copied, never moved, so it is still in Documents.
        assertTrue(new File(device, "sda1/Documents/Welcome.txt").isFile());
    }
}
