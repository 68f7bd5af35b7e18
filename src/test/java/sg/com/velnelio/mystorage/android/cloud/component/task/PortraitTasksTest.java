package sg.com.velnelio.mystorage.android.cloud.component.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;

/** J10: the hub's profile picture: a picked picture is uploaded, then downloaded and shown (rounded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitTasksTest {

    private static int centre(ImageView v) {
        Drawable d = v.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        Activity start = CloudSession.signIn();
        File picked = new File(start.getFilesDir(), "me.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView portrait = (ImageView) hub.findViewById(R.id.main_menu_portrait);
        portrait.performClick();
        Intent pick = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        StandIn.waitFor(() -> centre(portrait) == Color.RED);
    }
}
