/*
 * Adds each playable music item in a list to a renderer on a background thread, one HTTP GET per
 * item, and records the outcome on the item itself. Items that are not marked as playable are
 * skipped. Each attempted item is appended to the result list with supportPlay set to 0 if the
 * request was accepted and 1 otherwise. In most outcomes the item is also published as progress as
 * soon as its request finishes, so the UI can update before the whole batch is done. Acceptance
 * needs a 200 status and a JSON reply whose success flag is true.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * The progress type is the music item itself, which lets onProgressUpdate refresh a single entry.
 */
public class HomeStorageAddMusicToRendererTask extends AsyncTask<Object, HomeStorageMusicFileInfo, List<HomeStorageMusicFileInfo>> {
    private static String TAG = "HomeStorageAddMusicToRendererTask";

    private Activity context;
    private String url;
    /**
     * The same insertion index is sent for every item in the batch.
     */
    private int index = 0;
    private String rendererBookmark;
    /**
     * Input items; the task changes their supportPlay flag in place, so the caller's objects
     * reflect the outcome.
     */
    private List<HomeStorageMusicFileInfo> musicFileInfos;
    /**
     * Result list holding every attempted item, both accepted and failed, in input order.
     */
    private List<HomeStorageMusicFileInfo> musicFileInfoList;
    private String authorization;

    public HomeStorageAddMusicToRendererTask(Activity context, String url, String rendererBookmark, int index, List<HomeStorageMusicFileInfo> musicFileInfos, String authorization) {
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.index = index;
        this.musicFileInfos = musicFileInfos;
        musicFileInfoList = new ArrayList<HomeStorageMusicFileInfo>();
        this.authorization = authorization;

    }

    @Override
    protected List<HomeStorageMusicFileInfo> doInBackground(Object... params) {
        for (int i = 0; i < musicFileInfos.size(); i++) {
            HomeStorageMusicFileInfo musicFileInfo = musicFileInfos.get(i);
            // Items where isMusicSupportPlay is false get no request and no flag change, and they
            // do not appear in the returned list.
            if (musicFileInfo.isMusicSupportPlay()) {
                String musicTitle = musicFileInfo.getMusicTitle();
                String musicBookmark = musicFileInfo.getMusicBookmark();

                String requestUrl = url;
                try {
                    HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                    HttpResponse response;
                    if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {
                        requestUrl = "http://" + requestUrl;
                    }

                    requestUrl = HomeStorageUtils.appendUrl(requestUrl, "renderer", rendererBookmark, "index", String.valueOf(index), "item", musicBookmark);
                    Log.i(TAG, "Add To Renderer URL: " + requestUrl);

                    HttpGet httpGet = new HttpGet(requestUrl);
                    httpGet.addHeader("Authorization", authorization);
                    response = httpClient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();

                    // Here the body is read only for a 200 response; other codes go straight to
                    // the failure branch.
                    if (statusCode == HttpStatus.SC_OK) {
                        String message = EntityUtils.toString(response.getEntity());
                        if (message != null) {
                            // The body is passed through HomeStorageUtils.repeatRequest with the
                            // same client, URL and Authorization value, and the returned string is
                            // what gets parsed.
                            message = HomeStorageUtils.repeatRequest(context, message, httpClient, requestUrl, authorization);
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(message);
                            Boolean success = jsonReaders.getSuccess();
                            if (success != null) {
                                if (success) {
                                    // 0 marks the item as added; each failure branch below writes
                                    // 1, so the caller can tell outcomes apart from the flag on
                                    // each returned item.
                                    musicFileInfo.setSupportPlay(0);
                                    musicFileInfoList.add(musicFileInfo);
                                    publishProgress(musicFileInfo);
                                } else {
                                    musicFileInfo.setSupportPlay(1);
                                    musicFileInfoList.add(musicFileInfo);
                                    publishProgress(musicFileInfo);
                                    Log.e(TAG, "Music Title: " + musicTitle + " Bookmark: " + musicBookmark + " add to renderer failed");
                                }
                            } else {
                                // A reply without a readable success flag is treated the same as
                                // an explicit failure.
                                musicFileInfo.setSupportPlay(1);
                                musicFileInfoList.add(musicFileInfo);
                                publishProgress(musicFileInfo);
                                Log.e(TAG, "ERROR: json string is null");
                            }
                        } else {
                            // This branch records the failure but publishes no progress for the
                            // item.
                            musicFileInfo.setSupportPlay(1);
                            musicFileInfoList.add(musicFileInfo);
                            Log.e(TAG, "ERROR: json string is null");
                        }
                    } else {
                        musicFileInfo.setSupportPlay(1);
                        musicFileInfoList.add(musicFileInfo);
                        publishProgress(musicFileInfo);
                        Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
                    }

                } catch (Exception e) {
                    musicFileInfo.setSupportPlay(1);
                    musicFileInfoList.add(musicFileInfo);
                    publishProgress(musicFileInfo);
                    e.printStackTrace();
                }
            }
        }
        // The returned list holds only the items that were attempted, so its size can be smaller
        // than the input's.
        return musicFileInfoList;
    }
}
