/*
 * Drives FileReadActivity under Robolectric against the StoreShare server. Each test restarts
 * StandIn, signs in, and seeds folders and files through StoreShareClient. It then opens the
 * browser with an Intent from browser() and checks the listed names with Old.shows. click() turns
 * a name into a row position and fires the list's item click, which is how the tests step into
 * folders and open files. FileActionsTest and SharesTest reuse both static helpers.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.util.StoreShareUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** The file browser lists a folder, steps into a sub-folder and back, lists photos and documents, shows
 *  thumbnails, and opens an image in the image view. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Builds the Intent that FileReadActivity reads. One Bundle holds the root folder id, sorting
     * by name and the load type, and it is put under both the table-style and gallery-style keys,
     * so either style loads the same folder.
     */
    static Intent browser(String title, int type, String root) {
        Bundle params = new Bundle();
        params.putString("RootDirId", root);
        params.putString("SortName", "name");
        params.putInt("LoadDataType", type);
        return new Intent(RuntimeEnvironment.getApplication(), FileReadActivity.class).putExtra("Title", title)
            .putExtra("LoadDataParamsTableStyle", params).putExtra("LoadDataParamsGalleryStyle", params);
    }

    /**
     * Gets the named entry's row position and performs an item click with a null view, so the
     * list's item-click listener runs as it would for a tap; the id passed equals the position.
     */
    static void click(FileReadActivity browser, String name) {
        int i = Old.position(browser, name);
        ((ListView) browser.findViewById(R.id.listView)).performItemClick(null, i, i);
    }

    @Test
    public void browsesFoldersPhotosAndDocuments() throws Exception {
        StandIn.restart();
        // Only this test creates the download service, and only this test waits for a thumbnail
        // and an image.
        Robolectric.buildService(DownloadFileService.class).create();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(client);
        JSONObject photos = client.createFolder(home, "Photos", 0);
        // beach.jpg goes into Photos and report.txt into the home folder, so the first listing
        // holds just Photos and report.txt.
        Old.upload(client, photos.getString("id"), "beach.jpg", Old.jpeg(400, 300));
        Old.upload(client, home, "report.txt", "quarterly figures");

        // Load type 0, titled "All Files", lists the home folder's direct children.
        FileReadActivity browser = Old.open(browser("All Files", 0, home));
        Old.shows(browser, "Photos", "report.txt");
        click(browser, "Photos");
        Old.shows(browser, "beach.jpg");
        // The thumbnail is named after the entry's numeric id, e.g. id 12 gives 12.jpg under the
        // .thumbnails store dir. It is polled for because it appears after the listing, not with
        // it.
        int id = Old.bean(browser, "beach.jpg").getId();
        Application app = RuntimeEnvironment.getApplication();
        File thumbnail = new File(StoreShareUtil.getStoreDir(app, ".thumbnails"), id + ".jpg");
        StandIn.waitFor(thumbnail::isFile);

        // Clicking a file, unlike a folder, starts FileDetailActivity; Old.next takes the started
        // Intent, and the image view is polled until it has a drawable.
        click(browser, "beach.jpg");
        FileDetailActivity detail = Old.open(Old.next(browser));
        StandIn.waitFor(() -> ((ImageView) detail.findViewById(R.id.file_detail_image)).getDrawable() != null);

        // Going back from inside Photos must bring the home listing back unchanged.
        browser.onBack(null);
        Old.shows(browser, "Photos", "report.txt");
        // With the same home root, load types 2 and 3 do not list by folder: beach.jpg is found
        // although it sits in Photos, and report.txt shows in the Documents view.
        Old.shows(Old.open(browser("Photos/Videos", 2, home)), "beach.jpg");
        Old.shows(Old.open(browser("Documents", 3, home)), "report.txt");
    }

    @Test
    public void selectsAgainAfterAnEmptyFolder() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(client);
        client.createFolder(home, "Empty", 0);
        Old.upload(client, home, "report.txt", "quarterly figures");

        FileReadActivity browser = Old.open(browser("All Files", 0, home));
        Old.shows(browser, "Empty", "report.txt");
        // Entering the empty folder lists nothing; after going back, the select control must be
        // enabled again.
        click(browser, "Empty");
        Old.shows(browser);
        browser.onBack(null);
        Old.shows(browser, "Empty", "report.txt");
        assertTrue(browser.findViewById(R.id.select).isEnabled());
    }
}
