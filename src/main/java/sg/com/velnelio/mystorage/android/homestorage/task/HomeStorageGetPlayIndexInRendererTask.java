/*
 * Asks for a renderer's play index with one authorised GET, adding the renderer bookmark as a
 * query parameter. It returns the JSON body after HomeStorageUtils.repeatRequest. Null comes back
 * for a non-200 status or a null body. The two constructors take an Activity or a Service and
 * store either as the Context that repeatRequest receives.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetPlayIndexInRendererTask extends AsyncTask<Object, Void, String>{
	
	private Context context;
	private String url;
	private String rendererBookmark;
	private static final String TAG= HomeStorageGetPlayIndexInRendererTask.class.getSimpleName();
	private String authorization;
	
	public HomeStorageGetPlayIndexInRendererTask(Activity context, String url, String rendererBookmark, String authorization){
		this.context = context;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.authorization = authorization;
	}
	
	public HomeStorageGetPlayIndexInRendererTask(Service context, String url, String rendererBookmark, String authorization){
		this.context = context;
		this.url = url;
		this.rendererBookmark = rendererBookmark;
		this.authorization = authorization;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		String jsonString = null;
		
		try{
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			// make GET request to the given URL
			if (!url.contains("http://") && !url.contains("https://"))
				url = "http://" + url;
			
			// The scheme is fixed first, so the renderer parameter is appended to the final URL
			// that is also passed to repeatRequest.
			url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark);
			
			Log.i(TAG, "Get Play Index URL: " + url);
			
			HttpGet get = new HttpGet(url);
			get.addHeader("Authorization", authorization);
			HttpResponse httpResponse = httpClient.execute(get);
			int code = httpResponse.getStatusLine().getStatusCode();
			
			if(code == 200){
				// read json
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				if(jsonString != null){
					// The result of repeatRequest replaces the first body; it gets the same
					// client, URL and header.
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url, authorization);
				}
				else{
					Log.e(TAG, "ERROR: json string is null");
				}
			}
			else{
				Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
				EntityUtils.consume(httpResponse.getEntity());
				// A non-200 status leaves jsonString null.
				httpClient.getConnectionManager().shutdown();
			}
		}catch (Exception e) {
			// jsonString keeps whatever was assigned before the exception, so if repeatRequest
			// throws, the first body is returned.
			e.printStackTrace();
		}
		
		return jsonString;
	}

}
