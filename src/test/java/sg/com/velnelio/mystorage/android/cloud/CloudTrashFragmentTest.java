package sg.com.velnelio.mystorage.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.adapter.TrashFilesAdapter;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** The trash of the hub: restore from a row's popup, delete the selected rows for good, empty it. */
@RunWith(RobolectricTestRunner.class)
public class CloudTrashFragmentTest {

    private FileClient files;
    private long root;

    private List<String> top() {
        List<String> names = new ArrayList<>();
        for (FileResponse f : files.listFiles(root, null, null, -1, -1)) {
            names.add(f.getName());
        }
        return names;
    }

    /** Waits for the list request to end with that many rows. */
    private static void rows(CloudTrashFragment trash, int count) throws InterruptedException {
        ListView list = (ListView) trash.getView().findViewById(R.id.cloud_trash_file_list);
        View progress = trash.getView().findViewById(R.id.loading_bar);
        StandIn.waitFor(() -> progress.getVisibility() == View.GONE && list.getAdapter() != null
                && list.getAdapter().getCount() == count);
    }

    @Test
    public void restoreDeleteAndEmpty() throws Exception {
        CloudSession.signIn();
        files = ClientManager.getInstance().getFileClient();
        root = files.listRootFolders().get(0).getId();
        List<FileResponse> inRoot = files.listFiles(root, null, null, -1, -1);
        files.deleteFiles(new long[] {CloudSession.named(inRoot, "Photos").getId(),
                CloudSession.named(inRoot, "Music").getId(), CloudSession.named(inRoot, "Shopping list.txt").getId()});

        MainActivity hub = Hub.start();
        CloudTrashFragment trash = Hub.open(hub, R.string.cloud_trash, CloudTrashFragment.class);
        rows(trash, 3);
        ListView list = (ListView) trash.getView().findViewById(R.id.cloud_trash_file_list);
        TrashFilesAdapter adapter = (TrashFilesAdapter) list.getAdapter();
        int shopping = 0;
        while (!"Shopping list.txt".equals(adapter.getItem(shopping).getName())) {
            shopping++;
        }

        // a row's popup restores it (its answer comes back by broadcast)
        Hub.row(list, shopping).findViewById(R.id.hs_file_checkbox_area).performClick();
        Hub.popup(R.string.operation_restore);
        rows(trash, 2);
        assertEquals(true, top().contains("Shopping list.txt"));

        // the first selected row is deleted for good, after the question
        trash.getView().findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.menu_multi_select);
        String first = ((TrashFilesAdapter) list.getAdapter()).getItem(0).getName();
        list.performItemClick(null, 0, 0);
        trash.getView().findViewById(R.id.cloud_tap_trash_file_delete).performClick();
        Hub.dialogOk(null);
        rows(trash, 1);
        assertFalse(((TrashFilesAdapter) list.getAdapter()).getItem(0).getName().equals(first));

        trash.getView().findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.operation_empty);
        Hub.dialogOk(null);
        rows(trash, 0);
        assertEquals(View.VISIBLE, trash.getView().findViewById(R.id.cloud_trash_empty_view).getVisibility());
        assertEquals("[Documents, Videos, Shopping list.txt]", top().toString());

        // an empty trash is not emptied again: no question, no request
        trash.getView().findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.operation_empty);
        assertEquals(hub.getString(R.string.no_trash_files), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
