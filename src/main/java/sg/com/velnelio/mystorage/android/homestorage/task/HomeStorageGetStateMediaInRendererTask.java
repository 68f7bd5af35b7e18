/*
 * Fetches the media state of one renderer on a background thread with an HTTP GET that carries an
 * Authorization header and a renderer query parameter. The task can be built from either an
 * Activity or a Service, and both are kept as a plain Context. doInBackground adds a scheme if one
 * is missing, appends the renderer, and on status 200 passes the body to
 * HomeStorageUtils.repeatRequest. Whatever repeatRequest returns becomes the task result. Any
 * other status, a null body or an exception gives null.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetStateMediaInRendererTask extends AsyncTask<Object,Void,String> {
	private static final String TAG = "HomeStorageGetStateMediaInRendererTask";
	private Context context;
	private String url;
	private String rendererBookmark;
	private String authorization;
	/**
	 * Both constructors store the same four fields and differ only in the context type they
	 * accept.
	 */
	public HomeStorageGetStateMediaInRendererTask(Activity context, String url, String rendererBookmark, String authorization){
		this.context=context;
		this.url=url;
		this.rendererBookmark=rendererBookmark;
		this.authorization=authorization;
	}
	public HomeStorageGetStateMediaInRendererTask(Service context, String url, String rendererBookmark, String authorization){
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

			url=HomeStorageUtils.appendUrl(url, "renderer",rendererBookmark);
			Log.i(TAG, "Get State Media URL: " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", authorization);

			HttpResponse httpResponse = httpClient.execute(httpGet);

			int statusCode=httpResponse.getStatusLine().getStatusCode();
			if(statusCode==200){
				HttpEntity httpEntity = httpResponse.getEntity();
				String resultTxt = EntityUtils.toString(httpEntity);


				if (resultTxt != null) {
					// The first 200 body is not returned directly; it goes to repeatRequest
					// together with the same client, the final url and the authorization value.
					jsonString = HomeStorageUtils.repeatRequest(context,resultTxt, httpClient,url,authorization);

				} else {
					Log.e(TAG, "ERROR: json string is null");
				}

			}else{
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
