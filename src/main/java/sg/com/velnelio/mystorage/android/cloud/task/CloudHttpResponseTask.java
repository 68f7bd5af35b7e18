package sg.com.velnelio.mystorage.android.cloud.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Sends a GET (method 0) or a POST without body (method 1) to a cloud url that carries its
 * parameters in the query string, with the X-Hydra-Token and X-User-Agent headers. Returns the
 * status code and body for any status.
 */
public class CloudHttpResponseTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "CloudHttpResponseTask";

	private String url;
	private String headerToken;
	private String headerAgent;
	private int method;

	public CloudHttpResponseTask(Activity context, String url, String headerToken, String headerAgent, int method) {
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.method = method;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... params) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpRequestBase request = method == 1 ? new HttpPost(url) : new HttpGet(url);
			request.addHeader("X-Hydra-Token", headerToken);
			request.addHeader("X-User-Agent", headerAgent);

			HttpResponse httpResponse = httpClient.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			responseFileInfo.setCode(statusCode);
			Log.i(TAG, "Code: " + statusCode);

			String jsonString = EntityUtils.toString(httpResponse.getEntity());
			if (jsonString != null) {
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			responseFileInfo.setExceptionMessage(e.getMessage());
		}

		return responseFileInfo;
	}
}
