/*
 * Turns a home media setting on or off by sending a small JSON document in an HTTP PUT on a
 * background thread. It returns the reply body on HTTP 200 and null otherwise. No token or
 * authorization headers are added to this request, unlike the renderer tasks.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStoragePutHomeMediaStateTask extends AsyncTask<Object, Void, String> {
	private static final String TAG = "HomeStoragePutHomeMediaStateTask";
	private Activity context;
	private String url;
	private Boolean status = false;

	public HomeStoragePutHomeMediaStateTask(Activity c, String url, Boolean status) {
		this.context = c;
		this.url = url;
		this.status = status;
	}

	@Override
	protected String doInBackground(Object... args) {
		// Stays null unless the server answers 200, so a null result covers both error codes and
		// exceptions.
		String voidResult = null;
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			
			if (!(url.contains("http://") || url.contains("https://"))) {
				url = "http://" + url;
			}
			
			Log.i(TAG, "Put Home Media State URL: " + url);
			
			// The Boolean is joined in as text: true gives { "state": { "dms_enable": true } },
			// and a null status puts the literal null in the JSON.
			String jsonData = "{ \"state\": { \"dms_enable\": " + status + " } }";
	        // No content type is set on the entity here, so the request goes out with
	        // StringEntity's defaults.
	        StringEntity se = new StringEntity(jsonData);
	                	        
			HttpPut putRequest = new HttpPut(url);
			putRequest.setEntity(se);

			HttpResponse response = httpClient.execute(putRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				voidResult = EntityUtils.toString(response.getEntity());
			}
			else {
				Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return voidResult;
	}

}
