/*
 * Starts the server with a fresh data folder, launches LaunchActivity and runs pending main looper
 * work. It then takes whatever is on top: the latest dialog's window if it is showing, otherwise
 * the activity's. The visible texts of that view tree are printed depth first, and the tree is
 * drawn into a bitmap saved as a PNG under target, a folder that must exist for the write to
 * succeed.
 */
package sg.com.velnelio.mystorage.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import sg.com.velnelio.mystorage.android.cloud.main.LaunchActivity;

/**
 * The program's start (README): the stand-in server, then the app from its launcher activity under Robolectric.
 * Prints the first screen's texts and saves its picture to target/screen.png. Run by name only (not a *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandIn.restart().base);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        System.out.println("first screen: " + activity.getClass().getName()
                + (dialog != null && dialog.isShowing() ? " with its dialog" : ""));
        print(root);
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
        // height, which a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    private static void print(View v) {
        // An invisible or gone view returns before its children are visited, so nothing under it
        // is printed; empty texts are skipped as well.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
