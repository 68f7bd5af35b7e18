/*
 * Plays tracks from the hub's music section on a renderer and checks the control screen, its
 * playlist and the section's mini bar against what the device reports. playBoth copies the seeded
 * A440 tone as a second track, ticks the first two grid items and sends them to the Kitchen
 * Speaker renderer; each test then builds the control screen from the next intent. The shows
 * helper advances the main looper one second before reading a view, so every check also lets the
 * screens' timed polls run. The second test swaps the stored device token for a bad value long
 * enough for one poll to be refused, then restores it.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;

/** Tracks selected in the hub's music section played on a renderer: its screen, its playlist, the mini bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageAirBeamControlActivityTest {

    /**
     * Advances the main looper clock one second, then compares the text view's content with text.
     */
    private static boolean shows(View v, int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text.contentEquals(((TextView) v.findViewById(id)).getText());
    }

    /** Plays the seeded track and a copy of it (B494) from the hub's music section on the Kitchen Speaker; returns the section. */
    private static View playBoth(MainActivity hub) throws Exception {
        // Path of the seeded tone inside the device folder, built from the account id the same way
        // as the other tests' paths.
        File tone = new File(HsSession.server.store.folder("device"), "rg"
                + HsSession.server.store.account("demo@example.com").id + "/sda1/Music/The Test Tones - A440.wav");
        HsSession.putMedia(Files.readAllBytes(tone.toPath()), "sda1/Music/The Test Tones - B494.wav");
        View music = HsSession.section(hub, R.string.my_home_storage_music);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) music.findViewById(R.id.headers_gridview);
        // At least two items are needed, since the first two are ticked below.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);

        music.findViewById(R.id.menu_btn).performClick();
        // Switches the grid into select mode so that clicking items ticks them instead of opening
        // them.
        Hub.popup(R.string.hs_operation_select);
        for (int i = 0; i < 2; i++) {
            HsSession.shown(grid).getView(i, null, grid).performClick();
        }
        music.findViewById(R.id.home_storage_tab_air_beam_imageview).performClick();
        HsSession.chooseRenderer("Kitchen Speaker");
        return music;
    }

    @Test
    public void musicOnRenderer() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        View music = playBoth(hub);
        HomeStorageAirBeamControlActivity screen = Robolectric.buildActivity(HomeStorageAirBeamControlActivity.class,
                Hub.next(HomeStorageAirBeamControlActivity.class)).setup().get();
        StandIn.waitFor(() -> shows(screen.getWindow().getDecorView(), R.id.media_title, "A440"));
        // renderer-2 is the renderer the device reports as playing.
        assertTrue(HsSession.dms("/renderer/state?renderer=renderer-2").startsWith("PLAYING"));
        StandIn.waitFor(() -> shows(music, R.id.hs_controller_mini_item_title, "A440")); // the mini bar

        // the renderer's playlist: the second track chosen
        screen.findViewById(R.id.dropdown).performClick();
        HomeStorageAirBeamPlaylistActivity playlist = Robolectric.buildActivity(HomeStorageAirBeamPlaylistActivity.class,
                Hub.next(HomeStorageAirBeamPlaylistActivity.class)).setup().get();
        ListView tracks = (ListView) playlist.findViewById(R.id.playlist_list);
        // Position 1 with id 1 picks the second track, B494.
        tracks.performItemClick(tracks.getAdapter().getView(1, null, tracks), 1, 1);
        StandIn.waitFor(() -> shows(screen.getWindow().getDecorView(), R.id.media_title, "B494"));
        // The play index is reported as "index|...", so "1|" means the second track.
        assertTrue(HsSession.dms("/renderer/playindex?renderer=renderer-2").startsWith("1|"));

        // While playing, this button pauses, which the device's state confirms.
        screen.findViewById(R.id.operation_play).performClick();
        StandIn.waitFor(() -> HsSession.dms("/renderer/state?renderer=renderer-2").startsWith("PAUSED"));

        music.findViewById(R.id.hs_air_beam_controller_mini_layout).performClick();
        Intent back = Hub.next(HomeStorageAirBeamControlActivity.class);
        // The mini bar reopens the control screen with the reorder flag, so an existing instance
        // is brought to the front rather than a new one stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** One poll the device refuses does not end the screen's following of the renderer to the next track. */
    @Test
    public void followsRendererAfterRefusedPoll() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        playBoth(hub);
        HomeStorageAirBeamControlActivity screen = Robolectric.buildActivity(HomeStorageAirBeamControlActivity.class,
                Hub.next(HomeStorageAirBeamControlActivity.class)).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.media_title);
        StandIn.waitFor(() -> "A440".contentEquals(title.getText()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // The real token is kept so it can be put back after the refused poll.
        String token = HsSession.deviceToken();
        // commit writes synchronously, so the very next poll already reads the bad token.
        prefs.edit().putString("device_token", "expired").commit(); // the device refuses the next poll
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The refused poll shows the null play index toast.
            return hub.getString(R.string.hs_get_play_index_null).equals(ShadowToast.getTextOfLatestToast());
        });
        prefs.edit().putString("device_token", token).commit();
        // With the real token back, the screen must catch up to the renderer's next track.
        StandIn.waitFor(() -> shows(screen.getWindow().getDecorView(), R.id.media_title, "B494"));
    }
}
