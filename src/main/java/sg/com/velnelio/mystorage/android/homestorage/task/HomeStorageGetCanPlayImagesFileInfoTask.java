/*
 * Filters a list of images down to those a renderer can play, by asking the server once per image.
 * Each request is built from a fresh copy of the base URL with the renderer and item bookmarks
 * appended. The 200 body goes through HomeStorageUtils.repeatRequest, and the item is kept only
 * when the final string is exactly "0". Any other reply, status or exception drops the item and
 * the loop moves on. The returned list keeps input order and holds the same objects as the input,
 * unchanged.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetCanPlayImagesFileInfoTask extends AsyncTask<Object, Void, List<HomeStorageImageFileInfo>> {

    private static String TAG = "HomeStorageGetCanPlayImagesFileInfoTask";

    private Activity context;
    private List<HomeStorageImageFileInfo> imageFileInfos;
    private List<HomeStorageImageFileInfo> imageFileInfoList;
    private String url;
    private String rendererBookmark;

    private String authorization;

    public HomeStorageGetCanPlayImagesFileInfoTask(Activity context, String url, String rendererBookmark, List<HomeStorageImageFileInfo> imageFileInfos, String authorization){
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.imageFileInfos = imageFileInfos;
        // The output is a separate list; the input list is read but never modified.
        imageFileInfoList = new ArrayList<>();
        this.authorization = authorization;
    }

    @Override
    protected List<HomeStorageImageFileInfo> doInBackground(Object[] params) {

        // The input list must be non-null, since the loop sits outside any try. The checks run one
        // after another on the background thread, so the total time grows with the number of
        // images.
        for(int i = 0; i<imageFileInfos.size(); i++){
            HomeStorageImageFileInfo homeStorageImageFileInfo = imageFileInfos.get(i);
            String bookmark = homeStorageImageFileInfo.getImageBookmark();
            String title = homeStorageImageFileInfo.getImageTitle();
            // The base URL is copied again each pass, so parameters from one item never carry into
            // the next; item 2's URL has only item 2's bookmark.
            String strUrl = url;
            try {
                // A new client is created for every image rather than shared across the loop.
                HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                if (!strUrl.contains("http://") && !strUrl.contains("https://")) {
                    strUrl = "http://"+strUrl;
                }
                // appendUrl is given two name/value pairs, renderer and item, in that order.
                strUrl = HomeStorageUtils.appendUrl(strUrl, "renderer",rendererBookmark,"item",bookmark);
                android.util.Log.i(TAG, "Can Play URL: "+strUrl);
                HttpGet get = new HttpGet(strUrl);
                get.addHeader("Authorization",authorization);
                HttpResponse response = httpClient.execute(get);
                int code = response.getStatusLine().getStatusCode();
                if(code==200){
                    String responseString = EntityUtils.toString(response.getEntity());
                    if(responseString!=null){

                        // The string repeatRequest returns, not the first body, decides whether
                        // the image is kept.
                        String respString = HomeStorageUtils.repeatRequest(this.context, responseString, httpClient, strUrl, authorization);

                        // The match is exact: "0" keeps the item, while anything else, including
                        // "0" with surrounding spaces, drops it. A null return throws into the
                        // catch below, which also drops it.
                        if(respString.equals("0")){
                            imageFileInfoList.add(homeStorageImageFileInfo);
                        }else {
                            android.util.Log.e(TAG, "Image Title: "+title+ " Bookmark: "+bookmark+" can't support to play");
                        }

                    }else {
                        android.util.Log.e(TAG,"ERROR: json string is null");
                    }

                }
                else {
                    android.util.Log.e(TAG,"ERROR CODE: "+String.valueOf(code));
                    // Only this branch consumes the body and shuts the client down; the 200 branch
                    // does neither.
                    EntityUtils.consume(response.getEntity());
                    httpClient.getConnectionManager().shutdown();
                }
            }catch (Exception e) {
                // A failed check drops just this image and the loop carries on with the next one.
                e.printStackTrace();
            }
        }

        return imageFileInfoList;
    }
}
