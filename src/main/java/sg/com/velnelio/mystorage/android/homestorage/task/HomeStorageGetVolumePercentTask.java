/*
 * Requests the volume of one renderer on a background thread with an authorized GET that carries a
 * renderer query parameter. A 200 body is passed, with the same client, url and authorization
 * value, to HomeStorageUtils.repeatRequest, and its result is returned as the task result. A null
 * body, any other status or an exception gives null.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetVolumePercentTask extends AsyncTask<Object,Void,String>{
	private static final String TAG = "HomeStorageGetVolumePercentTask";
	private Activity context;
	private String url;
	private String rendererBookmark;
	private String authorization;


	public HomeStorageGetVolumePercentTask(Activity context, String url, String rendererBookmark, String authorization){
		this.context=context;
		this.url=url;
		this.rendererBookmark=rendererBookmark;
		this.authorization=authorization;

	}
	@Override
	protected String doInBackground(Object... arg0) {
		String jsonString = null;
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			if (!url.contains("http://") && !url.contains("https://"))
				url = "http://" + url;

			// The stored url field itself is replaced here, including the renderer parameter.
			url=HomeStorageUtils.appendUrl(url,"renderer",rendererBookmark);
			Log.i(TAG, "Get Volume Percent URL: " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", authorization);

			HttpResponse httpResponse = httpClient.execute(httpGet);

			int statusCode=httpResponse.getStatusLine().getStatusCode();
			if(statusCode==200){
				HttpEntity httpEntity = httpResponse.getEntity();
				String resultTxt = EntityUtils.toString(httpEntity);


				if (resultTxt != null) {
					 jsonString = HomeStorageUtils.repeatRequest(context,resultTxt, httpClient,url,authorization);

				} else {
					Log.e(TAG, "ERROR: json string is null");
				}

			}else{
				// The entity is consumed and the connection manager is shut down before null is
				// returned.
				Log.e(TAG, "ERROR CODE: "+String.valueOf(statusCode));
				EntityUtils.consume(httpResponse.getEntity());
				httpClient.getConnectionManager().shutdown();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}
