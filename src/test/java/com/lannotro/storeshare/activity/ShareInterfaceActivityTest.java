package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** J44, its start: the app runs with the older generation's application class, which starts its transfer services,
 *  and an image shared by another app (a media content URI) reaches ShareInterfaceActivity, which asks to sign in
 *  first and hands the image's file on. */
@RunWith(RobolectricTestRunner.class)
public class ShareInterfaceActivityTest {

    @Test
    public void sharedImageIsHandedOnToSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StoreShareApplication);
        assertEquals(DownloadFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UploadFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        final File image = File.createTempFile("photo", ".jpg");
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
                cursor.addRow(new Object[] {1, image.getPath()});
                return cursor;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));

        ShareInterfaceActivity activity = Robolectric.buildActivity(ShareInterfaceActivity.class, send).setup().get();

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isOutShare", false));
        assertEquals(image.getPath(), signIn.getStringExtra("_dataPath"));
    }
}
