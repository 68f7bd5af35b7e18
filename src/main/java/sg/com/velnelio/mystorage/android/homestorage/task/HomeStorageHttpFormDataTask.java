/*
 * Posts three text fields as multipart form data on a background thread and reports the outcome as
 * a ResponseFileInfo. Three custom headers carry the token, agent and route values given to the
 * constructor. The sso_token, cp_request_id and otac parts carry the form values. The status code
 * and body are recorded whatever the status, so the caller decides success from the code; when the
 * request or the read throws, the exception message is recorded.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpFormDataTask extends AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpFormDataTask";
	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent;
	private String headerRgId;
	private String ssoToken;
	private String cpRequestId;
	private String otac;

	public HomeStorageHttpFormDataTask(Activity context, String url, String headerToken, String headerAgent, String headerRgId, String ssoToken, String cpRequestId, String otac) {
		this.context = context;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
		this.ssoToken = ssoToken;
		this.cpRequestId = cpRequestId;
		this.otac = otac;
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... params) {
		// The result object is created before the try, so the catch branch can still fill it in
		// and return it.
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("X-Hydra-Token", headerToken);
			httpPost.addHeader("X-User-Agent", headerAgent);
			httpPost.addHeader("X-Route-Identifier", headerRgId);

			// The boundary comes from the current millisecond time. The same string goes into the
			// Content-type header and into the builder, so the parts are delimited by the boundary
			// the header announces.
			String boundary = "-------------" + System.currentTimeMillis();
			httpPost.setHeader("Content-type", "multipart/form-data; boundary=" + boundary);

			// Each form value is sent as a text/plain part.
			StringBody ssoTokenBody = new StringBody(ssoToken, ContentType.TEXT_PLAIN);
			StringBody cpRequestIdBody = new StringBody(cpRequestId, ContentType.TEXT_PLAIN);
			StringBody otacBody = new StringBody(otac, ContentType.TEXT_PLAIN);

			HttpEntity httpEntity = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.setBoundary(boundary)
					.addPart("sso_token", ssoTokenBody)
					.addPart("cp_request_id", cpRequestIdBody)
					.addPart("otac", otacBody)
					.build();
			httpPost.setEntity(httpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The code is stored before the body is read, so it stays in the result even if
			// reading the body fails.
			responseFileInfo.setCode(statusCode);
			Log.i(TAG,"==== Code ====");
			Log.i(TAG,"Code: " + statusCode);

			HttpEntity resEntity = httpResponse.getEntity();
			String jsonString = EntityUtils.toString(resEntity);

			if (jsonString != null){
				Log.i(TAG,"Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		}catch (Exception e) {
			// The exception is logged. The returned object holds whatever was set before the
			// failure.
			Log.e(TAG, "Form data post failed: " + e.getMessage(), e);
			responseFileInfo.setExceptionMessage(e.getMessage());
		}

		return responseFileInfo;
	}
}
