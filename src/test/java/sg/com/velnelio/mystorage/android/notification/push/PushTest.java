/*
 * Starts the MQTT service with owner id 7, then publishes a retained JSON message on the topic
 * built from that id and the service's clientId. The message must surface as one notification that
 * opens MainActivity, and as a broadcast carrying the same text. The retained message is cleared
 * and the publisher disconnected before the service is destroyed.
 */
package sg.com.velnelio.mystorage.android.notification.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** A message published on the broker to the account's topic becomes a notification and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageBecomesNotificationAndBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand delivers the intent carrying owner_id 7, from which the service's topic is
        // formed.
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class,
                new Intent(app, MQTTService.class).putExtra("owner_id", 7L)).create().startCommand(0, 1);

        // A separate client with in-memory persistence publishes to the same broker URL the app
        // uses.
        MqttClient publisher = new MqttClient(APIConstants.MQTT_BROKER_URL, "push-test", new MemoryPersistence());
        publisher.connect();
        // retained: the service subscribes on its own thread, and the broker hands it the message then
        publisher.publish("7." + MQTTService.clientId, "{\"message\":\"Backup finished\"}".getBytes(), 0, true);

        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification must be posted, its text taken from the message field of the
        // JSON.
        StandIn.waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Backup finished", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent must target MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // the broadcast follows the notification on the MQTT client's thread
        final Intent[] broadcast = new Intent[1];
        // Scans every recorded broadcast for the notification-info action and keeps the last
        // match.
        StandIn.waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("cn.com.broadcast.send.notification.info".equals(i.getAction())) {
                    broadcast[0] = i;
                }
            }
            return broadcast[0] != null;
        });
        assertEquals("Backup finished", broadcast[0].getStringExtra("notification_content"));
        // Without clearing, the broker would keep the message and hand it to later subscribers on
        // this topic.
        publisher.publish("7." + MQTTService.clientId, new byte[0], 0, true); // clears the retained message
        publisher.disconnect();
        service.destroy();
    }
}
