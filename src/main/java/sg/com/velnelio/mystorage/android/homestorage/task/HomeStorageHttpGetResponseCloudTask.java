/*
 * Sends a GET with token, agent and User-Agent headers on a background thread. It returns a
 * ResponseFileInfo with the status code, the response body and, on failure, the exception message.
 * No status is treated as an error here: a 404 still yields its code and body, so the caller must
 * check the code.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpGetResponseCloudTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpGetResponseCloudTask";
	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent;
	private String userAgent;

	public HomeStorageHttpGetResponseCloudTask(Activity context, String url, String headerToken, String headerAgent, String userAgent) {
		this.context = context;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.userAgent = userAgent;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... params) {
		// The result object is created before the try, so a partly filled result is still returned
		// from the catch path.
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("X-Hydra-Token", headerToken);
			httpGet.addHeader("X-User-Agent", headerAgent);
			httpGet.addHeader("User-Agent", userAgent);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The code is set before the body is read, so a failure while reading still leaves the
			// code in the result.
			responseFileInfo.setCode(statusCode);
			Log.i(TAG,"==== Code ====");
			Log.i(TAG,"Code: " + statusCode);

			HttpEntity httpEntity = httpResponse.getEntity();
			String jsonString = EntityUtils.toString(httpEntity);

			if (jsonString != null){
				Log.i(TAG,"Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		}catch (Exception e) {
			// The caller gets the exception message and whatever fields were set before it.
			responseFileInfo.setExceptionMessage(e.getMessage());
		}

		return responseFileInfo;
	}
}
