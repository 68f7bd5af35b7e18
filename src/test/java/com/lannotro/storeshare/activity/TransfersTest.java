/*
 * Four Robolectric scenarios, each against a server StandIn.restart starts with a fresh data
 * folder. A shared JPEG goes through ShareInterfaceActivity, LaunchActivity and a folder picker
 * into a chosen folder. Dragging up at the picker's footer loads a second page of folders. Files
 * chosen in FoldReader upload until a quota in the server's state refuses one, and
 * FileUploadActivity then counts only the finished upload. A tapped file downloads and comes back
 * as an ACTION_VIEW Intent. Each test prepares server data through a client from Old.signIn before
 * opening screens.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.FileUploadRecord;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.view.FoldReader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.OldApi;
import standin.StandInServer;

/** The app runs with the older generation's application class, which starts its transfer services, and an
 *  image shared by another app (a media content URI) reaches ShareInterfaceActivity, which has the start sign in and
 *  hands the image's file on; a shared image, and files picked in the browser, go up into the folder
 *  chosen and show in the upload list (not when the quota is full); a file downloads and opens. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    @Test
    public void sharedImageGoesIntoTheFolderPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StoreShareApplication);
        // The application starts the download service and then the upload service, and these two
        // asserts read the started services in that order.
        assertEquals(DownloadFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UploadFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        StandIn.restart();
        // Under Robolectric a started service is only recorded, not created, so the upload service
        // is built here to be running when the share hands its file on.
        Robolectric.buildService(UploadFileService.class).create();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        client.createFolder(Old.homedir(client), "Photos", 0);
        File image = new File(Files.createTempDirectory("camera").toFile(), "photo.jpg");
        Files.write(image.toPath(), Old.jpeg(64, 48));
        Old.media(image);

        // The send Intent carries only a content URI, and the _dataPath assertion below expects
        // the activity to turn it into the path of the file written above.
        ShareInterfaceActivity shared = Robolectric.buildActivity(ShareInterfaceActivity.class,
            new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"))).setup().get();
        Intent signIn = Old.next(shared);
        assertEquals(LaunchActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isOutShare", false));
        assertEquals(image.getPath(), signIn.getStringExtra("_dataPath"));
        LaunchActivity launch = Old.open(signIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShareInterfaceActivity picker = Old.open(Old.next(launch));
        Old.shows(picker, "Photos");
        // The folder's row is looked up by name rather than assumed; with a null view,
        // performItemClick passes the position as the id too.
        int i = Old.position(picker, "Photos");
        ((ListView) picker.findViewById(R.id.listView)).performItemClick(null, i, i);
        Old.shows(picker);
        // Calling onComplete with null ends the pick; the browser checks that follow need
        // photo.jpg inside Photos.
        picker.onComplete(null);

        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, Old.homedir(client)));
        Old.shows(browser, "Photos");
        BrowseTest.click(browser, "Photos");
        Old.shows(browser, "photo.jpg");
    }

    @Test
    public void pullingAtTheFooterOfTheFolderPickerShowsTheNextPage() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        // Names f00 to f30 make 31 folders, so with 30 on the first page f30 can only show after
        // the next page loads.
        for (int i = 0; i <= 30; i++) { // one more folder than a page holds
            client.createFolder(Old.homedir(client), String.format("f%02d", i), 0);
        }
        // Started without a share Intent, ShareInterfaceActivity still sends the user to
        // LaunchActivity first, which is opened from that Intent.
        LaunchActivity launch = Old.open(Old.next(Robolectric.buildActivity(ShareInterfaceActivity.class).setup().get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShareInterfaceActivity picker = Old.open(Old.next(launch));
        StandIn.waitFor(() -> Old.names(picker).size() == 30);
        ListView list = picker.findViewById(R.id.listView);
        // Selecting the last row brings the list to its end before the drag; idle then runs the
        // work posted by the selection.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        View pull = picker.findViewById(R.id.main_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px above the view's bottom and moves up in eight 50 px steps, 50 ms
        // apart, to 400 px, then lifts at 500 ms: an upward drag at the list's end.
        int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 50; dy <= 400; dy += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
        Old.shows(picker, "f30");
    }

    @Test
    public void picksFilesToUploadAndListsTheUploads() throws Exception {
        StandInServer server = StandIn.restart();
        Robolectric.buildService(UploadFileService.class).create();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        File dir = Files.createTempDirectory("music").toFile();
        Files.write(new File(dir, "song.mp3").toPath(), new byte[1000]);
        Files.write(new File(dir, "big.mp3").toPath(), new byte[5000]);
        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, Old.homedir(client)));
        Old.shows(browser);

        // With a null argument onUploadFile opens FoldReader, read back as the latest dialog and
        // pointed at the temp folder instead of browsing to it.
        browser.onUploadFile(null);
        FoldReader reader = (FoldReader) ShadowDialog.getLatestDialog();
        reader.readLocal(dir);
        // Row 1 is chosen here and row 0 later: the browser showing song.mp3 after this pick means
        // row 1 is the 1000-byte song.mp3 and row 0 the 5000-byte big.mp3.
        ListView list = reader.findViewById(R.id.list);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.select)).setChecked(true);
        reader.findViewById(R.id.complete).performClick();
        Old.toast(R.string.UploadFileService_4);
        Old.shows(browser, "song.mp3");

        // Puts 3000 into the quota map under key 1, below big.mp3's 5000 bytes, so the second pick
        // must end with the UploadFileService_6 toast instead of an upload.
        server.store.load("old", OldApi.State.class, OldApi.State::new).quota.put(1L, 3000L);
        browser.onUploadFile(null);
        reader = (FoldReader) ShadowDialog.getLatestDialog();
        reader.readLocal(dir);
        list = reader.findViewById(R.id.list);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.select)).setChecked(true);
        reader.findViewById(R.id.complete).performClick();
        Old.toast(R.string.UploadFileService_6);

        FileUploadActivity uploads = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        ListView records = uploads.findViewById(R.id.list);
        java.util.List<String> done = new java.util.ArrayList<>();
        // A record counts as done only when both isUploaded and isUploadStatus are true, so a
        // refused big.mp3 may be listed yet must not count.
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            FileUploadRecord record = (FileUploadRecord) records.getAdapter().getItem(i);
            if (record.isUploaded() && record.isUploadStatus()) {
                done.add(record.getName());
            }
        }
        assertEquals(java.util.Arrays.asList("song.mp3"), done);
    }

    @Test
    public void downloadsAndOpensAFile() throws Exception {
        StandIn.restart();
        // Created directly for the same reason as the upload service: starting it would only be
        // recorded.
        Robolectric.buildService(DownloadFileService.class).create();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        Old.upload(client, Old.homedir(client), "report.txt", "quarterly figures");
        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, Old.homedir(client)));
        Old.shows(browser, "report.txt");

        // Tapping a file rather than a folder starts FileDownloadActivity; its next Intent must be
        // ACTION_VIEW with a text/plain type and a data path to a local copy holding the uploaded
        // text, read back as UTF-8.
        BrowseTest.click(browser, "report.txt");
        FileDownloadActivity download = Old.open(Old.next(browser));
        Intent view = Old.next(download);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("quarterly figures", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
    }
}
