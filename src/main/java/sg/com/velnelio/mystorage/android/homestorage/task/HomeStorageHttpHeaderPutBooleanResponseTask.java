/*
 * Sends a bodiless HTTP PUT with three identifying headers on a background thread and packs the
 * outcome into a ResponseFileInfo. The constructor only stores the url and header values.
 * doInBackground, run by AsyncTask off the UI thread, builds a client through HomeStorageUtils,
 * sends the request and records the status code and response body, or the exception message on
 * failure.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpHeaderPutBooleanResponseTask extends
		AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpHeaderPutBooleanResponseTask";
	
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
	public HomeStorageHttpHeaderPutBooleanResponseTask(Activity c, String url, String headerToken, String headerAgent, String headerRgId) {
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
			HttpPut putRequest = new HttpPut(url);
			// add header
			putRequest.addHeader("X-Hydra-Token", headerToken);
			putRequest.addHeader("X-User-Agent", headerAgent);
			putRequest.addHeader("X-Route-Identifier", headerRgId);

			HttpResponse response = httpClient.execute(putRequest);

			// The status code is stored before the body is read. If reading the body throws, the
			// result carries both the code and the exception message.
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
			String errorString = null;
			errorString = e.getMessage();
			Log.e(TAG, "PUT request failed: " + errorString, e);
			// getMessage can be null, and then the stored exception message is null as well.
			responseFileInfo.setExceptionMessage(errorString);
		}

		return responseFileInfo;
	}
}
