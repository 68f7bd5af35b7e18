/*
 * Handles messages for the MQTT client that MQTTService sets up. Each payload is read as JSON
 * through HomeStorageJsonReaders, shown as a system notification that opens MainActivity, and its
 * text is broadcast within the app. How the notification is built depends on the API level. A lost
 * connection is only logged; reconnecting is left to the service's publish loop.
 */
package sg.com.velnelio.mystorage.android.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;

public class PushCallback implements MqttCallback {
	private static String TAG = PushCallback.class.getSimpleName();


	/**
	 * MQTTService passes itself; it supplies system services, resources and the broadcast.
	 */
	private ContextWrapper context;

	public PushCallback(ContextWrapper context) {
		this.context = context;
	}

	@Override
	public void connectionLost(Throwable cause) {
		Log.e(TAG, "Connection Lost...");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context; the other two
		// flags reuse an existing MainActivity instead of stacking a new one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// Decoded with the platform default charset.
		String msgContent = new String(message.getPayload());
		Log.i(TAG, "==== Notification ====");
		Log.i(TAG, "Notification Content: " + msgContent);
		HomeStorageJsonReaders mHomeStorageJsonReaders = new HomeStorageJsonReaders(msgContent);
		String temp = mHomeStorageJsonReaders.getMessage();
		Log.i(TAG, "Notification Message: " + temp);
		Notification noti = null;

		// Below Honeycomb no notification is built, but the broadcast at the end still goes out.
		if (!Utils.hasHoneycomb()) {
			L.e(TAG + " API LEVER < 11 ");
		} else if (Utils.hasHoneycomb() && !Utils.hasJellyBean()) {
			// Notification.Builder.build() exists only from Jelly Bean on, so this range uses
			// getNotification(); this branch also marks the notice ongoing.
			noti = new Notification.Builder(context).setAutoCancel(true).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(temp).setSmallIcon(R.drawable.icon).setContentIntent(intent)
					.setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
		} else if (Utils.hasJellyBean()) {
			noti = new Notification.Builder(context).setAutoCancel(true).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(temp).setSmallIcon(R.drawable.icon).setContentIntent(intent)
					.setWhen(System.currentTimeMillis()).build();
		}

		Log.d(TAG, " show notification ");
		if(null != noti) {
			// Id 0 makes each new message replace the previous notification, so number goes from 0
			// to 1 on each fresh one.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.number += 1;
			mNotificationManager.notify(0, noti);
		}

		// Broadcast the notification information
		Intent boardcastIntent = new Intent("cn.com.broadcast.send.notification.info");
		boardcastIntent.putExtra("notification_content", temp);
		// Limiting the broadcast to this package keeps other apps from receiving the message text.
		boardcastIntent.setPackage(context.getPackageName());
		context.sendBroadcast(boardcastIntent);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {    
	}
}
