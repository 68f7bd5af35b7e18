/*
 * Sends one GET that asks the server about access, with an is_media query parameter and three
 * custom headers (token, user agent and route identifier). It returns an ErrorMessageFileInfo
 * holding the HTTP status and, for any status other than 200, the error code and message read from
 * the JSON body. The constructor only stores the values, and doInBackground builds the URL, runs
 * the request and fills the result. Exceptions are printed and swallowed, so the caller gets
 * whatever was filled in before the failure; if execute throws, setCode is never called.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ErrorMessageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageCheckRgAccessTask extends AsyncTask<Object, Void, ErrorMessageFileInfo> {

    private static String TAG="HomeStorageCheckRgAccessTask";

    private Activity context;
    private String url;
    private String isMedia;
    private String headerToken;
    private String headerAgent;
    private String headerRgId;

    public HomeStorageCheckRgAccessTask (Activity context, String url, String isMedia, String headerToken, String headerAgent, String headerRgId) {

        this.context = context;
        this.url = url;
        this.isMedia = isMedia;
        this.headerToken = headerToken;
        this.headerAgent = headerAgent;
        this.headerRgId = headerRgId;
    }

    @Override
    protected ErrorMessageFileInfo doInBackground(Object[] params) {

        ErrorMessageFileInfo errorMessageFileInfo = new ErrorMessageFileInfo();

        try {
            HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            // appendUrl is given the name is_media and the stored flag, and its result replaces
            // the field that the GET and the log use.
            url = HomeStorageUtils.appendUrl(url,"is_media", isMedia);
            android.util.Log.i(TAG, "Check RG Access URL: " + url);
            HttpGet get = new HttpGet(url);
            get.addHeader("X-Hydra-Token", headerToken);
            get.addHeader("X-User-Agent", headerAgent);
            get.addHeader("X-Route-Identifier", headerRgId);
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine ().getStatusCode();
            // The status is stored before the body is touched, so an exception while reading or
            // parsing an error body still leaves the code in the result.
            errorMessageFileInfo.setCode(code);
            //Display Code
            android.util.Log.i(TAG,"==== Code ====");
            android.util.Log.i(TAG,"Code: " +code);
            // A 200 reply is not read at all, so on success only the code is set and the error
            // code and message stay at their defaults.
            if(code!=200){

                String responseString = EntityUtils.toString(response.getEntity());
                // The error body is parsed in full here; an exception from reading or parsing
                // skips the two setters and goes to the catch.
                HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(responseString);
                int errorCode = homeStorageJsonReaders.getErrorCode();
                String errorMessage = homeStorageJsonReaders.getErrorMessage();
                errorMessageFileInfo.setErrorCode(errorCode);
                errorMessageFileInfo.setErrorMessage(errorMessage);

                //Display Error message
                android.util.Log.e(TAG,"==== Error ====");
                android.util.Log.e(TAG,"Error Code: "+errorCode);
                android.util.Log.e(TAG,"Message: "+errorMessage);
            }


        } catch (Exception e) {
            // The exception is not rethrown, so a failed request and a 200 reply differ only in
            // which fields were set.
            e.printStackTrace();
        }
        return errorMessageFileInfo;
    }
}
