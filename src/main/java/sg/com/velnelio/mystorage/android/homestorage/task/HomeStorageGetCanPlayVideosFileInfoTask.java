/*
 * Marks each video with whether a renderer can play it and returns every input item, none dropped.
 * For each video a new client sends one authorized GET to a fresh copy of the base URL with
 * renderer and item bookmarks appended. The 200 body goes through HomeStorageUtils.repeatRequest,
 * and setSupportPlay gets 0 only when the final string is exactly "0". It gets 1 on any other
 * reply, a null body, a status other than 200 or an exception. The flag is written onto the
 * caller's own objects, and those same references fill the output list. That list therefore
 * matches the input in length and order.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetCanPlayVideosFileInfoTask extends AsyncTask<Object, Void, List<HomeStorageVideoFileInfo>> {

    private static String TAG = "HomeStorageGetCanPlayVideosFileInfoTask";

    private Activity context;
    private List<HomeStorageVideoFileInfo> videoFileInfos;
    private List<HomeStorageVideoFileInfo> videoFileInfoList;
    private String url;
    private String rendererBookmark;

    private String authorization;

    public HomeStorageGetCanPlayVideosFileInfoTask(Activity context, String url, String rendererBookmark, List<HomeStorageVideoFileInfo> videoFileInfos, String authorization){
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.videoFileInfos = videoFileInfos;
        // A separate output list, filled with the same video objects as the input.
        videoFileInfoList = new ArrayList<>();
        this.authorization = authorization;
    }

    @Override
    protected List<HomeStorageVideoFileInfo> doInBackground(Object[] params) {

        // The video list must be non-null, because the loop is not inside the try; each item is
        // checked in turn.
        for(int i = 0; i< videoFileInfos.size(); i++){
            HomeStorageVideoFileInfo homeStorageVideoFileInfo = videoFileInfos.get(i);
            String bookmark = homeStorageVideoFileInfo.getVideoBookmark();
            String title = homeStorageVideoFileInfo.getVideoTitle();
            // Each pass starts again from the stored base URL, so the second video's request
            // carries only its own item bookmark.
            String strUrl = url;
            try {
                HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                if (!strUrl.contains("http://") && !strUrl.contains("https://")) {
                    strUrl = "http://"+strUrl;
                }
                // appendUrl receives renderer then item; the result is used for the log, the GET
                // and repeatRequest.
                strUrl = HomeStorageUtils.appendUrl(strUrl, "renderer",rendererBookmark,"item",bookmark);
                android.util.Log.i(TAG, "Can Play URL: "+strUrl);
                HttpGet get = new HttpGet(strUrl);
                get.addHeader("Authorization",authorization);
                HttpResponse response = httpClient.execute(get);
                int code = response.getStatusLine().getStatusCode();
                // Only status 200 leads to reading the body; every other status ends in flag 1.
                if(code==200){

                    String responseString = EntityUtils.toString(response.getEntity());
                    if(responseString!=null){

                        // The string repeatRequest returns, rather than the first body, is
                        // compared below.
                        String respString = HomeStorageUtils.repeatRequest(this.context, responseString, httpClient, strUrl, authorization);

                        // An exact "0" gives flag 0. A null return throws into the catch and gives
                        // 1.
                        if(respString.equals("0")){
                            homeStorageVideoFileInfo.setSupportPlay(0);
                            videoFileInfoList.add(homeStorageVideoFileInfo);
                        }else {
                            // Any other reply keeps the video with flag 1 and logs its title and
                            // bookmark.
                            homeStorageVideoFileInfo.setSupportPlay(1);
                            videoFileInfoList.add(homeStorageVideoFileInfo);
                            android.util.Log.e(TAG, "Video Title: "+title+ " Bookmark: "+bookmark+" can't support to play");
                        }

                    }else {
                        // A null body string also keeps the video, flagged 1.
                        homeStorageVideoFileInfo.setSupportPlay(1);
                        videoFileInfoList.add(homeStorageVideoFileInfo);
                        android.util.Log.e(TAG,"ERROR: json string is null");
                    }
                }
                else {
                    // Only this branch consumes the body and shuts the client down before flagging
                    // the video 1.
                    EntityUtils.consume(response.getEntity());
                    httpClient.getConnectionManager().shutdown();
                    homeStorageVideoFileInfo.setSupportPlay(1);
                    videoFileInfoList.add(homeStorageVideoFileInfo);
                    android.util.Log.e(TAG,"ERROR CODE: "+String.valueOf(code));
                }
            }catch (Exception e) {
                // An exception flags the video 1 and keeps it, and the loop goes on to the next
                // one.
                homeStorageVideoFileInfo.setSupportPlay(1);
                videoFileInfoList.add(homeStorageVideoFileInfo);
                e.printStackTrace();
            }
        }

        // Every input video is present, flagged 0 or 1, in its original order.
        return videoFileInfoList;
    }
}
