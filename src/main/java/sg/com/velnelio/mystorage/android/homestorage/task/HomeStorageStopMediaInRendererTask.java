/*
 * Tells a media renderer to stop playback, using one authenticated HTTP GET run as an AsyncTask
 * that yields a Boolean. The constructor stores the server address, renderer bookmark and
 * Authorization value. doInBackground adds a scheme if needed, appends the renderer path and sends
 * the request. A 200 body goes through HomeStorageUtils.repeatRequest, and HomeStorageJsonReaders
 * reads the success flag from the result.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * 
 * Stop media in renderer
 * 
 */
public class HomeStorageStopMediaInRendererTask extends AsyncTask<Object, Void, Boolean> {
	
	private Activity context;
	private String url;
	private String rendererBookmark;
	private String authorization;
	
	/**
	 * Only the try block assigns this, and only after all throwing calls, so an exception makes
	 * the task return false.
	 */
	private Boolean stopResult = false;	
	private static String TAG = "HomeStorageStopMediaInRendererTask";
	

	/**
	 * Constructor 
	 */
	public HomeStorageStopMediaInRendererTask(Activity context, String url, String rendererBookmark, String authorization) {
		this.context = context;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.authorization = authorization;
	}
	
	
	@Override
	protected Boolean doInBackground(Object... params) {

		try {
			
			// initiate HTTPClient
			HttpClient httpclient = HomeStorageUtils.getNewHttpClient();
			
			// Stop media in renderer 
			if ((!url.contains("http://")) && (!url.contains("https://"))) {
				url = "http://" + url;
			}
			
			// Unlike the volume and index tasks, the URL here carries only the renderer bookmark
			// and no value argument.
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark);
			
			Log.i(TAG, "Stop Media URL: " + url);
			
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", authorization);
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if(statusCode == 200){
				final String response = EntityUtils.toString(httpResponse.getEntity());
				
				if(response != null){
					// What gets parsed is the string returned by repeatRequest, not the first
					// body.
					String finalResponse = HomeStorageUtils.repeatRequest(context, response, httpclient, url, authorization);
					
					HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(finalResponse);
					Boolean success = homeStorageJsonReaders.getSuccess();		
					
					// A response without a success flag counts as a failed stop.
					if(success!=null){
						stopResult = success;
					}else{
						stopResult = false;
					}
					
				} else {
					Log.e(TAG, "ERROR: json string is null");
					stopResult = false;
				}
			} else {
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
				stopResult = false;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return stopResult;
	}
}
