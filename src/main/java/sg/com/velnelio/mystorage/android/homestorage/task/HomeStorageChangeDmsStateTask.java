/*
 * Posts a state code to a server endpoint on a background thread and hands back the HTTP status
 * and the raw response body. The URL is given a scheme if it has none, and a state parameter is
 * appended. Three custom headers, token, user agent and route identifier, are sent with the
 * request. Any status is recorded without being checked. If an exception occurs, the task still
 * returns the ResponseFileInfo holding whatever had been set before the failure.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageChangeDmsStateTask extends AsyncTask<Object, Void, ResponseFileInfo> {
    private static String TAG = "HomeStorageChangeDmsStateTask";

    private Activity context;
    private String url;
    private String headerToken;
    private String headerAgent;
    private String headerRgId;
    /**
     * Value sent as the state query parameter, converted with String.valueOf.
     */
    private int stateCode;

    public HomeStorageChangeDmsStateTask(Activity context, String url, int stateCode, String headerToken, String headerAgent, String headerRgId) {
        this.context = context;
        this.url = url;
        this.stateCode = stateCode;
        this.headerToken = headerToken;
        this.headerAgent = headerAgent;
        this.headerRgId = headerRgId;
    }

    @Override
    protected ResponseFileInfo doInBackground(Object... params) {
        // Created before the try so a result object is returned even if the request throws.
        ResponseFileInfo responseFileInfo = new ResponseFileInfo();
        try {
            HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
            HttpResponse response;
            // Both the scheme fix and the appended state parameter are written back into the field
            // url.
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            url = HomeStorageUtils.appendUrl(url, "state", String.valueOf(stateCode));
            Log.i(TAG, "Change DMS State Url: " + url);

            HttpPost httpPost = new HttpPost(url);
            // Each header value is sent as given; the request carries these three headers and no
            // Authorization header.
            httpPost.addHeader("X-Hydra-Token", headerToken);
            httpPost.addHeader("X-User-Agent", headerAgent);
            httpPost.addHeader("X-Route-Identifier", headerRgId);
            response = httpClient.execute(httpPost);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // The code is stored before the body is read, so if reading the body throws, the
            // result still carries the status.
            responseFileInfo.setCode(statusCode);

            Log.i(TAG, "==== Code ====");
            Log.i(TAG, "Code: " + statusCode);

            // The body is kept for any status, so a caller can read an error body from a non-200
            // response.
            String message = EntityUtils.toString(response.getEntity());
            if (message != null) {
                Log.i(TAG, "Json String: " + message);
                responseFileInfo.setJsonString(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseFileInfo;
    }
}
