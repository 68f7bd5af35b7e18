/*
 * Moves files between a phone folder and the home storage device, then checks the transfer
 * history. Files are downloaded into a phone folder, previewed through an outside text viewer,
 * uploaded into the folder shown and into a folder chosen in a picker. A folder named phone under
 * the app's files dir serves as the local side, and readLocal points each picker at it.
 * downloadPreviewUploadHistory builds on its own earlier steps: the preview and uploads reuse the
 * Documents listing left open by the download, and the history shows the records those transfers
 * left. Another test serves a deliberately short body from a local socket to check that a cut-off
 * download ends in an error toast.
 */
package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.com.velnelio.mystorage.android.cloud.Hub.popup;
import static sg.com.velnelio.mystorage.android.homestorage.HsSession.row;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageChooseFolderToUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsPreviewActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileDownloadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageTransferActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageUploadDataBaseHelper;

/** Download, preview, upload into the folder shown (and a name that exists: 409), transfer history. */
@RunWith(RobolectricTestRunner.class)
public class HsTransferTest {

    /** Opens the device's Documents folder and downloads Welcome.txt into a folder of the phone, picked in the folder picker. */
    private static HomeStorageFilesListActivity downloadWelcome(MainActivity hub) throws Exception {
        // Partition 0 of the documents section, whose Documents folder holds one entry,
        // Welcome.txt.
        HomeStorageFilesListActivity files = HsSession.partition(HsSession.section(hub, R.string.my_home_storage_document), 0);
        ListView list = (ListView) files.findViewById(R.id.file_list);
        shadowOf(list).performItemClick(HsSession.position(list, "Documents"));
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        File phone = new File(hub.getFilesDir(), "phone");
        // Creates the destination folder before the picker lists the phone folder. The file later
        // lands in Download, the folder picked as item 0.
        new File(phone, "Download").mkdirs();
        row(list, "Welcome.txt").findViewById(R.id.hs_file_checkbox_area).performClick();
        popup(R.string.hs_operation_download);
        HomeStorageFileDownloadActivity picker = Robolectric.buildActivity(HomeStorageFileDownloadActivity.class,
                Hub.next(HomeStorageFileDownloadActivity.class)).setup().get();
        // readLocal moves the picker to the phone folder directly, in place of tapping through
        // folders.
        picker.readLocal(phone); // the user has gone to the phone's folder
        shadowOf((ListView) picker.findViewById(R.id.list_download_files)).performItemClick(0);
        picker.findViewById(R.id.complete_download).performClick();
        return files;
    }

