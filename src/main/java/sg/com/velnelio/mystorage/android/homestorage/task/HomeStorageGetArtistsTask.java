/*
 * Fetches an artist list with one authorized GET and builds a HomeStorageArtistFileInfo for each
 * index of three lists read from the JSON reply: titles, URLs and child counts. The 200 body first
 * goes through HomeStorageUtils.repeatRequest, and the string it returns is what gets parsed. A
 * non-null result always holds at least one artist. Failure comes back as null, never as an empty
 * list, so callers must check for null before using it.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageArtistFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetArtistsTask extends AsyncTask<Object, Void, List<HomeStorageArtistFileInfo>> {

    private static String TAG = "HomeStorageGetArtistsTask";

    private Activity context;
    private List<HomeStorageArtistFileInfo> artistFileInfos;
    private String url;

    private String authorization;

    public HomeStorageGetArtistsTask(Activity context, String url, String authorization){
        this.context = context;
        this.url = url;
        // Every failure below, an exception included, replaces this with null.
        artistFileInfos = new ArrayList<>();
        this.authorization = authorization;
    }

    @Override
    protected List<HomeStorageArtistFileInfo> doInBackground(Object[] params) {

        try {
            HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://"+url;
            }
            HttpGet get = new HttpGet(url);
            get.addHeader("Authorization",authorization);
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine ().getStatusCode();
            // A status other than 200 is logged and the body is not read.
            if(code==200){
                String responseString = EntityUtils.toString(response.getEntity());
                if(responseString!=null){
                    // repeatRequest gets the context, first body, client, URL and authorization.
                    // Its return value replaces the first body for parsing.
                    String respString = HomeStorageUtils.repeatRequest(this.context, responseString, httpClient, url, authorization);
                    HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(respString);
                    List<String> title = homeStorageJsonReaders.getItemTitle();
                    List<String> urlList = homeStorageJsonReaders.getItemUrl();
                    List<String> childCount = homeStorageJsonReaders.getItemChildCount();
                    // All three lists must be present; any one missing gives null.
                    if(title!=null&&urlList!=null&&childCount!=null){
                        // The three sizes must match and be above zero. For example, 3 titles, 3
                        // URLs and 2 child counts gives null, and 0 items of each also gives null
                        // instead of an empty list.
                        if(title.size()==urlList.size() && title.size()==childCount.size() && urlList.size()>0){
                            for(int i = 0; i<title.size(); i++){
                                // Entries are matched only by position: title i, URL i and child
                                // count i form one artist.
                                HomeStorageArtistFileInfo homeStorageArtistFileInfo = new HomeStorageArtistFileInfo(title.get(i), urlList.get(i), childCount.get(i));
                                artistFileInfos.add(homeStorageArtistFileInfo);
                            }
                        }else {
                            // This branch covers mismatched sizes and empty lists, though the log
                            // text speaks of null fields.
                            android.util.Log.e(TAG,"ERROR: some field are null after json read");
                            artistFileInfos = null;
                        }
                    }else {
                        android.util.Log.e(TAG,"ERROR: some field are null after json read");
                        artistFileInfos = null;
                    }
                }else {
                    android.util.Log.e(TAG,"ERROR: json string is null");
                    artistFileInfos = null;
                }

            }else {
                android.util.Log.e(TAG,"ERROR CODE: "+String.valueOf(code));
                artistFileInfos = null;
            }
        }catch (Exception e) {
            // An exception sets the result to null, like the other failures.
            e.printStackTrace();
            artistFileInfos = null;
        }

        // A non-null list has at least one entry, because the size check requires non-empty lists
        // before the loop adds items.
        return artistFileInfos;
    }
}
