package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;

/**
 * GET for a request whose answer is only yes or no: the callers test the status code (200 = yes).
 */
public class HomeStorageHttpHeaderGetBooleanResponseTask extends HomeStorageHttpHeaderGetResponseTask {

	public HomeStorageHttpHeaderGetBooleanResponseTask(Activity c, String url, String headerToken, String headerAgent, String headerRgId) {
		super(c, url, headerToken, headerAgent, headerRgId);
	}
}
