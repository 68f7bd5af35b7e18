/*
 * Checks each music item for playability on a renderer and returns all of them, flagged through
 * setSupportPlay. The flag is 0 when the final reply is exactly "0", and 1 for any other reply, a
 * null body, a status other than 200 or an exception. Unlike the image check, nothing is dropped,
 * so the output has one entry per input item, in input order. The input objects are changed in
 * place and the same references are added to the output. The caller's original list therefore sees
 * the flags as well. Each item gets its own client and GET with the renderer and item bookmarks
 * appended.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetCanPlayMusicFileInfoTask extends AsyncTask<Object, Void, List<HomeStorageMusicFileInfo>> {

    private static String TAG = "HomeStorageGetCanPlayMusicFileInfoTask";

    private Activity context;
    private List<HomeStorageMusicFileInfo> musicFileInfos;
    private List<HomeStorageMusicFileInfo> musicFileInfoList;
    private String url;
    private String rendererBookmark;

    private String authorization;

    public HomeStorageGetCanPlayMusicFileInfoTask(Activity context, String url, String rendererBookmark, List<HomeStorageMusicFileInfo> musicFileInfos, String authorization){
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.musicFileInfos = musicFileInfos;
        // The output is a separate list, but it holds the very objects from the input list.
        musicFileInfoList = new ArrayList<>();
        this.authorization = authorization;
    }

    @Override
    protected List<HomeStorageMusicFileInfo> doInBackground(Object[] params) {

        // The input list must be non-null, since the loop is outside the try. Requests run one at
        // a time, one per item.
        for(int i = 0; i<musicFileInfos.size(); i++){
            HomeStorageMusicFileInfo homeStorageMusicFileInfo = musicFileInfos.get(i);
            String bookmark = homeStorageMusicFileInfo.getMusicBookmark();
            String title = homeStorageMusicFileInfo.getMusicTitle();
            // The URL is rebuilt from the stored base each pass, so one item's bookmark never
            // leaks into the next request.
            String strUrl = url;
            try {
                HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                if (!strUrl.contains("http://") && !strUrl.contains("https://")) {
                    strUrl = "http://"+strUrl;
                }
                // Both pairs, renderer and item, are appended to the per-item copy; the stored url
                // field stays unchanged.
                strUrl = HomeStorageUtils.appendUrl(strUrl, "renderer",rendererBookmark,"item",bookmark);
                android.util.Log.i(TAG, "Can Play URL: "+strUrl);
                HttpGet get = new HttpGet(strUrl);
                get.addHeader("Authorization",authorization);
                HttpResponse response = httpClient.execute(get);
                int code = response.getStatusLine().getStatusCode();
                if(code==200){
                    String responseString = EntityUtils.toString(response.getEntity());
                    if(responseString!=null){

                        // repeatRequest gets this item's URL and the shared authorization, and its
                        // returned string decides the flag.
                        String respString = HomeStorageUtils.repeatRequest(this.context, responseString, httpClient, strUrl, authorization);

                        // Only the exact string "0" counts as playable. A null return throws into
                        // the catch, which marks the item 1.
                        if(respString.equals("0")){
                            homeStorageMusicFileInfo.setSupportPlay(0);
                            musicFileInfoList.add(homeStorageMusicFileInfo);
                        }else {
                            // A reply other than "0" still keeps the item, marked 1, and logs its
                            // title and bookmark.
                            homeStorageMusicFileInfo.setSupportPlay(1);
                            musicFileInfoList.add(homeStorageMusicFileInfo);
                            android.util.Log.e(TAG, "Music Title: "+title+ " Bookmark: "+bookmark+" can't support to play");
                        }

                    }else {
                        // A null body string is treated the same as a refusal: flag 1, item kept.
                        homeStorageMusicFileInfo.setSupportPlay(1);
                        musicFileInfoList.add(homeStorageMusicFileInfo);
                        android.util.Log.e(TAG,"ERROR: json string is null");
                    }

                }
                else {
                    // The body is consumed and the client shut down only on a status other than
                    // 200, and then the item is flagged 1.
                    EntityUtils.consume(response.getEntity());
                    httpClient.getConnectionManager().shutdown();
                    homeStorageMusicFileInfo.setSupportPlay(1);
                    musicFileInfoList.add(homeStorageMusicFileInfo);
                    android.util.Log.e(TAG,"ERROR CODE: "+String.valueOf(code));
                }
            }catch (Exception e) {
                // An exception from building, sending or reading marks the item 1 and keeps it, so
                // one failure does not stop the loop.
                homeStorageMusicFileInfo.setSupportPlay(1);
                musicFileInfoList.add(homeStorageMusicFileInfo);
                e.printStackTrace();
            }
        }

        // The list always has the same length and order as the input, each item flagged 0 or 1.
        return musicFileInfoList;
    }
}
