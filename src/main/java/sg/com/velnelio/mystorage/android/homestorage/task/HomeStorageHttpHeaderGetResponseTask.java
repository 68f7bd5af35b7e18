package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpHeaderGetResponseTask extends
		AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpHeaderGetResponseTask";

	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent;
	private String headerRgId;

	/**
	 * Task constructor
	 * @param c Context
	 * @param url url of the web service
	 * @param headerToken token for the X-Hydra-Token header of the request
	 * @param headerAgent device user-agent for the header of the request
	 * @param headerRgId route identifier for the header of the request
	 */
	public HomeStorageHttpHeaderGetResponseTask(Activity c, String url, String headerToken, String headerAgent, String headerRgId) {
		this.context = c;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... args) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpRequestBase request = newRequest(url);
			// add header
			request.addHeader("X-Hydra-Token", headerToken);
			request.addHeader("X-User-Agent", headerAgent);
			request.addHeader("X-Route-Identifier", headerRgId);

			HttpResponse response = httpClient.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			responseFileInfo.setCode(statusCode);
			Log.i(TAG, "==== Code ====");
			Log.i(TAG, "Code: " + statusCode);

			String jsonString = EntityUtils.toString(response.getEntity()); // get Response
			if(jsonString != null) {
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		} catch (Exception e) {
			Log.e(TAG, "==== Exception ====");
			Log.e(TAG, "" + e.getMessage());
			responseFileInfo.setExceptionMessage(e.getMessage());
		}

		return responseFileInfo;
	}

	/**
	 * The request sent to the url, here a GET.
	 */
	protected HttpRequestBase newRequest(String url) {
		return new HttpGet(url);
	}
}
