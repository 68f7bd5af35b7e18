/*
 * Drives MediaPlayerActivity under Robolectric with two tests. The first builds a two-entry
 * playlist, points the intent's data at the second file with index 1, and checks the title, the
 * VideoView's URI and that playback was started. The second checks both failure paths: an intent
 * with no data, and an error from the player. Each failure path must finish the activity and show
 * the not_support_video_type toast. Only temp paths are built for the playlist; the clip files
 * themselves are never written.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import sg.com.velnelio.mystorage.android.R;

/** The video player starts on a file, titled from its playlist, and gives up on what it can't play. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    /**
     * Robolectric's application, used to build the intents and to look up the expected toast text.
     */
    private Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one playlist entry from a display name and the file's absolute path as its url. For
     * example, "Second clip" with the path of second.mp4.
     */
    private static MediaPlayerActivity.MediaData data(String name, File file) {
        MediaPlayerActivity.MediaData d = new MediaPlayerActivity.MediaData();
        d.name = name;
        d.url = file.getAbsolutePath();
        return d;
    }

    @Test
    public void playsTheFileOfItsPlaylist() throws Exception {
        File dir = Files.createTempDirectory("video").toFile();
        File first = new File(dir, "first.mp4");
        File second = new File(dir, "second.mp4");
        ArrayList<MediaPlayerActivity.MediaData> list = new ArrayList<>();
        list.add(data("First clip", first));
        list.add(data("Second clip", second));
        Intent intent = new Intent(app, MediaPlayerActivity.class);
        intent.setDataAndType(Uri.fromFile(second), "video/mp4");
        intent.putParcelableArrayListExtra(MediaPlayerActivity.HLS_PATH_LIST, list);
        // Index 1 selects the second entry, the one matching the intent's data, so the title must
        // come from that entry's name, "Second clip".
        intent.putExtra(MediaPlayerActivity.HLS_CURRENT_INDEX, 1);

        // setup() runs create, start and resume, so the video should already be started by the
        // time the assertions run.
        MediaPlayerActivity a = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        assertEquals("Second clip", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.surface_view));
        assertEquals(Uri.fromFile(second).toString(), video.getVideoURIString());
        // START means start() was called on the VideoView, not merely that a URI was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void closesOnWhatItCannotPlay() {
        // No address at all: it finishes in onCreate (so the system starts it no further).
        MediaPlayerActivity a = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent(app, MediaPlayerActivity.class)).create().get();
        // Only create() is run above, so finishing has to happen inside onCreate itself.
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.not_support_video_type), ShadowToast.getTextOfLatestToast());

        // The player reports an error on the address.
        ShadowToast.reset();
        Intent intent = new Intent(app, MediaPlayerActivity.class);
        intent.setDataAndType(Uri.parse("file:///nowhere/clip.mp4"), "video/mp4");
        a = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // Fires the registered error listener directly with what 1, extra 0 and no MediaPlayer, so
        // the listener is expected to cope with a null player.
        shadowOf((VideoView) a.findViewById(R.id.surface_view)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.not_support_video_type), ShadowToast.getTextOfLatestToast());
    }
}
