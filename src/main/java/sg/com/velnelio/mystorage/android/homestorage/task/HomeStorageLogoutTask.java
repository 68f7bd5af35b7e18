/*
 * Sends an HTTP DELETE with the token and user-agent headers to the logout url on a background
 * thread and returns the status code and body in a ResponseFileInfo. If the url carries no scheme,
 * one is added before the request is built. Failures are only printed: unlike the other
 * ResponseFileInfo tasks, this one records no exception message.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageLogoutTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageLogoutTask";
	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent; 

	/**
	 * Task constructor
	 * @param c Context
	 * @param url url of the web service
	 * @param headerToken token for the X-Hydra-Token header of the request
	 * @param headerAgent device user-agent for the header of the request
	 */
	public HomeStorageLogoutTask(Activity c, String url, String headerToken, String headerAgent) {
		this.context = c;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... args) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}			
			Log.i(TAG, "Logout Url: " + url);
			HttpDelete deleteRequest = new HttpDelete(url);
			// add header
			deleteRequest.addHeader("X-Hydra-Token", headerToken);
			deleteRequest.addHeader("X-User-Agent", headerAgent);

			HttpResponse response = httpClient.execute(deleteRequest);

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
			// After a failure the caller still gets the result object. It holds whatever was set
			// before the throw and no exception message.
			e.printStackTrace();
		}

		return responseFileInfo;
	}
}
