package com.lannotro.storeshare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannotro.storeshare.api.StoreShareClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.com.velnelio.mystorage.android.StandIn;

/** Test helper for the older generation: a signed-in account, the next screen a screen opens, the last toast. */
public final class Old {

    private Old() {
    }

    /** Signs in through the app's own client and keeps the token where the app keeps it; returns the client. */
    public static StoreShareClient signIn(String user, String password) throws Exception {
        StoreShareClient client = new StoreShareClient();
        client.login(user, password);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
            .putString("accessToken", client.getToken()).commit();
        return client;
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names and runs it up to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    /** Waits until the last toast is the string's. */
    public static void toast(final int resId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
