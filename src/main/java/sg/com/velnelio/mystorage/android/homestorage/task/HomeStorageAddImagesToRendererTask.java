/*
 * Adds each image in a list to a renderer on a background thread, sending one HTTP GET per image,
 * and returns the images the server accepted. The constructor stores the base URL, renderer
 * bookmark, insertion index, source list and Authorization value. doInBackground then walks the
 * list in order and builds a URL with renderer, index and item parameters for each image. An image
 * counts as accepted only when the status is 200 and the JSON reader built from the reply reports
 * success as true. Any other outcome, including an exception, is logged, and that image is left
 * out of the result.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageAddImagesToRendererTask extends AsyncTask<Object, Void, List<HomeStorageImageFileInfo>> {
    private static String TAG = "HomeStorageAddImagesToRendererTask";

    private Activity context;
    private String url;
    /**
     * Insertion index sent with every request; each image in the batch gets the same value,
     * because the loop never changes it.
     */
    private int index = 0;
    private String rendererBookmark;
    /**
     * Input list, which is only read by index here.
     */
    private List<HomeStorageImageFileInfo> imageFileInfos;
    /**
     * Output list, created empty in the constructor and filled only with images whose request was
     * accepted.
     */
    private List<HomeStorageImageFileInfo> imageFileInfoList;
    private String authorization;

    public HomeStorageAddImagesToRendererTask(Activity context, String url, String rendererBookmark, int index, List<HomeStorageImageFileInfo> imageFileInfos, String authorization) {
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.index = index;
        this.imageFileInfos = imageFileInfos;
        imageFileInfoList = new ArrayList<HomeStorageImageFileInfo>();
        this.authorization = authorization;

    }

    @Override
    protected List<HomeStorageImageFileInfo> doInBackground(Object... params) {
        // Images are handled one after another, so the result keeps input order minus rejected
        // items; for example, three images where the second gets a 500 give a two-item list
        // holding the first and third.
        for (int i = 0; i < imageFileInfos.size(); i++) {
            HomeStorageImageFileInfo imageFileInfo = imageFileInfos.get(i);
            String imageTitle = imageFileInfo.getImageTitle();
            String imageBookmark = imageFileInfo.getImageBookmark();

            String requestUrl = url;

            try {
                // A new client is made per image, so no connection state carries over between
                // iterations.
                HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                HttpResponse response;
                if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {
                    requestUrl = "http://" + requestUrl;
                }

                requestUrl = HomeStorageUtils.appendUrl(requestUrl, "renderer", rendererBookmark, "index", String.valueOf(index), "item", imageBookmark);
                Log.i(TAG, "Add To Renderer URL: " + requestUrl);

                HttpGet httpGet = new HttpGet(requestUrl);
                httpGet.addHeader("Authorization", authorization);
                response = httpClient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // The body is read before the status check so it can be logged even for error
                // codes.
                String message = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "==== Response ====");
                Log.i(TAG, "Code: " + statusCode);
                Log.i(TAG, "Message: " + message);
                if (statusCode == HttpStatus.SC_OK) {
                    if (message != null) {
                        // The raw body goes with the same client, URL and header to
                        // HomeStorageUtils.repeatRequest, and only the string it returns is
                        // parsed.
                        message = HomeStorageUtils.repeatRequest(context, message, httpClient, requestUrl, authorization);
                        HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(message);
                        Boolean success = jsonReaders.getSuccess();
                        // A null success means the reply had no readable success flag; the image
                        // is dropped just like an explicit failure.
                        if (success != null) {
                            if (success) {
                                imageFileInfoList.add(imageFileInfo);

                            } else {
                                Log.e(TAG, "Image Title: " + imageTitle + " Bookmark: " + imageBookmark + " add to renderer failed");
                            }
                        } else {
                            Log.e(TAG, "ERROR: json string is null");
                        }
                    } else {
                        Log.e(TAG, "ERROR: json string is null");
                    }
                } else {
                    Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // AsyncTask passes this list to onPostExecute on the UI thread.
        return imageFileInfoList;
    }

}
