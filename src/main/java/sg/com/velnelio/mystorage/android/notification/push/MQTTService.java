/*
 * Keeps an MQTT connection open from an Android service: each start command posts a connect onto a
 * dedicated background HandlerThread, which replaces any earlier client, subscribes to a per-owner
 * topic and hands incoming messages to PushCallback. After a connect, the same handler runs
 * mRunnable every MQTT_PUBLISH_TIME to publish a random number to "keepalive". When a publish
 * throws, the loop reconnects using the intent from the latest start command. mqttClient and TOPIC
 * are used only by tasks on that handler thread, which run one after another, and onDestroy queues
 * its shutdown behind them.
 */
package sg.com.velnelio.mystorage.android.notification.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class MQTTService extends Service {
	private static String TAG = MQTTService.class.getSimpleName();

	private MqttClient mqttClient;
	private Handler mMainHandler;

	private Intent mFromIntent;

	// mqtt broker URL
	public static final String BROKER_URL = APIConstants.MQTT_BROKER_URL;
	/**
	 * Read once when the class loads; it is both the MQTT client id and the last part of the
	 * topic.
	 */
	public static String clientId = HomeStorageUtils.getClientId();
	public String TOPIC;

	static {
		Log.i(TAG, clientId);
	}

	// Runnable to Publish Message
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (null != mqttClient) {
					Log.i(TAG, "==== MQTT Publish Runnable ====");
					MqttTopic topic = mqttClient.getTopic("keepalive");

					// Both bounds are inclusive, so the payload is one of 25 values from -20 to 4.
					int randomNumber = createRandomNumberBetween(-20, 4);

					MqttMessage message = new MqttMessage(String.valueOf(randomNumber).getBytes());
					message.setQos(0);
					topic.publish(message);

					Log.i(TAG, "Published data. Topic: " + topic.getName() + "  Message: " + randomNumber);
				} else {
					Log.e(TAG, "==== Error ====");
					Log.e(TAG, "mqttClient is null, please check...");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reconnects with the intent saved by the latest onStartCommand, so the new
				// subscription keeps the same owner id.
				mqqttConnect(mFromIntent);
			} finally {

				// Reset Handler to run again.
				mMainHandler.removeCallbacks(mRunnable);
				// Runs after success, failure or a null client alike, so the loop always
				// reschedules itself; removing first leaves at most one pending copy.
				mMainHandler.postDelayed(mRunnable, APIConstants.MQTT_PUBLISH_TIME);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "=========== onStartCommand =======");
		// May be null when the system restarts the service, and then the topic falls back to
		// clientId alone.
		mFromIntent = intent;
		// The connect blocks until the broker answers, so it runs on the service's own thread.
		if (null == mMainHandler) {
			HandlerThread thread = new HandlerThread(TAG);
			thread.start();
			mMainHandler = new Handler(thread.getLooper());
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mqqttConnect(intent);
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}

	private void mqqttConnect(Intent intent) {
		MqttConnectOptions connOpts;
		try {
			Log.i(TAG, ">>>>>mqtt connect " + "BROKER_URL " + BROKER_URL);
			// Drops the previous client so a restart or reconnect does not leave an old connection
			// running under the same client id.
			closeClient();
			mqttClient = new MqttClient(BROKER_URL, clientId, new MemoryPersistence());
			connOpts = new MqttConnectOptions();
			connOpts.setKeepAliveInterval(APIConstants.MQTT_KEEPALIVED_TIME);
			mqttClient.connect(connOpts);
			mqttClient.setCallback(new PushCallback(this));
			if (null != intent) {
				// For example, owner_id 42 and clientId "abc" give the topic "42.abc"; a missing
				// extra gives "0.abc".
				TOPIC = String.valueOf(intent.getLongExtra("owner_id", 0)) + "." + clientId;
				Log.i(TAG, "TOPIC: " + TOPIC);
			} else {
				TOPIC = String.valueOf(clientId);
			}
			mqttClient.subscribe(TOPIC);
			mMainHandler.removeCallbacks(mRunnable);
			mMainHandler.postDelayed(mRunnable, APIConstants.MQTT_PUBLISH_TIME);
		} catch (MqttException e) {
			Log.e(TAG, "==== MqttException ====");
			Log.e(TAG, "Something went wrong!");
			e.printStackTrace();
			// The loop is still scheduled after a failed connect; if its publish then throws, it
			// calls mqqttConnect again.
			mMainHandler.removeCallbacks(mRunnable);
			mMainHandler.postDelayed(mRunnable, APIConstants.MQTT_PUBLISH_TIME);
		}
	}

	private void closeClient() {
		if (null == mqttClient) {
			return;
		}
		try {
			if (mqttClient.isConnected()) {
				mqttClient.disconnect(0);
			}
			mqttClient.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static int createRandomNumberBetween(int min, int max) {
		Random rand = new Random();
		// With min -20 and max 4, nextInt(25) yields 0 to 24, and adding -20 shifts that to -20 to
		// 4.
		return (int) rand.nextInt((max - min) + 1) + min;
	}

	@Override
	public void onDestroy() {
		if (null == mMainHandler) {
			return;
		}
		// Closes on the connect's thread, after a connect that is under way.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mMainHandler.removeCallbacks(mRunnable);
					// quitSafely lets messages already due finish and then stops the thread; this
					// task still completes, so the disconnect below runs.
					mMainHandler.getLooper().quitSafely();
					if (null != mqttClient && mqttClient.isConnected()) {
						mqttClient.disconnect(0);
					}
				} catch (MqttException e) {
					Log.e(TAG, "==== MqttException ====");
					Log.e(TAG, "Something went wrong!");
					e.printStackTrace();
				}
			}
		});
	}

}
