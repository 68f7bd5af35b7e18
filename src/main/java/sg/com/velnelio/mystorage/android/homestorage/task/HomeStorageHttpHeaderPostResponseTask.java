package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;

import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

/**
 * POSTs to a url that carries its parameters in the query string (no body) and returns the status
 * code and body.
 */
public class HomeStorageHttpHeaderPostResponseTask extends HomeStorageHttpHeaderGetResponseTask {

	public HomeStorageHttpHeaderPostResponseTask(Activity c, String url, String headerToken, String headerAgent, String headerRgId) {
		super(c, url, headerToken, headerAgent, headerRgId);
	}

	@Override
	protected HttpRequestBase newRequest(String url) {
		return new HttpPost(url);
	}
}
