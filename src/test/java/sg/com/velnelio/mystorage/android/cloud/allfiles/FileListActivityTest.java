package sg.com.velnelio.mystorage.android.cloud.allfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.com.velnelio.mystorage.android.cloud.Hub.next;
import static sg.com.velnelio.mystorage.android.cloud.Hub.position;
import static sg.com.velnelio.mystorage.android.cloud.Hub.row;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.audio.AudioPlayerActivity;
import sg.com.velnelio.mystorage.android.cloud.main.MediaPlayerActivity;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.DownloadColumn;
import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.UploadColumn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** The hub's "My cloud" and its folders: browse, file actions, upload here, open and download. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    private MainActivity hub;
    private FileClient files;
    private FileListActivity myCloud;
    private ListView list;

    /** The hub opens the root folders; "My Cloud" opens in a folder screen. */
    @Before
    public void openMyCloud() throws Exception {
        CloudSession.signIn();
        hub = Hub.start();
        files = ClientManager.getInstance().getFileClient();
        myCloud = Hub.myCloud(hub);
        assertEquals(R.string.main_itme_all_files, myCloud.getIntent().getIntExtra("parent_entry_type", 0));
        list = myCloud.findViewById(R.id.filelist);
        assertEquals("My Cloud", ((TextView) myCloud.findViewById(R.id.title)).getText().toString());
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private FileResponse file(String name) throws InterruptedException {
        return (FileResponse) list.getAdapter().getItem(position(list, name));
    }

    private void upload(long folder, String name, String content) throws Exception {
        File local = new File(hub.getCacheDir(), name);
        Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ClientManager.getInstance().getUploadClient().uploadFile(folder, local, true, null);
    }

    @Test
    public void foldersOpenPageByPageUntilTheEnd() throws Exception {
        FileResponse photos = file("Photos");
        assertEquals(0, position(list, "Documents"));
        assertEquals(4, position(list, "Shopping list.txt"));
        for (int i = 1; i <= 31; i++) {
            upload(photos.getId(), String.format("p%02d.jpg", i), "photo " + i);
        }
        clickRow(list, position(list, "Photos"));
        FileListActivity photosScreen = next(myCloud, FileListActivity.class).get();
        ListView photoList = photosScreen.findViewById(R.id.filelist);
        View loading = photosScreen.findViewById(R.id.loading_bar);
        StandIn.waitFor(() -> photoList.getAdapter().getCount() == 30);
        assertEquals(R.string.main_itme_all_files, photosScreen.getIntent().getIntExtra("parent_entry_type", 0));

        // showing the last row asks for the next page; a short page is the end
        photoList.getAdapter().getView(29, null, photoList);
        StandIn.waitFor(() -> photoList.getAdapter().getCount() == 31 && loading.getVisibility() == View.GONE);
        assertEquals("p31.jpg", ((FileResponse) photoList.getAdapter().getItem(30)).getName());
        photoList.getAdapter().getView(30, null, photoList);
        assertEquals(View.GONE, loading.getVisibility());

        // a folder another device has put in the trash meanwhile
        files.deleteFiles(new long[] {file("Videos").getId()});
        clickRow(list, position(list, "Videos"));
        FileListActivity videos = next(myCloud, FileListActivity.class).get();
        StandIn.waitFor(() -> videos.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid parent folder"));
    }

    @Test
    public void fileActionsFromTheRowsPopup() throws Exception {
        FileResponse list1 = file("Shopping list.txt");
        row(list, position(list, "Shopping list.txt")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.hs_operation_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        Hub.dialogOk("Documents");
        // the name is taken in the folder: the file gets a free one
        assertEquals(list1.getId(), file("Documents (2)").getId());
        assertEquals(0, position(list, "Documents"));

        row(list, position(list, "Documents (2)")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_favorite);
        StandIn.waitFor(() -> files.getFileInfo(list1.getId()).isFavorite());
        StandIn.waitFor(() -> shownAsFavourite("Documents (2)"));
        row(list, position(list, "Documents (2)")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_details);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PureDialog && ShadowDialog.getLatestDialog() != rename);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("/My Cloud/Documents (2)\n18B, changed "));

        row(list, position(list, "Documents (2)")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_unfavorite);
        StandIn.waitFor(() -> !files.getFileInfo(list1.getId()).isFavorite());

        row(list, position(list, "Documents")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_private_share);
        Intent share = shadowOf(myCloud).getNextStartedActivity();
        assertEquals(FilePrivateShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(file("Documents").getId(), share.getLongExtra("shared_file_id", -1));
        assertEquals("/My Cloud/Documents", share.getStringExtra("shared_file_path"));

        row(list, position(list, "Documents")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.operation_public_link);
        ClipboardManager clipboard = (ClipboardManager) myCloud.getSystemService(Context.CLIPBOARD_SERVICE);
        StandIn.waitFor(clipboard::hasPrimaryClip);
        String code = ClientManager.getInstance().getLinkClient().listLinks(myCloud, null, null, 0, 10, null)
                .get(0).getLinkCode();
        assertEquals(APIConstants.SERVERS_URL + "/link/view/" + code,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The folder screen's upload: the user goes into a folder of the phone and ticks its file; waits until done. */
    private void uploadInto(ActivityController<FileListActivity> folder, File phone, int uploads) throws Exception {
        folder.get().findViewById(R.id.menu_btn).performClick();
        ActivityController<FileUploadActivity> c = next(folder.get(), FileUploadActivity.class);
        assertEquals(file("Documents").getId(), c.getIntent().getLongExtra("current_directory_id", -1));
        FileUploadActivity picker = c.get();
        picker.readLocal(phone);
        ListView local = picker.findViewById(R.id.list_upload_files);
        ((CheckBox) local.getAdapter().getView(0, null, local).findViewById(R.id.select)).setChecked(true);
        picker.findViewById(R.id.upload_upload).performClick();
        assertTrue(picker.isFinishing());

        StandIn.waitFor(() -> {
            try (Cursor row = hub.getContentResolver().query(UploadColumn.CONTENT_URI, null, UploadColumn.STATUS
                    + " = ?", new String[] {String.valueOf(UploadColumn.STATUS_COMPLETED)}, null)) {
                return row.getCount() == uploads;
            }
        });
        folder.pause().resume();
    }

    @Test
    public void uploadIntoTheFolderShown() throws Exception {
        clickRow(list, position(list, "Documents"));
        ActivityController<FileListActivity> documents = next(myCloud, FileListActivity.class);
        File phone = new File(hub.getFilesDir(), "phone/Notes");
        phone.mkdirs();
        Files.write(new File(phone, "notes.txt").toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        uploadInto(documents, phone, 1);
        ListView documentList = documents.get().findViewById(R.id.filelist);
        assertEquals(0, position(documentList, "notes.txt"));

        // the same content again: the pre-upload finds it, the name is taken and gets a number
        uploadInto(documents, phone, 2);
        position(documentList, "notes (2).txt");
    }

    @Test
    public void filesOpenInThePlayersOrAViewerAndDownload() throws Exception {
        upload(file("Music").getId(), "song.mp3", "not really music");
        upload(file("Videos").getId(), "clip.mp4", "not really a film");
        upload(file("Documents").getId(), "notes.xyz", "no app reads this");
        Intent audio = openFile("Music", "song.mp3");
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertTrue(audio.getData().getPath().endsWith("/My Cloud/Music/song.mp3"));
        assertEquals("not really music",
                new String(Files.readAllBytes(new File(audio.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        Intent video = openFile("Videos", "clip.mp4");
        assertEquals(MediaPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("video/*", video.getType());

        // a text file opens in the viewer the phone has for it; one that no app reads is refused
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(hub.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(hub.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        Intent text = openFile("Documents", "Welcome.txt");
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/plain", text.getType());
        FileListActivity documents = open("Documents");
        ListView documentList = documents.findViewById(R.id.filelist);
        clickRow(documentList, position(documentList, "notes.xyz"));
        StandIn.waitFor(() -> hub.getString(R.string.not_support_file_type).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(documents).getNextStartedActivity());

        // download: into the phone's Download folder, through the transfer queue
        row(documentList, position(documentList, "Welcome.txt")).findViewById(R.id.file_checkbox_area).performClick();
        Hub.popup(R.string.hs_operation_download);
        StandIn.waitFor(() -> {
            try (Cursor row = hub.getContentResolver().query(DownloadColumn.CONTENT_URI, null, DownloadColumn.STATUS
                    + " = ?", new String[] {String.valueOf(DownloadColumn.STATUS_COMPLETED)}, null)) {
                return row.getCount() == 1;
            }
        });
        try (Cursor row = hub.getContentResolver().query(DownloadColumn.CONTENT_URI, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("/My Cloud/Documents/Welcome.txt",
                    row.getString(row.getColumnIndex(DownloadColumn.DOWNLOAD_FILE_PATH)));
        }
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Welcome.txt");
        assertTrue(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).startsWith("Welcome, demo"));
    }

    private boolean shownAsFavourite(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileResponse f = (FileResponse) list.getAdapter().getItem(i);
            if (f.getName().equals(name)) {
                return f.isFavorite();
            }
        }
        return false;
    }

    /** Opens the folder of that name in My Cloud. */
    private FileListActivity open(String folder) throws Exception {
        clickRow(list, position(list, folder));
        return next(myCloud, FileListActivity.class).get();
    }

    /** Taps the file in that folder of My Cloud; returns the screen it starts once it is downloaded. */
    private Intent openFile(String folder, String name) throws Exception {
        FileListActivity screen = open(folder);
        ListView files = screen.findViewById(R.id.filelist);
        clickRow(files, position(files, name));
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }
}
