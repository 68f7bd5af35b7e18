/*
 * Moves playback on a renderer to a given position through an HTTP GET on a background thread and
 * returns whether the server reported success. The renderer bookmark and the position are added to
 * the url by HomeStorageUtils.appendUrl, and the request carries the caller's Authorization value.
 * A 200 reply is passed through repeatRequest and then read with HomeStorageJsonReaders; any other
 * outcome gives false.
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

public class HomeStorageSeekTimeInRendererTask extends AsyncTask<Object, Void, Boolean> {
	private static String TAG = "HomeStorageSeekTimeInRendererTask";
	private Activity context;
	private String url;
	private String rendererBookmark;
	/**
	 * Sent as its decimal text, for example 90000 becomes the string "90000".
	 */
	private long currentTime = 0;
	/**
	 * Assigned only at the end of each branch, so an exception at any step returns false.
	 */
	private Boolean seekTimeResult = false;
	private String authorization;

	public HomeStorageSeekTimeInRendererTask(Activity c, String url, String rendererBookmark, long currentTime, String authorization) {
		this.context = c;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.currentTime = currentTime;
		this.authorization = authorization;
	}

	@Override
	protected Boolean doInBackground(Object... args) {
		
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			
			if (!(url.contains("http://") || url.contains("https://"))) {
				url = "http://" + url;
			}
			// The scheme check must come first so that appendUrl extends the prefixed url. The
			// field is overwritten, so the logged url and the requested url match.
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "seek", String.valueOf(currentTime));
			
			Log.i(TAG, "Seek Time URL: " + url);

			HttpGet getRequest = new HttpGet(url);
			// add header
			getRequest.addHeader("Authorization", authorization);

			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String jsonString = EntityUtils.toString(response.getEntity());
				if(jsonString != null) {
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url, authorization);
					HomeStorageJsonReaders h = new HomeStorageJsonReaders(jsonString);
					Boolean succes = h.getSuccess();
					// A reply with no success value is treated as failure, the same as a non-200
					// code or a null body.
					if(succes != null) {
						seekTimeResult = succes;
					}
					else {
						seekTimeResult = false;
					}
				}
				else {
					Log.e(TAG, "ERROR: json string is null");
					seekTimeResult = false;
				}
			}
			else
			{
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
				seekTimeResult = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return seekTimeResult;
	}

}
