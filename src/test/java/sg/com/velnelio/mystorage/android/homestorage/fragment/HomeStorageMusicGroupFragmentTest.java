/*
 * Opens the hub's music section, grouped by artist, and follows a track into the media player. The
 * player's video view gets a signed URL, which the test fetches directly and compares with the
 * stored file. It also checks that returning to the player yields a different URL, and that a
 * playback error offers the track as a file through the documents preview. Further tests check
 * that a delete answered after the section is removed leaves no artist, and that a second pull
 * during a reload keeps the count. The music helper waits until the grid's adapter holds items
 * before any test reads it.
 */
package sg.com.velnelio.mystorage.android.homestorage.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsPreviewActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageMediaPlayerActivity;

/** The hub's music by artist; a track played on the phone through its signed play URL, or offered as a file. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageMusicGroupFragmentTest {

    /** The hub's music section, loaded. */
    private static HomeStorageMusicGroupFragment music(MainActivity hub) throws Exception {
        // Hub.open shows the music section and returns its fragment; the grid's adapter appears
        // only after the device's list arrives.
        HomeStorageMusicGroupFragment music = Hub.open(hub, R.string.my_home_storage_music, HomeStorageMusicGroupFragment.class);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) music.getView().findViewById(R.id.headers_gridview);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return music;
    }

    @Test
    public void musicByArtistPlayed() throws Exception {
        View music = music(HsSession.hub("demo@example.com")).getView();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) music.findViewById(R.id.headers_gridview);
        // HsSession.shown gives the grid's headers adapter, which yields header and item views by
        // position.
        StickyGridHeadersBaseAdapter tracks = HsSession.shown(grid);
        // The header shows the artist with its track count in parentheses.
        assertEquals("The Test Tones (1)", ((TextView) tracks.getHeaderView(0, null, grid).findViewById(R.id.header_view)).getText().toString());
        View row = tracks.getView(0, null, grid);
        assertEquals("A440.wav", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        row.performClick();
        Intent play = Hub.next(HomeStorageMediaPlayerActivity.class);
        assertEquals("audio/*", play.getType());
        // Built from the started intent, so the player sees the same data URI and type.
        ActivityController<HomeStorageMediaPlayerActivity> c = Robolectric.buildActivity(HomeStorageMediaPlayerActivity.class, play).setup();
        VideoView video = (VideoView) c.get().findViewById(R.id.surface_view);
        // The player sets its URI only after obtaining a signed URL, hence the wait.
        StandIn.waitFor(() -> shadowOf(video).getVideoURIString() != null);
        String signed = shadowOf(video).getVideoURIString();
        // A bare URL stream with no app headers must return exactly the stored file's bytes.
        try (InputStream in = new URL(signed).openStream()) { // the player needs no device token
            assertArrayEquals(Files.readAllBytes(new File(HsSession.server.store.folder("device"), "rg"
                    + HsSession.server.store.account("demo@example.com").id + "/sda1/Music/The Test Tones - A440.wav").toPath()), in.readAllBytes());
        }

        // back on the screen later: a fresh play token
        c.pause().stop().restart().start().resume();
        StandIn.waitFor(() -> !signed.equals(shadowOf(video).getVideoURIString()));
        assertNotEquals(signed, shadowOf(video).getVideoURIString());

        // a track the phone cannot play is offered as a file
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Intent file = Hub.next(HomeStorageDocumentsPreviewActivity.class);
        assertEquals("A440.wav", file.getStringExtra("file_name"));
        // The preview gets the track's original intent data as file_path, not the signed URL.
        assertEquals(play.getData().toString(), file.getStringExtra("file_path"));
    }

    @Test
    public void deleteAnsweredAfterTheSectionIsGone() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageMusicGroupFragment section = music(hub);
        View music = section.getView();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) music.findViewById(R.id.headers_gridview);
        music.findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.hs_operation_select);
        // Marks the first track, the only one of its artist.
        HsSession.shown(grid).getView(0, null, grid).performClick();
        music.findViewById(R.id.home_storage_tab_discard_imageview).performClick();

        // confirmed, then the section is gone before the device answers; the reload then finds no artist
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // commitNow removes the fragment synchronously, before the device's delete answer comes
        // back.
        hub.getSupportFragmentManager().beginTransaction().remove(section).commitNow();
        StandIn.waitFor(() -> ShadowToast.showedToast(hub.getString(R.string.hs_delete_files_successfully)));
        // With its only track gone, the artist list reloads empty and shows the artist-null toast,
        // and the file must be gone from the server store.
        StandIn.waitFor(() -> ShadowToast.showedToast(hub.getString(R.string.hs_artist_null)));
        assertFalse(new File(HsSession.server.store.folder("device"), "rg"
                + HsSession.server.store.account("demo@example.com").id + "/sda1/Music/The Test Tones - A440.wav").exists());
    }

    /** A second pull while the first reload is still running shows each track once. */
    @Test
    public void pullingAgainDuringReloadShowsEachTrackOnce() throws Exception {
        HomeStorageMusicGroupFragment section = music(HsSession.hub("demo@example.com"));
        int shown = HsSession.shown((StickyGridHeadersGridView) section.getView().findViewById(R.id.headers_gridview)).getCount();
        // The count shown after the first load is the expected result; a larger count would mean
        // tracks were added twice.
        assertEquals(shown, HsSession.pullTwice(section, section.getView(), shown));
    }
}
