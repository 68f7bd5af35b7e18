package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetDmsDlnaStateTask extends AsyncTask<Object, Void, ResponseFileInfo> {
    private static String TAG = "HomeStorageGetDmsDlnaStateTask";
    private Activity context;
    private String url;
    private String headerToken;
    private String headerAgent;

    public HomeStorageGetDmsDlnaStateTask(Activity context, String url, String headerToken, String headerAgent) {
        this.context = context;
        this.url = url;
        this.headerToken = headerToken;
        this.headerAgent = headerAgent;
    }

    @Override
    protected ResponseFileInfo doInBackground(Object[] params) {
        ResponseFileInfo responseFileInfo = new ResponseFileInfo();
        try {
            HttpClient httpclient = HomeStorageUtils.getNewHttpClient();

            // Prepending 'http://' to the URL if it's missing.
            if (!(url.contains("http://")) && !(url.contains("https://"))) {
                url = "http://" + url;
            }

            Log.i(TAG, "Get DMS DLNA State URL: " + url);
            HttpGet httpGet = new HttpGet(url);

            // appending token
            httpGet.addHeader("X-Hydra-Token", headerToken);

            // appending user agent
            httpGet.addHeader("X-User-Agent", headerAgent);

            HttpResponse resp = httpclient.execute(httpGet);

            int code = resp.getStatusLine().getStatusCode();

            // Stored for every status, error codes included; callers decide from this value what a
            // non-200 reply means.
            responseFileInfo.setCode(code);
            Log.i(TAG, "==== Code ====");
            Log.i(TAG, "Code: " + code);

            String jsonString = EntityUtils.toString(resp.getEntity());
            // The body is read whatever the status code, so an error reply's text also ends up in
            // the result.
            if (jsonString != null) {
                Log.i(TAG, jsonString);
                responseFileInfo.setJsonString(jsonString);
            }
        } catch (Exception e) {
            // No exception message is put in the result, so a failed request shows only as fields
            // left unset.
            e.printStackTrace();
        }
        return responseFileInfo;
    }
}
