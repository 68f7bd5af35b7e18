/*
 * Checks camera upload. Three files go into DCIM/Camera on external storage and the screen's
 * switches are toggled. The services the screen starts are then run by hand until the
 * remaining-info text shows the finished message. The uploaded names are read back from the
 * server's JSON API with the saved token, and only the .jpg is expected, so the .mp4 and the .txt
 * must both stay behind. deliverStarted creates the service once and reuses it, so every command
 * reaches the same instance.
 */
package sg.com.velnelio.mystorage.android.cloud.gallerysync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.gallerysync.service.GalleryUploadService;

/** With camera upload switched on, the camera's photo goes to the cloud's gallery; videos stay while switched off. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUploadActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<GalleryUploadService> service;
    /**
     * Start ids handed to startCommand, counting 1, 2, 3 and so on, one per delivered intent.
     */
    private int commands;

    /** Hands the intents the screen started to the service, as the system would. */
    private void deliverStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service is created on the first started intent, so none exists if the screen
            // never starts one.
            if (service == null) {
                service = Robolectric.buildService(GalleryUploadService.class).create();
            }
            // ++commands gives each command a new start id, 1 for the first, as the system numbers
            // them.
            service.withIntent(intent).startCommand(0, ++commands);
        }
    }

    private static JsonArray get(String token, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(APIConstants.SERVERS_URL + path).openConnection();
        // The token goes in the X-Hydra-Token header. The reply must be a JSON array; anything
        // else throws.
        c.setRequestProperty("X-Hydra-Token", token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonArray();
        }
    }

    /** The names in the account's root folder "Gallery". */
    private static List<String> gallery(String token) throws Exception {
        List<String> names = new ArrayList<>();
        // Only root folders named Gallery are read. With none the list stays empty, and with
        // several their files are merged.
        for (JsonElement root : get(token, "/2/rootfolder/list")) {
            if ("Gallery".equals(root.getAsJsonObject().get("name").getAsString())) {
                long id = root.getAsJsonObject().get("id").getAsLong();
                for (JsonElement f : get(token, "/2/file/list?parent_folder_id=" + id)) {
                    names.add(f.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    @Test
    public void uploadsTheCameraPhoto() throws Exception {
        CloudSession.signIn();
        String token = CloudSession.saved("user_token");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Files.write(new File(camera, "IMG_0001.jpg").toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(camera, "VID_0001.mp4").toPath(), "a video".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(camera, "notes.txt").toPath(), "no media".getBytes(StandardCharsets.UTF_8));

        GalleryUploadActivity a = Robolectric.buildActivity(GalleryUploadActivity.class).setup().get();
        a.findViewById(R.id.toggle_button).performClick();
        // The videos toggle is clicked too; the expectations below contain only the photo.
        a.findViewById(R.id.toggle_button_videos).performClick();
        TextView remaining = a.findViewById(R.id.remaining_info);
        StandIn.waitFor(() -> {
            // Intents are delivered on every check of the condition, so services the screen starts
            // while the upload runs are handed over as well.
            deliverStarted();
            return app.getString(R.string.gallery_upload_over).equals(remaining.getText().toString());
        });
        // The last file name shown is the photo, the only file uploaded.
        assertEquals("IMG_0001.jpg", ((TextView) a.findViewById(R.id.uploading_fileName_info)).getText().toString());
        List<String> expected = new ArrayList<>();
        expected.add("IMG_0001.jpg");
        // The list must match exactly, so any extra file in Gallery fails the test.
        assertEquals(expected, gallery(token));
    }
}
