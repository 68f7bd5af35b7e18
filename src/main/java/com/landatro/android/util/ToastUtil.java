package com.landatro.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages for the user. The show methods run on the calling (main) thread; the postShow
 * methods may be called from any thread and show the message on the main thread.
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /**
     * Toasts know only a short and a long duration: a duration of 3.5 s or more shows long.
     */
    public static void show(Context context, String text, int durationMs) {
        Toast.makeText(context, text, durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void postShow(final Context context, final String text) {
        mainHandler.post(new Runnable() {
            public void run() {
                show(context, text);
            }
        });
    }

    public static void postShow(Context context, int resId) {
        postShow(context, context.getString(resId));
    }
}
