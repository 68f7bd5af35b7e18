/*
 * Registers a device token with the server by sending a bodiless HTTP POST on a background thread
 * and returns the status code and body in a ResponseFileInfo. The token reaches the server only
 * through the url, where HomeStorageUtils.appendUrl adds it under the key device_token. The
 * X-Hydra-Token and X-User-Agent headers are added to the request, and errors are printed but not
 * recorded in the result.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageNotificationRegisterDeviceTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageNotificationRegisterDeviceTask";
	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent;
	private String deviceToken;

	public HomeStorageNotificationRegisterDeviceTask(Activity c, String url, String headerToken, String headerAgent, String deviceToken) {
		this.context = c;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.deviceToken = deviceToken;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... args) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();

			if (!(url.contains("http://") || url.contains("https://"))) {
				url = "http://" + url;
			}
			
			// The url field is reassigned, so the logged url and the requested url both include
			// the device token.
			url = HomeStorageUtils.appendUrl(url, "device_token", deviceToken);
			Log.i(TAG, "Notification Register Device Url: " + url);

			HttpPost postRequest = new HttpPost(url);
			// add header
			postRequest.addHeader("X-Hydra-Token", headerToken);
			postRequest.addHeader("X-User-Agent", headerAgent);

			HttpResponse response = httpClient.execute(postRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			responseFileInfo.setCode(statusCode);
			Log.i(TAG, "==== Code ====");
			Log.i(TAG, "Code: " + statusCode);
			
			String jsonString = EntityUtils.toString(response.getEntity());
			if(jsonString != null) {
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		} catch (Exception e) {
			// After a failure the returned object keeps any code or body set before the throw and
			// carries no exception message.
			e.printStackTrace();
		}

		return responseFileInfo;
	}
}
