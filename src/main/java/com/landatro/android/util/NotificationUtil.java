/*
 * Builds and posts one notification whose tap starts the target activity. On API 26 and up it
 * first registers a low-importance channel, named after the title, which the builder needs before
 * it can post.
 */
package com.landatro.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a status bar notification that opens the target activity. The same id replaces the
 * notification shown before; an ongoing one stays until replaced, the others go when tapped.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "default";

    public static void showNotification(Context context, Class<?> target, int icon, String ticker,
            String title, String text, int id, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Every notification here shares the one channel id, and registering an id that
            // already exists adds no second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, target);
        // The context need not be an activity, and starting an activity from outside one needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
                .setWhen(System.currentTimeMillis()).setOngoing(ongoing).setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
