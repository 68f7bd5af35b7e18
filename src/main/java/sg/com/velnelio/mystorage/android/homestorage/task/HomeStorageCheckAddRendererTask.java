/*
 * Checks, for each music item, whether a renderer can play it and, if it can, adds it to the
 * renderer, all on a background thread. Each item triggers up to two HTTP GETs: a check request
 * carrying renderer and item parameters, then an add request carrying renderer, index and item.
 * The item counts as supported only when the check reply, after HomeStorageUtils.repeatRequest, is
 * exactly the string 0. It counts as added only when the add request returns 200 with a JSON
 * success flag of true. Each item is flagged 0 on success or 1 on any failure, appended to the
 * result, and in most cases also published as progress.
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

public class HomeStorageCheckAddRendererTask extends AsyncTask<Object, HomeStorageMusicFileInfo, List<HomeStorageMusicFileInfo>> {
    private static String TAG = "HomeStorageCheckAddRendererTask";
    private Activity context;
    /**
     * Base URL for the playability check; the renderer and item parameters are appended for each
     * item.
     */
    private String checkIsSupportUrl;
    /**
     * Base URL for the add step; the renderer, index and item parameters are appended for each
     * item.
     */
    private String addFileUrl;
    /**
     * The same index is used in every add request of the batch.
     */
    private int index = 0;
    private String rendererBookmark;
    /**
     * Input items, whose supportPlay flag is set in place, with no isMusicSupportPlay filter
     * applied beforehand.
     */
    private List<HomeStorageMusicFileInfo> musicFileInfos;
    /**
     * Result list holding every input item in order, each flagged with its outcome.
     */
    private List<HomeStorageMusicFileInfo> musicFileInfoList;
    private String authorization;

    public HomeStorageCheckAddRendererTask(Activity context, String checkIsSupportUrl, String addFileUrl, String rendererBookmark, int index, List<HomeStorageMusicFileInfo> musicFileInfos, String authorization) {
        this.context = context;
        this.checkIsSupportUrl = checkIsSupportUrl;
        this.addFileUrl = addFileUrl;
        this.rendererBookmark = rendererBookmark;
        this.index = index;
        this.musicFileInfos = musicFileInfos;
        musicFileInfoList = new ArrayList<HomeStorageMusicFileInfo>();
        this.authorization = authorization;

    }

    @Override
    protected List<HomeStorageMusicFileInfo> doInBackground(Object... params) {
        // Unlike the add-only tasks, every item is tried here, because the check request itself
        // decides playability.
        for (int i = 0; i < musicFileInfos.size(); i++) {
            HomeStorageMusicFileInfo musicFileInfo = musicFileInfos.get(i);
            String musicBookmark = musicFileInfo.getMusicBookmark();
            String musicTitle = musicFileInfo.getMusicTitle();
            // Fresh local copies of the base URLs each iteration keep the appended parameters from
            // piling up across items.
            String checkUrl = checkIsSupportUrl;
            String addUrl = addFileUrl;

            try {
                HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                HttpResponse response;
                checkUrl = appendCheckMediaSupport(checkUrl, rendererBookmark, musicBookmark);
                Log.i(TAG, "Check media support in Renderer URL: " + checkUrl);
                // Timestamps before each request allow the check and add latencies to be compared
                // in the log.
                Log.i(TAG, "System current time: " + System.currentTimeMillis());

                HttpGet httpGet = new HttpGet(checkUrl);
                httpGet.addHeader("Authorization", authorization);
                response = httpClient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // A non-200 check status skips the add step and marks the item 1.
                if (statusCode == HttpStatus.SC_OK) {
                    String message = EntityUtils.toString(response.getEntity());
                    if (message != null) {
                        message = HomeStorageUtils.repeatRequest(context, message, httpClient, checkUrl, authorization);
                        // The comparison is exact, so any other reply, such as 1 or 0 with
                        // surrounding whitespace, is treated as unsupported.
                        if (message.equals("0")) {
                            Log.i(TAG, "Media (" + musicTitle + ") supports to play in renderer.");
                            // The add step has its own try, so an exception there is logged as an
                            // add failure and kept apart from check failures.
                            try {
                                // The add step uses a separate client and response from the check
                                // request.
                                HttpClient addClient = HomeStorageUtils.getNewHttpClient();
                                HttpResponse addResponse;
                                addUrl = appendAddMedia(addUrl, rendererBookmark, index, musicBookmark);
                                Log.i(TAG, "Add media to Renderer URL: " + addUrl);

                                Log.i(TAG, "System current time: " + System.currentTimeMillis());

                                HttpGet addGet = new HttpGet(addUrl);
                                addGet.addHeader("Authorization", authorization);
                                addResponse = addClient.execute(addGet);
                                StatusLine addLine = addResponse.getStatusLine();
                                int addCode = addLine.getStatusCode();

                                if (addCode == HttpStatus.SC_OK) {
                                    String addMessage = EntityUtils.toString(addResponse.getEntity());
                                    if (addMessage != null) {
                                        // The add reply goes through repeatRequest with the add
                                        // client and add URL, not the check ones.
                                        addMessage = HomeStorageUtils.repeatRequest(context, addMessage, addClient, addUrl, authorization);
                                        HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(addMessage);
                                        Boolean success = jsonReaders.getSuccess();
                                        if (success != null) {
                                            if (success) {
                                                // 0 is written only when both requests succeeded;
                                                // for example, a check reply of 0 followed by an add
                                                // reply with success true ends here.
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
                                            musicFileInfo.setSupportPlay(1);
                                            musicFileInfoList.add(musicFileInfo);
                                            publishProgress(musicFileInfo);
                                            Log.e(TAG, "Failed to add file to renderer");
                                        }
                                    } else {
                                        // This branch marks the failure but publishes no progress
                                        // for the item.
                                        musicFileInfo.setSupportPlay(1);
                                        musicFileInfoList.add(musicFileInfo);
                                        Log.e(TAG, "Failed to add file to renderer");
                                    }
                                } else {
                                    musicFileInfo.setSupportPlay(1);
                                    musicFileInfoList.add(musicFileInfo);
                                    publishProgress(musicFileInfo);
                                    Log.e(TAG, "Failed to add file to renderer");
                                }
                            } catch (Exception ex) {
                                musicFileInfo.setSupportPlay(1);
                                musicFileInfoList.add(musicFileInfo);
                                publishProgress(musicFileInfo);
                                Log.e(TAG, "Failed to add file to renderer");
                                ex.printStackTrace();
                            }

                        } else {
                            // Reached when the check reply is anything other than 0, so no add
                            // request is sent.
                            musicFileInfo.setSupportPlay(1);
                            musicFileInfoList.add(musicFileInfo);
                            publishProgress(musicFileInfo);
                            Log.e(TAG, "Don't support to play");
                            Log.e(TAG, "Music Title: " + musicTitle + " Bookmark: " + musicBookmark + " can't support to play");
                        }
                    } else {
                        musicFileInfo.setSupportPlay(1);
                        musicFileInfoList.add(musicFileInfo);
                        publishProgress(musicFileInfo);
                        Log.e(TAG, "Don't support to play");
                        Log.e(TAG, "ERROR: json string is null");
                    }
                } else {
                    musicFileInfo.setSupportPlay(1);
                    musicFileInfoList.add(musicFileInfo);
                    publishProgress(musicFileInfo);
                    Log.e(TAG, "Don't support to play");
                }


            } catch (Exception e) {
                musicFileInfo.setSupportPlay(1);
                musicFileInfoList.add(musicFileInfo);
                publishProgress(musicFileInfo);
                Log.e(TAG, "Don't support to play");
                e.printStackTrace();
            }
        }

        return musicFileInfoList;
    }

    private String checkHttpUrlFormat(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        return url;

    }

    /**
     * Builds the check URL from a base URL, a renderer bookmark and an item bookmark, with no
     * index parameter.
     */
    private String appendCheckMediaSupport(String url, String rendererBookmark, String getBookmark) {
        url = checkHttpUrlFormat(url);
        return HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "item", getBookmark);
    }

    /**
     * Builds the add URL, with the index between the renderer and item parameters, matching the
     * order the add-only tasks use.
     */
    private String appendAddMedia(String url, String rendererBookmark, int index, String getBookmark) {
        url = checkHttpUrlFormat(url);
        return HomeStorageUtils.appendUrl(url, "renderer", rendererBookmark, "index", String.valueOf(index), "item", getBookmark);
    }
}
