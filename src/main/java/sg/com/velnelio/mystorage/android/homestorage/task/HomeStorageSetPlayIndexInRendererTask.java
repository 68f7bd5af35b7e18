/*
 * Tells a media renderer which item index to play, using one authenticated HTTP GET run as an
 * AsyncTask that yields a Boolean. The constructor stores the server address, renderer bookmark,
 * position and Authorization value. doInBackground turns these into a request URL and sends it. A
 * 200 response body goes through HomeStorageUtils.repeatRequest, and the success flag is read from
 * its result with HomeStorageJsonReaders.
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
 * Set play position in renderer
 * 
 */
public class HomeStorageSetPlayIndexInRendererTask extends AsyncTask<Object, Void, Boolean> {
	
	private Activity context;
	private String url;
	private String rendererBookmark;
	/**
	 * The initial 0 is always overwritten by the constructor argument.
	 */
	private int currentPosition = 0;
	private String authorization;
	
	/**
	 * Assigned only after every throwing call in the try block has finished, so a caught exception
	 * returns the initial false.
	 */
	private Boolean setPlayIndexResult = false;	
	private static String TAG = "HomeStorageSetPlayIndexInRendererTask";
	

	/**
	 * Constructor 
	 */
	public HomeStorageSetPlayIndexInRendererTask(Activity context, String url, String rendererBookmark, int currentPosition, String authorization) {
		this.context = context;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.currentPosition = currentPosition;
		this.authorization = authorization;
	}
	
	
	@Override
	protected Boolean doInBackground(Object... params) {

		try {
			
			// initiate HTTPClient
			HttpClient httpclient = HomeStorageUtils.getNewHttpClient();
			
			// Set play index in renderer 
			if ((!url.contains("http://")) && (!url.contains("https://"))) {
				url = "http://" + url;
			}
				
			// The index is sent in decimal text form, so a position of 3 becomes "3". Reassigning
			// the field means repeatRequest below works with the complete URL.
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "index", String.valueOf(currentPosition));
			
			Log.i(TAG, "Set Play Index URL: " + url);
			
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", authorization);
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if(statusCode == 200){
				final String response = EntityUtils.toString(httpResponse.getEntity());
				
				if(response != null){
					// Parsing uses the string returned by repeatRequest, which is given the
					// original body along with the same client, URL and header, and not the raw
					// body.
					String finalResponse = HomeStorageUtils.repeatRequest(context, response, httpclient, url, authorization);
					
					HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(finalResponse);
					Boolean success = homeStorageJsonReaders.getSuccess();		
					
					// A null flag from the reader is treated as failure.
					if(success!=null){
						setPlayIndexResult = success;
					}else{
						setPlayIndexResult = false;
					}
					
				} else {
					Log.e(TAG, "ERROR: json string is null");
					setPlayIndexResult = false;
				}
			} else {
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
				setPlayIndexResult = false;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return setPlayIndexResult;
	}
}
