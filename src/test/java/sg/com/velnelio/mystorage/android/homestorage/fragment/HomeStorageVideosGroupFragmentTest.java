/*
 * Puts two small video files on the device and opens the hub's video section, grouped under the
 * first letter of each title. It then checks the headers, the order and the player intent. Further
 * tests check a delete answered after the fragment has been removed, and that a second pull during
 * a reload keeps the count.
 */
package sg.com.velnelio.mystorage.android.homestorage.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageMediaPlayerActivity;

/** The hub's videos by title, a video opened in the player. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageVideosGroupFragmentTest {

    /** The hub's video section, loaded, with two videos put on the device. */
    private static HomeStorageVideosGroupFragment videos(MainActivity hub) throws Exception {
        // Both files get the same bytes; only their names matter for grouping and order.
        HsSession.putMedia("video".getBytes(StandardCharsets.UTF_8), "sda1/Sunset.mp4", "sda1/Harbour.mp4");
        HomeStorageVideosGroupFragment videos = Hub.open(hub, R.string.my_home_storage_video, HomeStorageVideosGroupFragment.class);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) videos.getView().findViewById(R.id.headers_gridview);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        return videos;
    }

    @Test
    public void videosByTitle() throws Exception {
        View videos = videos(HsSession.hub("demo@example.com")).getView();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) videos.findViewById(R.id.headers_gridview);
        StickyGridHeadersBaseAdapter list = HsSession.shown(grid);
        // Headers are title initials with counts, H for Harbour before S for Sunset, so Sunset is
        // item 1.
        assertEquals("H (1)", ((TextView) list.getHeaderView(0, null, grid).findViewById(R.id.header_view)).getText().toString());
        assertEquals("S (1)", ((TextView) list.getHeaderView(1, null, grid).findViewById(R.id.header_view)).getText().toString());
        View row = list.getView(1, null, grid);
        assertEquals("Sunset.mp4", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        row.performClick();
        Intent play = Hub.next(HomeStorageMediaPlayerActivity.class);
        assertEquals("video/*", play.getType());
        // The title extra drops the extension: Sunset.mp4 becomes Sunset.
        assertEquals("Sunset", play.getStringExtra("title"));
    }

    @Test
    public void deleteAnsweredAfterTheSectionIsGone() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageVideosGroupFragment section = videos(hub);
        View videos = section.getView();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) videos.findViewById(R.id.headers_gridview);
        videos.findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.hs_operation_select);
        // Position 1 is Sunset; marking it leaves Harbour as the only video.
        HsSession.shown(grid).getView(1, null, grid).performClick();
        videos.findViewById(R.id.home_storage_tab_discard_imageview).performClick();

        // confirmed, then the section is gone before the device answers
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // commitNow removes the fragment synchronously, before the device answers the delete.
        hub.getSupportFragmentManager().beginTransaction().remove(section).commitNow();
        StandIn.waitFor(() -> ShadowToast.showedToast(hub.getString(R.string.hs_delete_files_successfully)));
        // The grid belongs to the removed fragment's view, yet it must still reload to the single
        // remaining video.
        StandIn.waitFor(() -> HsSession.shown(grid) != null && HsSession.shown(grid).getCount() == 1);
        assertEquals("Harbour.mp4", ((TextView) HsSession.shown(grid).getView(0, null, grid).findViewById(R.id.item_title)).getText().toString());
    }

    /** A second pull while the first reload is still running shows each video once. */
    @Test
    public void pullingAgainDuringReloadShowsEachVideoOnce() throws Exception {
        HomeStorageVideosGroupFragment section = videos(HsSession.hub("demo@example.com"));
        int shown = HsSession.shown((StickyGridHeadersGridView) section.getView().findViewById(R.id.headers_gridview)).getCount();
        // The count shown after the first load is the expected result; a larger count would mean
        // videos were added twice.
        assertEquals(shown, HsSession.pullTwice(section, section.getView(), shown));
    }
}
