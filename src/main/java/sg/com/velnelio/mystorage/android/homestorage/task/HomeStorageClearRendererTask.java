/*
 * Asks the server to clear a renderer with one GET that carries the renderer bookmark as a query
 * parameter and an Authorization header. It returns true only when the call chain succeeds. That
 * means a 200 status, a non-null body, and a reply from HomeStorageUtils.repeatRequest whose JSON
 * gives a non-null success flag, and the flag's value is returned. repeatRequest receives the
 * context, the first body, the same client, the URL and the authorization. The string it returns,
 * not the first body, is what gets parsed.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageClearRendererTask extends AsyncTask<Object, Void, Boolean> {

    private static String TAG = "HomeStorageClearRendererTask";

    private Activity context;
    private Boolean clearResult;
    private String url;
    private String rendererBookmark;

    private String authorization;

    public HomeStorageClearRendererTask(Activity context, String url, String rendererBookmark, String authorization){
        // The result starts as false, so an exception anywhere in doInBackground returns false
        // without the catch having to set it.
        clearResult = Boolean.FALSE;
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.authorization = authorization;

    }


    @Override
    protected Boolean doInBackground(Object[] params) {
        try{
            HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://"+url;
            }
            // The renderer parameter is appended after the scheme fix, and the result replaces the
            // url field.
            url = HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark);
            android.util.Log.i(TAG, "Clear Renderer URL: "+url);
            HttpGet get = new HttpGet(url);
            get.addHeader("Authorization",authorization);
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();
            // For any status other than 200, the code is logged and the task returns false; the
            // body is not read.
            if(code==200){
                String responseString = EntityUtils.toString(response.getEntity());
                if(responseString!=null){

                    // The reply passed on to the JSON reader comes from repeatRequest, which may
                    // send further requests with the same client and URL.
                    String respString = HomeStorageUtils.repeatRequest(this.context, responseString, httpClient, url, authorization);
                    HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(respString);
                    Boolean isSuccess = homeStorageJsonReaders.getSuccess();
                    // A missing success flag counts as false rather than passing null to the
                    // caller.
                    if(isSuccess!=null)
                        clearResult = isSuccess;
                    else
                        clearResult = false;
                }else {
                    android.util.Log.e(TAG,"ERROR: json string is null");
                    clearResult = false;
                }

            }else {
                android.util.Log.e(TAG,"ERROR CODE: "+String.valueOf(code));
                clearResult = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return clearResult;
    }
}
