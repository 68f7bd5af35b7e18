package sg.com.velnelio.mystorage.android.cloud.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** Opening an audio file plays it, lists the other tracks of its folder, and pages and pauses through the service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioPlayService> service;
    private int commands;

    /** Hands the intents the screen started to the (bound) service, as the system would. */
    private void deliverStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++commands);
        }
    }

    private File track(File dir, String name, String title) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        return f;
    }

    /** Opens the file in the player, with the play service bound to it. */
    private ActivityController<AudioPlayerActivity> open(File opened) {
        service = Robolectric.buildService(AudioPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayService.class),
                service.get().onBind(null));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(opened), app, AudioPlayerActivity.class);
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheOpenedFileAndItsFolder() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        Files.write(new File(dir, "notes.txt").toPath(), new byte[] {1});
        track(dir, "first.mp3", "First song");
        File opened = track(dir, "second.mp3", "Second song");
        ActivityController<AudioPlayerActivity> c = open(opened);
        AudioPlayerActivity a = c.get();
        final TextView title = a.findViewById(R.id.title);
        final ViewPager pager = a.findViewById(R.id.album_pager);
        StandIn.waitFor(() -> {
            deliverStarted();
            return "Second song".equals(title.getText().toString()) && pager.getAdapter().getCount() == 2;
        });
        assertEquals("03:00", ((TextView) a.findViewById(R.id.duration)).getText().toString());

        // Paging to the other track plays it.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        StandIn.waitFor(() -> {
            deliverStarted();
            return "First song".equals(title.getText().toString());
        });

        // The play button pauses.
        ImageView play = a.findViewById(R.id.operation_play);
        play.performClick();
        StandIn.waitFor(() -> {
            deliverStarted();
            return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_play;
        });
        c.destroy();
        service.destroy();
    }

    @Test
    public void progressGoesOnForTheOtherTrack() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        File opened = track(dir, "short.mp3", "Short song");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(opened.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        track(dir, "long.mp3", "Long song");
        ActivityController<AudioPlayerActivity> c = open(opened);
        AudioPlayerActivity a = c.get();
        final TextView title = a.findViewById(R.id.title);
        final ViewPager pager = a.findViewById(R.id.album_pager);
        StandIn.waitFor(() -> {
            deliverStarted();
            return "Short song".equals(title.getText().toString()) && pager.getAdapter().getCount() == 2;
        });
        pager.setCurrentItem(1 - pager.getCurrentItem());
        StandIn.waitFor(() -> {
            deliverStarted();
            return "Long song".equals(title.getText().toString());
        });

        // The current time follows the longer track past the first track's length.
        TextView current = a.findViewById(R.id.current_time);
        for (String time : new String[] {"00:10", "00:20"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            StandIn.waitFor(() -> time.equals(current.getText().toString()));
        }
        c.destroy();
        service.destroy();
    }
}
