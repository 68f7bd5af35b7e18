/*
 * Drives the hub's portrait image from pick to display. A signed-in session writes a 30 by 20 PNG
 * into the app's files directory. Clicking the hub's portrait must start an ACTION_GET_CONTENT
 * pick, which the test answers with that file's URI. The shown helper reads the ImageView's bitmap
 * size, so the last check can wait for the cropped picture to appear.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;

/** The hub's profile picture: a picked picture is uploaded, then downloaded and shown (rounded). */
@RunWith(RobolectricTestRunner.class)
public class PortraitTasksTest {

    /** The size of the shown picture, "w x h". */
    private static String shown(ImageView v) {
        Drawable d = v.getDrawable();
        // A missing drawable or one that is not a BitmapDrawable gives the empty string, so the
        // wait below stays false until a real bitmap is set.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? "" : b.getWidth() + " x " + b.getHeight();
    }

    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        Activity start = CloudSession.signIn();
        File picked = new File(start.getFilesDir(), "me.png");
        // Width and height differ on purpose, so a square result proves the crop happened rather
        // than the source showing through unchanged.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picked);

        MainActivity hub = Hub.start();
        final ImageView portrait = (ImageView) hub.findViewById(R.id.main_menu_portrait);
        portrait.performClick();
        Intent pick = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // RESULT_OK with a file URI plays the user's choice; upload, download and display all
        // follow from this one result.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // shown rounded: cut to a square of the shorter side
        StandIn.waitFor(() -> "20 x 20".equals(shown(portrait)));
    }
}