    @Test
    public void downloadPreviewUploadHistory() throws Exception {
        // External storage is reported mounted before any transfer is attempted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageFilesListActivity files = downloadWelcome(hub);
        ListView list = (ListView) files.findViewById(R.id.file_list);
        File phone = new File(hub.getFilesDir(), "phone");
        File downloaded = new File(phone, "Download/Welcome.txt");
        StandIn.waitFor(() -> files.getString(R.string.hs_download_file_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8).startsWith("Welcome"));

        // preview, through the viewer the phone has for text
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Registers an activity that handles viewing plain text, so the preview's view intent has
        // somewhere to resolve.
        shadowOf(hub.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(hub.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Item 0 is Welcome.txt, the folder's only entry.
        shadowOf(list).performItemClick(0);
        HomeStorageDocumentsPreviewActivity preview = Robolectric.buildActivity(HomeStorageDocumentsPreviewActivity.class,
                Hub.next(HomeStorageDocumentsPreviewActivity.class)).setup().get();
        preview.findViewById(R.id.home_storage_tab_preview_imageview).performClick();
        // A one-slot array lets the lambda hand back the intent it found. Each check takes the
        // next started activity until one with the view action turns up.
        Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(preview).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent view = started[0];
        assertEquals("text/plain", view.getType());
        // The intent's data path is the cached copy, which must match the downloaded file byte for
        // byte.
        File cached = new File(view.getData().getPath());
        assertEquals(new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        preview.findViewById(R.id.dropdown).performClick(); // clean up the cached copy
        assertFalse(cached.exists());

        // upload a file of the phone into the folder shown; once more, the name exists (409)
        Files.write(new File(phone, "notes.txt").toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        File onDevice = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sda1/Documents/notes.txt");
        // Two rounds with the same file. The first succeeds, and the second hits the name now on
        // the device and gets the 409 error.
        for (int i = 0; i < 2; i++) {
            files.findViewById(R.id.dropdown).performClick();
            popup(R.string.hs_operation_upload);
            HomeStorageFileUploadActivity upload = Robolectric.buildActivity(HomeStorageFileUploadActivity.class,
                    Hub.next(HomeStorageFileUploadActivity.class)).setup().get();
            upload.readLocal(phone);
            ListView local = (ListView) upload.findViewById(R.id.list_upload_files);
            ((CheckBox) local.getAdapter().getView(1, null, local).findViewById(R.id.select)).setChecked(true);
            upload.findViewById(R.id.upload_upload).performClick();
            // Picks the expected toast per round: i == 0 for success, otherwise the 409 error.
            int done = i == 0 ? R.string.hs_upload_file_successfully : R.string.hs_error_upload_to_rg_409;
            StandIn.waitFor(() -> files.getString(done).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Welcome.txt and notes.txt make two entries; the refused second upload adds none.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("meeting at ten", new String(Files.readAllBytes(onDevice.toPath()), StandardCharsets.UTF_8));

        // the transfer history: the upload (its last try failed), then the download; a record deleted
        files.findViewById(R.id.home_storage_tab_transfer_imageview).performClick();
        HomeStorageTransferActivity transfers = Robolectric.buildActivity(HomeStorageTransferActivity.class,
                Hub.next(HomeStorageTransferActivity.class)).setup().get();
        ListView records = (ListView) transfers.findViewById(R.id.transfer_list);
        // Both uploads of notes.txt appear as a single record in the upload queue.
        StandIn.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        assertEquals("notes.txt", ((android.widget.TextView) row(records, "notes.txt").findViewById(R.id.item_title)).getText().toString());
        transfers.findViewById(R.id.dropdown).performClick();
        // Switches to the download queue, where Welcome.txt is the only record.
        popup(R.string.hs_operation_download_queue);
        StandIn.waitFor(() -> records.getAdapter().getCount() == 1 && HsSession.position(records, "Welcome.txt") == 0);
        // Clicking the record's checkbox area deletes it, leaving the list empty.
        row(records, "Welcome.txt").findViewById(R.id.hs_file_checkbox_area).performClick();
        StandIn.waitFor(() -> records.getAdapter().getCount() == 0);
    }

    @Test
    public void downloadCutOffIsNotReportedDone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity hub = HsSession.hub("demo@example.com");
        // the device's file server answers 200 and drops the connection partway through the body
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // Reads request headers up to the blank line, so the reply is only sent after
                    // the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The headers promise 100 bytes but only three follow. Closing the socket at
                    // the end of the try then cuts the body short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nWel".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                }
            }).start();
            // Points the app's file server at this socket. It must be set before downloadWelcome;
            // apply updates the in-memory preferences at once, even though the disk write happens
            // later.
            PreferenceManager.getDefaultSharedPreferences(hub).edit()
                    .putString("file_server", "http://127.0.0.1:" + device.getLocalPort() + "/").apply();
            HomeStorageFilesListActivity files = downloadWelcome(hub);
            // A body shorter than its Content-Length must produce the error toast, not the success
            // one.
            StandIn.waitFor(() -> files.getString(R.string.hs_download_file_error).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void uploadIntoAChosenFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity hub = HsSession.hub("demo@example.com");
        View section = HsSession.section(hub, R.string.my_home_storage_document);
        HsSession.documents(section);
        File phone = new File(hub.getFilesDir(), "phone");
        phone.mkdirs();
        Files.write(new File(phone, "notes.txt").toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(phone, "plan.txt").toPath(), "slides, then lunch".getBytes(StandardCharsets.UTF_8));

        section.findViewById(R.id.menu_btn).performClick();
        popup(R.string.hs_operation_upload);
        HomeStorageUploadActivity upload = Robolectric.buildActivity(HomeStorageUploadActivity.class,
                Hub.next(HomeStorageUploadActivity.class)).setup().get();
        // Both notes.txt and plan.txt are listed; rows 0 and 1 are ticked below.
        upload.readLocal(phone);
        ListView local = (ListView) upload.findViewById(R.id.list_upload_files);
        ((CheckBox) local.getAdapter().getView(0, null, local).findViewById(R.id.select)).setChecked(true);
        ((CheckBox) local.getAdapter().getView(1, null, local).findViewById(R.id.select)).setChecked(true);
        upload.findViewById(R.id.upload_upload).performClick(); // no folder chosen yet
        assertEquals(upload.getString(R.string.hs_choose_folder_to_upload_prompt), ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.upload_path).performClick();
        HomeStorageChooseFolderToUploadActivity choose = Robolectric.buildActivity(HomeStorageChooseFolderToUploadActivity.class,
                Hub.next(HomeStorageChooseFolderToUploadActivity.class)).setup().get();
        ListView folders = (ListView) choose.findViewById(R.id.list_all_folders_view);
        // The folder picker first lists two partitions; opening sdb1 leaves one folder, Backup.
        StandIn.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        shadowOf(folders).performItemClick(HsSession.position(folders, "Partition sdb1"));
        StandIn.waitFor(() -> folders.getAdapter().getCount() == 1);
        shadowOf(folders).performItemClick(HsSession.position(folders, "Backup"));
        choose.findViewById(R.id.ok_choose).performClick();
        // Lets the chosen folder reach the upload screen before its path button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backup", ((Button) upload.findViewById(R.id.upload_path)).getText().toString());

        // Clears earlier toasts so the count below only covers this upload.
        ShadowToast.reset();
        upload.findViewById(R.id.upload_upload).performClick();
        // Both files arrive, each under its own name, and one toast tells the upload is done.
        HomeStorageUploadDataBaseHelper records = new HomeStorageUploadDataBaseHelper(upload, "demo@example.com");
        // Records for this account are read in ascending order. Status 1 is counted as uploaded,
        // and both files must reach it.
        StandIn.waitFor(() -> records.queryHomeStorageDocumentsUploadRecord("ASC").stream().filter(r -> r.getUploadStatus() == 1).count() == 2);
        records.close();
        // Two files, yet a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(upload.getString(R.string.hs_upload_file_successfully), ShadowToast.getTextOfLatestToast());
        File onDevice = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sdb1/Backup/notes.txt");
        assertEquals("meeting at ten", new String(Files.readAllBytes(onDevice.toPath()), StandardCharsets.UTF_8));
        File plan = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sdb1/Backup/plan.txt");
        assertEquals("slides, then lunch", new String(Files.readAllBytes(plan.toPath()), StandardCharsets.UTF_8));
    }
}
