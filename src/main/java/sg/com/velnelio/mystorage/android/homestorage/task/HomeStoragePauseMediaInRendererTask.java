/*
 * Asks a renderer to pause or resume playback through an HTTP GET and reduces the reply to a
 * Boolean on a background thread. doInBackground adds a scheme if none is present, adds the
 * renderer bookmark and a resume flag to the url, and sends the request with the caller's
 * Authorization value. On HTTP 200 it passes the body through HomeStorageUtils.repeatRequest and
 * then reads its success flag with HomeStorageJsonReaders. Any other outcome gives false.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStoragePauseMediaInRendererTask extends AsyncTask<Object, Void, Boolean> {
	private static String TAG = "HomeStoragePauseMediaInRendererTask";
	private Activity context;
	private String url;
	private String rendererBookmark;
	private Boolean pauseStatus = false;
	/**
	 * Starts false and is assigned only as the last step of each branch, so an exception at any
	 * step leaves the task returning false.
	 */
	private Boolean pauseResult = false;
	private String authorization;

	public HomeStoragePauseMediaInRendererTask(Activity c, String url, String rendererBookmark, Boolean pauseStatus, String authorization) {
		this.context = c;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.pauseStatus = pauseStatus;
		this.authorization = authorization;
	}

	@Override
	protected Boolean doInBackground(Object... args) {
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			
			if (!(url.contains("http://") || url.contains("https://"))) {
				url = "http://" + url;
			}
			// A true pauseStatus sends resume "1" and false sends "0". A null pauseStatus throws
			// when unboxed; that exception is caught, and the task returns false.
			String resumeString = pauseStatus ? "1" : "0";
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "resume", resumeString);
			
			Log.i(TAG, "Pause URL: " + url);

			HttpGet getRequest = new HttpGet(url);
			// add header
			getRequest.addHeader("Authorization", authorization);

			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String jsonString = EntityUtils.toString(response.getEntity());
				if(jsonString != null) {
					// The string that gets parsed is whatever repeatRequest returns. It receives
					// the activity, the first reply, and the same client, url and authorization as
					// the first call.
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url, authorization);
					HomeStorageJsonReaders h = new HomeStorageJsonReaders(jsonString);
					Boolean succes = h.getSuccess();
					// A reply with no success value counts as failure, the same as a non-200 code.
					if(succes != null) {
						pauseResult = succes;
					}
					else {
						pauseResult = false;
					}
				}
				else {
					Log.e(TAG, "ERROR: json string is null");
					pauseResult = false;
				}
			}
			else
			{
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
				pauseResult = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pauseResult;
	}
}
