/*
 * Exercises the home storage documents UI of a hub that HsSession has signed in against a freshly
 * restarted server. The first test checks that the device token was saved, then adds thirty PDFs
 * straight into the server's device store. It pages the type-grouped grid with pull down and pull
 * up, then pages and reloads a partition's folder list and switches it to a grid. The second test
 * covers the disk list's search bar: an empty key, two results, a download into a local folder,
 * and "go to" on another result. Activities started by the app are built by hand from the intents
 * that Hub.next returns.
 */
package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsSearchActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileDownloadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;

/** Device token, documents (groups, disks, folders, list and grid, paging, pull to refresh); search. */
@RunWith(RobolectricTestRunner.class)
public class HsDocumentsTest {

    @Test
    public void documents() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        // deviceToken reads the preference that the device-info service, run during sign-in,
        // writes.
        assertNotNull(HsSession.deviceToken()); // the service the hub started saved it
        View sectionView = HsSession.section(hub, R.string.my_home_storage_document);
        StickyGridHeadersGridView grid = HsSession.documents(sectionView);
        // Before any files are added, the first header groups two documents.
        assertEquals(2, HsSession.shown(grid).getCountForHeader(0)); // TXT: Welcome.txt, Notes.txt
        // Files written under the server's store at device/<rg id>/sda1/Documents show up as
        // device files without going through the app.
        File documents = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sda1/Documents");
        for (int i = 1; i <= 30; i++) {
            // The %02d format gives names from "Report 01.pdf" to "Report 30.pdf", each holding a
            // single byte.
            Files.write(new File(documents, String.format("Report %02d.pdf", i)).toPath(), new byte[] {'%'});
        }
        // The fragment is looked up by its class-name tag so its pull callbacks can be called
        // directly.
        HomeStorageDocumentsRootFragment section = (HomeStorageDocumentsRootFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(HomeStorageDocumentsRootFragment.class.getName());
        HomeStoragePullToRefreshView sectionPull = (HomeStoragePullToRefreshView) sectionView.findViewById(R.id.documents_home_storage_pull_refresh_view);
        section.onHeaderRefresh(sectionPull); // pulled down: the first page holds the 30 PDFs of the 32 documents
        // shown(grid) is read afresh on each poll because the reload may install a new adapter.
        StandIn.waitFor(() -> HsSession.shown(grid) != null && HsSession.shown(grid).getCount() == 30);
        // The next wait polls this captured adapter, so the following page is expected to be added
        // to it.
        StickyGridHeadersBaseAdapter groups = HsSession.shown(grid);
        // A header's text is the type followed by its count in parentheses, e.g. PDF and 30 give
        // "PDF(30)".
        assertEquals("PDF(30)", ((TextView) groups.getHeaderView(0, null, grid).findViewById(R.id.header_view)).getText().toString());
        section.onFooterRefresh(sectionPull); // pulled up: the next page
        // The second header appears only once the next page, holding the TXT files, has arrived.
        StandIn.waitFor(() -> groups.getNumHeaders() == 2);
        assertEquals("TXT(2)", ((TextView) groups.getHeaderView(1, null, grid).findViewById(R.id.header_view)).getText().toString());

        HomeStorageFilesListActivity files = HsSession.partition(sectionView, 0);
        ListView list = (ListView) files.findViewById(R.id.file_list);
        // The partition's top level lists three entries.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(HsSession.position(list, "Documents"));
        // Opening Documents loads its first page of thirty entries.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 30);
        HomeStoragePullToRefreshView pull = (HomeStoragePullToRefreshView) files.findViewById(R.id.files_list_home_storage_pull_refresh_view);
        // A footer refresh adds the next page, so the count grows from 30 to 31.
        files.onFooterRefresh(pull); // the next page
        StandIn.waitFor(() -> list.getAdapter().getCount() == 31);
        // A new file is added between loads so that the reload can be told apart from the earlier
        // list.
        Files.write(new File(documents, "Agenda.doc").toPath(), new byte[] {'a'});
        files.onHeaderRefresh(pull); // pulled down: reloaded from the first page
        // A count back at 30 with Agenda.doc first shows the header refresh replaced the list from
        // page one instead of appending to it.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 30 && HsSession.position(list, "Agenda.doc") == 0);
        files.findViewById(R.id.home_storage_tab_display_imageview).performClick(); // shown as a grid
        // The grid view is given the same first-page thirty entries as the list.
        assertEquals(30, ((GridView) files.findViewById(R.id.file_grid)).getAdapter().getCount());

    }

    /** The disk list's search bar; a result downloaded (a name with a space), another's "go to" opens its folder. */
    @Test
    public void searchDocuments() throws Exception {
        // Storage is reported as mounted before the hub starts and before the download below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity hub = HsSession.hub("demo@example.com");
        // A second disk, sdb1, gets a file whose name holds a space, which the download must carry
        // through.
        File backup = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sdb1/Backup");
        Files.write(new File(backup, "Meeting notes.txt").toPath(), "at ten".getBytes(StandardCharsets.UTF_8));
        View section = HsSession.section(hub, R.string.my_home_storage_document);
        HsSession.documents(section);
        // The toggle switches the section to its disk list, where the search bar is used.
        section.findViewById(R.id.home_storage_tab_display_imageview).performClick();
        section.findViewById(R.id.search_start).performClick();
        // An empty key shows a toast; the test then goes on to type a key.
        assertEquals(hub.getString(R.string.hs_document_search_key_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) section.findViewById(R.id.search_edit)).setText("notes");
        section.findViewById(R.id.search_start).performClick();
        HomeStorageDocumentsSearchActivity search = Robolectric.buildActivity(HomeStorageDocumentsSearchActivity.class,
                Hub.next(HomeStorageDocumentsSearchActivity.class)).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        // The key matches two names, "Meeting notes.txt" and "Notes.txt", both used below.
        StandIn.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);

        HsSession.row(results, "Meeting notes.txt").findViewById(R.id.hs_file_checkbox_area).performClick();
        Hub.popup(R.string.hs_operation_download);
        HomeStorageFileDownloadActivity picker = Robolectric.buildActivity(HomeStorageFileDownloadActivity.class,
                Hub.next(HomeStorageFileDownloadActivity.class)).setup().get();
        // A Download folder is made under a local directory so that readLocal lists it as item 0
        // to pick as the target.
        File phone = new File(hub.getFilesDir(), "phone");
        new File(phone, "Download").mkdirs();
        picker.readLocal(phone);
        shadowOf((ListView) picker.findViewById(R.id.list_download_files)).performItemClick(0);
        picker.findViewById(R.id.complete_download).performClick();
        // The success toast is compared with the string from the search activity, which runs the
        // download.
        StandIn.waitFor(() -> search.getString(R.string.hs_download_file_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file holds the same bytes that were written on the server.
        assertEquals("at ten", new String(Files.readAllBytes(new File(phone, "Download/Meeting notes.txt").toPath()), StandardCharsets.UTF_8));

        HsSession.row(results, "Notes.txt").findViewById(R.id.hs_file_checkbox_area).performClick();
        Hub.popup(R.string.hs_operation_goto);
        HomeStorageFilesListActivity folder = Robolectric.buildActivity(HomeStorageFilesListActivity.class,
                Hub.next(HomeStorageFilesListActivity.class)).setup().get();
        ListView list = (ListView) folder.findViewById(R.id.file_list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Go to opens the result's folder list, which must be titled Backup and hold two entries.
        assertEquals("Backup", ((TextView) folder.findViewById(R.id.title)).getText().toString());
    }
}
