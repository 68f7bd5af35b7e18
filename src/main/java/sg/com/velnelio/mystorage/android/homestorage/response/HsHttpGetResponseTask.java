/*
 * Runs one HTTP GET off the main thread, sending the given value as the "Authorization" header. It
 * records the status code and passes the response body through HomeStorageUtils.repeatRequest,
 * together with the same client, URL and header, before storing the result. Any failure is reduced
 * to an exception message in the returned ResponseFileInfo, and the execute() arguments are
 * ignored.
 */
package sg.com.velnelio.mystorage.android.homestorage.response;

import android.app.Activity;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HsHttpGetResponseTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	
	private String url;
	private String authorization;
	private static String TAG = HsHttpGetResponseTask.class.getSimpleName();
	private static String HEAD_NAME = "Authorization";
	
	/**
	 * Kept only to be handed to HomeStorageUtils.repeatRequest.
	 */
	private Activity context;
	
	public HsHttpGetResponseTask(Activity context, String url, String authorization){
		this.context = context;
		this.url = url;
		this.authorization = authorization;
	}
	
	@Override
	protected ResponseFileInfo doInBackground(Object... params) {

		ResponseFileInfo responseFileInfo = new ResponseFileInfo();

		try
		{   

			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpGet httpGet = new HttpGet(url);
			addHeader(httpGet,HEAD_NAME,authorization);

			HttpResponse response = httpClient.execute(httpGet);

			// The status code is stored before the body is read, so a failure while reading the
			// body still leaves the code in the result.
			responseFileInfo.setCode(response.getStatusLine().getStatusCode());

			String jsonString = EntityUtils.toString(response.getEntity()); 
			
			if(jsonString !=null){
				// The stored JSON is whatever repeatRequest returns for this body, not necessarily
				// the first response text.
				jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url,authorization);
				responseFileInfo.setJsonString(jsonString);
			}

		}catch(Exception e){

			e.getMessage();
			// A failure at any step ends up here, so the result may hold a code, a message, or
			// both.
			responseFileInfo.setExceptionMessage(e.getMessage());

		}

		return responseFileInfo;
	}
	
	private void addHeader(HttpGet httpGet, String name, String value){
		httpGet.addHeader(name, value);
	}
	
}
