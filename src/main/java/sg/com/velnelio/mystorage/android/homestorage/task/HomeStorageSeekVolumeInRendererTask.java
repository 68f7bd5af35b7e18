/*
 * Asks a media renderer to change its volume with one authenticated HTTP GET, run off the UI
 * thread as an AsyncTask that yields a Boolean. The constructor stores the server address,
 * renderer bookmark, volume percentage and Authorization value. doInBackground builds the request
 * URL from these and sends it. A 200 body goes through HomeStorageUtils.repeatRequest, and
 * HomeStorageJsonReaders reads the outcome from what that returns.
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
 * Seek to requested volume in renderer
 * 
 */
public class HomeStorageSeekVolumeInRendererTask extends AsyncTask<Object, Void, Boolean> {
	
	
	private Activity context;
	private String url;
	private String rendererBookmark;
	/**
	 * The default of 100 is always replaced by the constructor argument.
	 */
	private int volumePercent = 100;
	private String authorization;
	
	/**
	 * Set only inside the try block, after every call that could throw, so an exception leaves the
	 * initial false to be returned.
	 */
	private Boolean seekVolumeResult = false;	
	private static String TAG = "HomeStorageSeekVolumeInRendererTask";
	
	
	/**
	 * Constructor 
	 */
	public HomeStorageSeekVolumeInRendererTask(Activity context, String url, String rendererBookmark, int volumePercent, String authorization) {
		this.context = context;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.volumePercent = volumePercent;
		this.authorization = authorization;
	}
	
	
	@Override
	protected Boolean doInBackground(Object... params) {

		try {
			
			// initiate HTTPClient
			HttpClient httpclient = HomeStorageUtils.getNewHttpClient();
			
			// Seek volume in renderer 
			if ((!url.contains("http://")) && (!url.contains("https://"))) {
				url = "http://" + url;
			}
			
			// The percentage is passed as the last path argument in text form, so 40 becomes "40".
			// The field now holds the full request URL, and repeatRequest later receives that same
			// URL.
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "volume", String.valueOf(volumePercent));
			
			Log.i(TAG, "Seek Volume URL: " + url);
			
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", authorization);
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
			  
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if(statusCode == 200){
				final String response = EntityUtils.toString(httpResponse.getEntity());
				
				if(response != null){
					// The first body is not parsed directly. repeatRequest gets it together with
					// the same client, URL and Authorization value, and only its returned string
					// is read.
					String finalResponse = HomeStorageUtils.repeatRequest(context, response, httpclient, url, authorization);
					
					HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(finalResponse);
					Boolean success = homeStorageJsonReaders.getSuccess();		
					
					// If the response carries no success flag, the task reports failure.
					if(success!=null){
						seekVolumeResult = success;
					}else{
						seekVolumeResult = false;
					}
					
				} else {
					Log.e(TAG, "ERROR: json string is null");
					seekVolumeResult = false;
				}
			} else {
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
				seekVolumeResult = false;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return seekVolumeResult;
	}
}
