/*
 * Sends one POST to the given URL with a bearer token read from default shared preferences. It
 * returns the status code, the response body and any exception message packed into a
 * ResponseFileInfo. The body is stored whatever the status, and no repeatRequest or JSON parsing
 * is done here.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetNewPlayUrlTask extends AsyncTask<Object, Void, ResponseFileInfo>{

	private Activity context;
	private String url;
	private static String TAG = HomeStorageGetNewPlayUrlTask.class.getSimpleName();
	private String authorization;
	
	public HomeStorageGetNewPlayUrlTask(Activity context, String url){
		this.context = context;	
		this.url = url;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceToken = prefs.getString("device_token", null);
		// The token is read under "device_token"; when it is absent, string concatenation makes
		// the header "Bearer null".
		authorization = "Bearer " + deviceToken;
	}
	
	@Override
	protected ResponseFileInfo doInBackground(Object... params) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		
		try{
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			// make POST request to the given URL
			if (!url.contains("http://") && !url.contains("https://"))
				url = "http://" + url;
			
			Log.i(TAG, "Get New Play Url: " + url);
			
			HttpPost post = new HttpPost(url);
			post.addHeader("Authorization", authorization);
			HttpResponse httpResponse = httpClient.execute(post);
			int code = httpResponse.getStatusLine().getStatusCode();
			// The code is recorded before the body is read, so it survives a later read failure.
			responseFileInfo.setCode(code);
			
			Log.i(TAG, "==== Code ====");
			Log.i(TAG, "Code: "+code);
			
			// read json
			String jsonString = EntityUtils.toString(httpResponse.getEntity());
			if(jsonString != null){
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		}catch (Exception e) {
			// The object is still returned after an exception, carrying any code set before it.
			responseFileInfo.setExceptionMessage(e.getMessage());
			e.printStackTrace();
		}
		
		// Never null: callers always get an object and inspect its fields.
		return responseFileInfo;
	}

}
