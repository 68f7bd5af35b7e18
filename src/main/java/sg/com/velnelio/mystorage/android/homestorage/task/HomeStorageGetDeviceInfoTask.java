/*
 * Sends an authenticated POST to a device-info endpoint on a background thread and returns the
 * outcome as a ResponseFileInfo. doInBackground adds a scheme if one is missing and sends the
 * token and agent headers. It then records the status code and body text, or the exception message
 * if any step throws. The result object is returned in every case, so callers check its fields
 * rather than expecting null on failure.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetDeviceInfoTask extends AsyncTask<Object, Void, ResponseFileInfo> {
    private static String TAG = "HomeStorageGetDeviceInfoTask";
    private String url;
    private String headerToken;
    private String headerAgent;
    private String mCpRequestId;
    private String mOtac;
    private String mSsoToken;

    public HomeStorageGetDeviceInfoTask(String url, String headerToken, String headerAgent, String mCpRequestId, String mOtac, String mSsoToken) {
        this.url = url;
        this.headerToken = headerToken;
        this.headerAgent = headerAgent;

        this.mCpRequestId = mCpRequestId;
        this.mOtac = mOtac;
        this.mSsoToken = mSsoToken;
    }

    public HomeStorageGetDeviceInfoTask(String url, String headerToken, String headerAgent) {
        this.url = url;
        this.headerToken = headerToken;
        this.headerAgent = headerAgent;
    }

    @Override
    protected ResponseFileInfo doInBackground(Object[] objects) {
        // Created before the try so that a failure still returns an object, with only the fields
        // set before the throw filled in.
        ResponseFileInfo resposeFileInfo = new ResponseFileInfo();
        try {
            HttpClient httpclient = HomeStorageUtils.getNewHttpClient();

            // Prepending 'http://' to the URL if it's missing.
            if (!(url.contains("http://")) && !(url.contains("https://"))) {
                url = "http://" + url;
            }

            Log.i(TAG, "Get Device Info URL: " + url);
            HttpPost httppost = new HttpPost(url);

            // appending token
            httppost.addHeader("X-Hydra-Token", headerToken);

            // appending user agent
            httppost.addHeader("X-User-Agent", headerAgent);

            HttpResponse resp = httpclient.execute(httppost);

            int code = resp.getStatusLine().getStatusCode();

            // The code is stored for any status and before the body is read, so it survives a
            // failure while reading the body, and non-2xx replies are not treated as errors here.
            resposeFileInfo.setCode(code);
            Log.i(TAG, "==== Code ====");
            Log.i(TAG, "Code: " + code);

            String jsonString = EntityUtils.toString(resp.getEntity());
            Log.i(TAG, "Json: " + jsonString);

            if (jsonString != null) {
                Log.i(TAG, jsonString);
                resposeFileInfo.setJsonString(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is kept; if the request itself failed, the code and JSON stay
            // unset.
            resposeFileInfo.setExceptionMessage(e.getMessage());
        }
        return resposeFileInfo;
    }
}
