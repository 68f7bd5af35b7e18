/*
 * Uploads one local file as the body of an HTTP PUT on a background thread and reports the
 * server's reply in a ResponseFileInfo. The constructor fixes the file and builds the
 * Authorization value from the device_token kept in the default SharedPreferences. doInBackground
 * then opens the file, streams it with its length as the content length, and records the status
 * code and body, or the exception message. Of the values passed to the constructor, only the file
 * path reaches the request, and the Authorization header is the only header added. The stream
 * opened in doInBackground is closed in its finally block whatever the outcome.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.entity.InputStreamEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHttpHeaderPutResponseTask extends
		AsyncTask<Object, Void, ResponseFileInfo> {
	private static String TAG = "HomeStorageHttpHeaderPutResponseTask";

	/**
	 * Opened in doInBackground and closed in its finally block. After the open attempt, a null
	 * value here tells doInBackground that opening failed.
	 */
	private FileInputStream fileInputStream = null;
	private File file;

	private Activity context;
	private String url;
	private String headerToken;
	private String headerAgent; 
	private String headerRgId;
	private String fileLocalPath;
	private String authorization;

	/**
	 * Task constructor
	 * @param c Context
	 * @param url url of the web service
	 * @param headerToken token for the X-Hydra-Token header of the request
	 * @param headerAgent device user-agent for the header of the request
	 * @param headerRgId route identifier for the header of the request
	 * @param selectedLocalFilePath path of the local file to be uploaded
	 */
	public HomeStorageHttpHeaderPutResponseTask(Activity c, String url, String headerToken, String headerAgent, String headerRgId, String selectedLocalFilePath) {
		this.context = c;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
		this.fileLocalPath = selectedLocalFilePath;
		// Creating the File does not touch the disk, so a missing file is only noticed when
		// doInBackground opens it.
		this.file = new File(fileLocalPath);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once, on the thread that constructs the task. If device_token is absent, getString
		// returns the null default and the header value becomes the literal text "Bearer null".
		authorization = "Bearer " + pref.getString("device_token", null);
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... args) {
		ResponseFileInfo responseFileInfo = new ResponseFileInfo();
		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// A missing or unreadable file makes the task return null instead of a ResponseFileInfo,
		// so a null result means the upload never started.
		if (fileInputStream == null) {
			return null;
		}
		BufferedInputStream buffer = null;
		try {
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
	
			// Both values are in milliseconds: 60000 allows one minute to connect and one minute
			// of inactivity between packets while the upload runs.
			httpClient.getParams().setParameter("http.connection.timeout", 60000);
		    httpClient.getParams().setParameter("http.socket.timeout", 60000);
		    
			HttpPut putRequest = new HttpPut(url);
			// add header
			putRequest.addHeader("Authorization", authorization);

			buffer = new BufferedInputStream(fileInputStream);
			// The file length is declared as the content length, so the body is streamed from the
			// file rather than loaded into memory first.
			putRequest.setEntity(new InputStreamEntity(buffer, file.length()));
			
			HttpResponse response = httpClient.execute(putRequest);
	
			int statusCode = response.getStatusLine().getStatusCode();
			responseFileInfo.setCode(statusCode);
			Log.i(TAG, "==== Code ====");
			Log.i(TAG, "Code: " + statusCode);
			
			String jsonString = EntityUtils.toString(response.getEntity());
			if(jsonString != null) {
				Log.i(TAG, "Json String: " + jsonString);
				responseFileInfo.setJsonString(jsonString);
			}
		} catch (Exception e) {
			String errorString = null;
			errorString = e.getMessage();
			Log.e(TAG, "==== Exception ====");
			Log.e(TAG, String.valueOf(errorString));
			responseFileInfo.setExceptionMessage(errorString);
		} finally {
			try {
				// Closing the BufferedInputStream also closes the FileInputStream it wraps. The
				// else branch covers a failure before the wrapper existed, for example
				// getNewHttpClient throwing; fileInputStream is non-null there because of the
				// earlier early return.
				if (buffer != null) {
					buffer.close();
				} else {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseFileInfo;
	}
}
