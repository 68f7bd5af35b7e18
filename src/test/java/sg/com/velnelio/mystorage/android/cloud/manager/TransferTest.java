package sg.com.velnelio.mystorage.android.cloud.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.component.task.DownloadFilesTask;
import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.DownloadColumn;
import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.UploadColumn;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.FileSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** J14, J15, J16: uploads and downloads through the queues of upload_list/download_list and the cache. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private Activity activity;
    private FileClient files;
    private FileResponse documents;

    @Before
    public void signIn() throws Exception {
        activity = CloudSession.signIn();
        files = ClientManager.getInstance().getFileClient();
        FileResponse root = files.listRootFolders().get(0);
        documents = CloudSession.named(files.listFiles(root.getId(), null, null, -1, -1), "Documents");
    }

    @Test
    public void uploadedFileIsListedInItsFolder() throws Exception {
        File local = new File(activity.getCacheDir(), "notes.txt");
        Files.write(local.toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        final List<Integer> results = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        UploadFileManager.UploadListener listener = new UploadFileManager.UploadListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onProgress(float percent) {
                progress.add(percent);
            }

            @Override
            public void onComplete(int result, long fileId, String message) {
                results.add(result);
            }
        };
        UploadFileManager manager = UploadFileManager.getInstance();
        manager.uploadFile(documents.getId(), new String[] {local.getPath()}, listener);
        StandIn.waitFor(() -> results.size() == 1);
        // the same content again: the pre-upload finds it, the name is taken and gets a number
        manager.uploadFile(documents.getId(), new String[] {local.getPath()}, listener);
        StandIn.waitFor(() -> results.size() == 2);

        assertEquals(List.of(0, 0), results);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        FileResponse uploaded = CloudSession.named(
                files.listFiles(documents.getId(), FileSortField.NAME, SortType.ASC, 0, 50), "notes.txt");
        assertEquals(local.length(), uploaded.getSize());
        CloudSession.named(files.listFiles(documents.getId(), null, null, -1, -1), "notes (2).txt");
        try (Cursor c = activity.getContentResolver().query(UploadColumn.CONTENT_URI, null,
                UploadColumn.STATUS + " = ?", new String[] {String.valueOf(UploadColumn.STATUS_COMPLETED)}, null)) {
            assertEquals(2, c.getCount());
        }

        manager.cancelUpload(documents.getId(), new String[] {local.getPath()});
        try (Cursor c = activity.getContentResolver().query(UploadColumn.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void downloadFilesTaskPutsTheFileInTheCache() throws Exception {
        FileResponse welcome = CloudSession.named(files.listFiles(documents.getId(), null, null, -1, -1), "Welcome.txt");
        final List<String> done = new ArrayList<>();
        new DownloadFilesTask(activity, Collections.singletonList(welcome), (type, path) -> done.add(path)).execute();
        StandIn.waitFor(() -> done.size() == 1);

        File cached = new File(done.get(0));
        assertEquals(new File(Utils.getCachePath(activity), "My Cloud/Documents/Welcome.txt"), cached);
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).startsWith("Welcome, demo"));
    }

    @Test
    public void downloadQueueWritesTheTargetAndMarksTheRow() throws Exception {
        FileResponse welcome = CloudSession.named(files.listFiles(documents.getId(), null, null, -1, -1), "Welcome.txt");
        File target = new File(activity.getFilesDir(), "Download/Welcome.txt");
        final List<Integer> results = new ArrayList<>();
        DownloadFileManager.getInstance().downloadFile(welcome, target.getPath(), new DownloadFileManager.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onComplete(int errorCode, long fileSize, String errorMessage) {
                results.add(errorCode);
            }
        });
        StandIn.waitFor(() -> results.size() == 1);

        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(welcome.getSize(), target.length());
        try (Cursor c = activity.getContentResolver().query(DownloadColumn.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(DownloadColumn.STATUS_COMPLETED, c.getInt(c.getColumnIndex(DownloadColumn.STATUS)));
            assertEquals("/My Cloud/Documents/Welcome.txt", c.getString(c.getColumnIndex(DownloadColumn.DOWNLOAD_FILE_PATH)));
        }
    }
}
