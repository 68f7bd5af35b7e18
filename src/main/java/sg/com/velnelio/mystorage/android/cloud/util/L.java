package sg.com.velnelio.mystorage.android.cloud.util;

import android.util.Log;

/**
 * Log shorthand of the cloud part: every line goes out under one tag.
 */
public class L {
    private static final String TAG = "MyStorage";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
