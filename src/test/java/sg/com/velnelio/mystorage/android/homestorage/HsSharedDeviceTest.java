/*
 * Checks what an account sees when another account has granted it access to its home storage
 * device. A fresh server is started, the owner grants access and a document is written into the
 * owner's Documents folder, all before the second account signs in. The test then checks that the
 * first-visit prompt shows only once, browses the shared device's documents grid, folders and a
 * file preview, and counts its photos. Finally the owner cancels access, and a refresh of the
 * documents section must end in a no-access toast. Fragments of the shared device are looked up by
 * a tag made of the class name, ":" and the device id built from the owner's account id.
 */
package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsPreviewActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStoragePromptPageActivity;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageImagesGroupFragment;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;

/** The first-visit prompt; another user's device shared with this one, from the hub's menu (and once no longer shared). */
@RunWith(RobolectricTestRunner.class)
public class HsSharedDeviceTest {

    @Test
    public void firstVisitThenSharedDevice() throws Exception {
        // The new server is stored in HsSession.server, whose store later gives the paths the
        // assertions read.
        HsSession.server = StandIn.restart();
        // The user name is URL-encoded, with %40 in place of the at sign.
        HsSession.as("demo@example.com", "PUT", "/2/rg/access/grant?user_name=family%40example.com");
        // The same id string is used in store paths, in the menu section and in fragment tags.
        String rg = "rg" + HsSession.server.store.account("demo@example.com").id;
        File demoDocuments = new File(HsSession.server.store.dir, "device/" + rg + "/sda1/Documents");
        // Files.write fails if the parent folder is missing, and no folder is created here, so the
        // seeded store must already hold this Documents folder.
        Files.write(new File(demoDocuments, "Plan.odt").toPath(), "a plan".getBytes(StandardCharsets.UTF_8));
        MainActivity hub = HsSession.signIn("family@example.com");

        // the first home storage section shown opens the prompt, once
        HsSession.section(hub, R.string.my_home_storage_document);
        HomeStoragePromptPageActivity prompt = Robolectric.buildActivity(HomeStoragePromptPageActivity.class,
                Hub.next(HomeStoragePromptPageActivity.class)).setup().get();
        assertEquals(prompt.getString(R.string.hs_prompt_page_title), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // The back button finishes the prompt screen.
        prompt.findViewById(R.id.back_btn).performClick();
        assertTrue(prompt.isFinishing());
        // A second hub screen opens the same section. The loop then takes every started activity
        // until none is left and checks that none of them is the prompt.
        HsSession.section(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.my_home_storage_document);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(!HomeStoragePromptPageActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        // the owner's device in the hub's menu; its documents, its folders and a file of it
        Hub.menu(hub, "Documents of demo@example.com");
        View shared = HsSession.section(hub, rg);
        StickyGridHeadersGridView grid = HsSession.documents(shared);
        // Documents are grouped under a header of file type and count, one ODT file here.
        assertEquals("ODT(1)", ((TextView) HsSession.shown(grid).getHeaderView(0, null, grid).findViewById(R.id.header_view)).getText().toString());
        HomeStorageFilesListActivity files = HsSession.partition(shared, 0);
        ListView list = (ListView) files.findViewById(R.id.file_list);
        // Opening Documents lists two entries once loaded.
        shadowOf(list).performItemClick(HsSession.position(list, "Documents"));
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(HsSession.position(list, "Plan.odt"));
        HomeStorageDocumentsPreviewActivity preview = Robolectric.buildActivity(HomeStorageDocumentsPreviewActivity.class,
                Hub.next(HomeStorageDocumentsPreviewActivity.class)).setup().get();
        preview.findViewById(R.id.home_storage_tab_preview_imageview).performClick();
        StandIn.waitFor(() -> preview.getString(R.string.not_support_file_type).equals(ShadowToast.getTextOfLatestToast()));
        File cached = new File(Utils.getCachePath(preview), "hsPreview/Plan.odt"); // fetched from the owner's file server
        assertEquals("a plan", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        Hub.menu(hub, "Photos of demo@example.com"); // its media sections too: its two photos
        StickyGridHeadersGridView photos = (StickyGridHeadersGridView) hub.getSupportFragmentManager().findFragmentByTag(
                HomeStorageImagesGroupFragment.class.getName() + ":" + rg).getView().findViewById(R.id.headers_gridview);
        // The grid's adapter can be missing until the section has loaded, hence the null check
        // before the count.
        StandIn.waitFor(() -> HsSession.shown(photos) != null && HsSession.shown(photos).getCount() == 2);

        // no access once the owner stops sharing
        HsSession.as("demo@example.com", "PUT", "/2/rg/access/cancel?user_name=family%40example.com");
        HomeStorageDocumentsRootFragment section = (HomeStorageDocumentsRootFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(HomeStorageDocumentsRootFragment.class.getName() + ":" + rg);
        // Calls the refresh handler directly with the section's pull view, as a pull gesture
        // would.
        section.onHeaderRefresh((HomeStoragePullToRefreshView) shared.findViewById(R.id.documents_home_storage_pull_refresh_view));
        StandIn.waitFor(() -> "no access to this device".equals(ShadowToast.getTextOfLatestToast()));
    }
}
