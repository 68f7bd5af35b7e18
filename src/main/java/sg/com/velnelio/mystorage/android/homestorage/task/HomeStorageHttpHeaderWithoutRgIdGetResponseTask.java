/*
 * Performs an HTTP GET with only the token and user-agent headers on a background thread and
 * returns the outcome as a ResponseFileInfo. The constructor stores the url and headers.
 * doInBackground builds a client through HomeStorageUtils, executes the request, and copies the
 * status code and body, or the exception message on failure, into a fresh result object. Unlike
 * the PUT variant, it adds no X-Route-Identifier header.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpHeaderWithoutRgIdGetResponseTask extends
		AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpHeaderWithoutRgIdGetResponseTask";
	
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
	public HomeStorageHttpHeaderWithoutRgIdGetResponseTask(Activity c, String url, String headerToken, String headerAgent) {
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
			HttpGet getRequest = new HttpGet(url);
			// add header
			getRequest.addHeader("X-Hydra-Token", headerToken);
			getRequest.addHeader("X-User-Agent", headerAgent);

			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			
			// The body is read before the code is stored. If reading it throws, the result has the
			// exception message but no status code, whereas the PUT tasks set the code first.
			String jsonString = EntityUtils.toString(response.getEntity()); // get Response

			responseFileInfo.setCode(statusCode);
			Log.i(TAG, "==== Code ====");
			Log.i(TAG, "Code: " + statusCode);
			if(jsonString != null) {
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		} catch (Exception e) {
			String errorString = null;
			errorString = e.getMessage();
			Log.e(TAG, "GET request failed: " + errorString, e);
			responseFileInfo.setExceptionMessage(errorString);
		}

		return responseFileInfo;
	}
}
