/*
 * Drives the hub's photo section through Robolectric to send two selected photos to a renderer. It
 * then builds the control screen from the intent the hub started next. The screen is checked
 * against the renderer's state and playlist, read back through HsSession.dms. The helpers showOn
 * and screen keep one order: open the menu, pick select mode, click both photo rows, tap the beam
 * button and choose a renderer. Only after that does Hub.next hold the control screen's intent.
 * Time moves by idling the main looper one second per check, so the screen's polls of the renderer
 * run without long real waits.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;

/** Photos selected in the hub's photo section shown on a renderer, followed and controlled on its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageAirBeamControlImageActivityTest {

    /** Selects both photos of the section and sends them to the renderer of this title. */
    private static void showOn(View photos, String renderer) throws Exception {
        // Select mode is picked from the menu popup first; without it a row click opens the
        // slideshow instead of marking the photo, as the photo section's own test shows.
        photos.findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.hs_operation_select);
        // Rows 0 and 1 are the section's two photos, listed as Garden then Beach.
        for (int i = 0; i < 2; i++) {
            HsSession.photos(photos).getView(i, null, null).performClick();
        }
        // With photos marked, the beam button leads to a choice of renderer by its shown title.
        photos.findViewById(R.id.home_storage_tab_air_beam_imageview).performClick();
        HsSession.chooseRenderer(renderer);
    }

    /** Sends both photos to the Living Room TV and opens its screen. */
    private static HomeStorageAirBeamControlImageActivity screen(MainActivity hub) throws Exception {
        // Living Room TV is the renderer that accepts photos; photosOnRenderer shows the Kitchen
        // Speaker refusing them.
        showOn(HsSession.photoSection(hub), "Living Room TV");
        // Hub.next yields the intent the hub started for the control screen, so the screen gets
        // the same extras the app passed; setup runs it through create, start and resume.
        return Robolectric.buildActivity(HomeStorageAirBeamControlImageActivity.class,
                Hub.next(HomeStorageAirBeamControlImageActivity.class)).setup().get();
    }

    /** Runs the screen's clock until it has followed the renderer to the second photo. */
    private static void followsToBeach(HomeStorageAirBeamControlImageActivity screen) throws InterruptedException {
        TextView title = (TextView) screen.findViewById(R.id.media_title);
        // Each check advances the main looper one second, so delayed work posted by the screen can
        // run, then tests whether the title has reached Beach, the second photo.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Beach".contentEquals(title.getText());
        });
    }

    @Test
    public void photosOnRenderer() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        View photos = HsSession.photoSection(hub);

        // The speaker plays no photos, so the app shows the not-supported toast and no control
        // screen is opened; the same section is then reused for the TV.
        showOn(photos, "Kitchen Speaker"); // plays no photos
        StandIn.waitFor(() -> hub.getString(R.string.hs_file_not_support_play_all).equals(ShadowToast.getTextOfLatestToast()));

        showOn(photos, "Living Room TV");
        HomeStorageAirBeamControlImageActivity screen = Robolectric.buildActivity(HomeStorageAirBeamControlImageActivity.class,
                Hub.next(HomeStorageAirBeamControlImageActivity.class)).setup().get();
        // The JSON playlist must list Garden before Beach, the order in which the photos sit in
        // the section.
        String playlist = HsSession.dms("/renderer/playlist/renderer-1?fmt=json");
        assertTrue(playlist, playlist.indexOf("\"Garden\"") < playlist.indexOf("\"Beach\""));
        // The renderer's state text must start with PLAYING once the screen has started the show.
        assertTrue(HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("PLAYING"));

        // the screen follows the renderer to its next photo
        TextView title = (TextView) screen.findViewById(R.id.media_title);
        // Same loop as followsToBeach: the title only changes when the screen reads the renderer's
        // new position on a poll.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Beach".contentEquals(title.getText());
        });

        // The play image toggles: while playing it shows audio_pause; a click pauses the renderer
        // and switches it to audio_play, and a second click resumes. The resource id is read
        // through the shadow, because ImageView exposes none.
        ImageView play = (ImageView) screen.findViewById(R.id.operation_play_image);
        play.performClick();
        StandIn.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_play);
        assertTrue(HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("PAUSED"));
        play.performClick();
        StandIn.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_pause);
        assertTrue(HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("PLAYING"));
        // Stop is confirmed only through the renderer's state, queried until it reads STOPPED.
        screen.findViewById(R.id.operation_stop_image).performClick();
        StandIn.waitFor(() -> HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("STOPPED"));
    }

    /** Play after a stop runs the screen's clock again, so it follows the renderer to its next photo. */
    @Test
    public void playAfterStopFollowsRendererAgain() throws Exception {
        HomeStorageAirBeamControlImageActivity screen = screen(HsSession.hub("demo@example.com"));
        ImageView play = (ImageView) screen.findViewById(R.id.operation_play_image);
        // Stop first; the play image then shows audio_play, and the renderer is no longer playing.
        screen.findViewById(R.id.operation_stop_image).performClick();
        StandIn.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_play);
        // Play must both resume the renderer and restart the screen's clock, or followsToBeach
        // would never see the title move.
        play.performClick();
        StandIn.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_pause);
        assertTrue(HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("PLAYING"));
        followsToBeach(screen);
    }

    /** One poll the device refuses does not end the screen's following of the renderer. */
    @Test
    public void followsRendererAfterRefusedPoll() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageAirBeamControlImageActivity screen = screen(hub);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String token = HsSession.deviceToken();
        // commit writes synchronously, so the very next poll already sends the invalid token.
        prefs.edit().putString("device_token", "expired").commit(); // the device refuses the next poll
        // The refused poll surfaces as the play-index-null toast; the looper is idled a second at
        // a time until it appears.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return hub.getString(R.string.hs_get_play_index_null).equals(ShadowToast.getTextOfLatestToast());
        });
        // Restoring the saved token must let polling carry on, which shows that one refusal did
        // not stop the clock.
        prefs.edit().putString("device_token", token).commit();
        followsToBeach(screen);
    }

    /** Leaving the screen ends its following of the renderer. */
    @Test
    public void leavingEndsFollowingRenderer() throws Exception {
        showOn(HsSession.photoSection(HsSession.hub("demo@example.com")), "Living Room TV");
        // The controller is kept so the lifecycle can be driven past destroy after the back click.
        ActivityController<HomeStorageAirBeamControlImageActivity> c = Robolectric.buildActivity(
                HomeStorageAirBeamControlImageActivity.class, Hub.next(HomeStorageAirBeamControlImageActivity.class)).setup();
        TextView title = (TextView) c.get().findViewById(R.id.media_title);
        // The title before leaving is the reference the destroyed screen must keep.
        String shown = title.getText().toString();
        c.get().findViewById(R.id.back_btn).performClick();
        c.pause().stop().destroy();
        // The deadline is five seconds of wall time ahead; the looper is idled a second per check
        // until it passes, so any poll still scheduled would have run and changed the title.
        long renderersNextPhoto = System.currentTimeMillis() + 5000;
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return System.currentTimeMillis() > renderersNextPhoto;
        });
        // An unchanged title means no poll updated the screen after it was destroyed.
        assertEquals(shown, title.getText().toString());
    }
}
