/*
 * Adds each playable video in a list to a renderer on a background thread, one HTTP GET per video,
 * and marks every attempted video with the outcome. Videos not marked as playable are skipped and
 * do not appear in the result. Each attempted video is appended with supportPlay set to 0 when the
 * status is 200 and the JSON success flag is true, and 1 for any other status, a missing flag, an
 * explicit failure or an exception. No progress is published, so the caller sees outcomes only
 * through the list delivered when the task finishes.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Progress type is Void, so outcomes reach the UI only through the final result.
 */
public class HomeStorageAddVideosToRendererTask extends AsyncTask<Object, Void, List<HomeStorageVideoFileInfo>> {
    private static String TAG = "HomeStorageAddVideosToRendererTask";

    private Activity context;
    private String url;
    /**
     * Sent unchanged with every request, so all videos in the batch get the same index.
     */
    private int index = 0;
    private String rendererBookmark;
    /**
     * Input videos, whose supportPlay flag is overwritten in place for every attempted item.
     */
    private List<HomeStorageVideoFileInfo> videoFileInfos;
    /**
     * Result list, filled in input order with every attempted video, accepted or not.
     */
    private List<HomeStorageVideoFileInfo> videoFileInfoList;
    private String authorization;

    public HomeStorageAddVideosToRendererTask(Activity context, String url, String rendererBookmark, int index, List<HomeStorageVideoFileInfo> videoFileInfos, String authorization) {
        this.context = context;
        this.url = url;
        this.rendererBookmark = rendererBookmark;
        this.index = index;
        this.videoFileInfos = videoFileInfos;
        videoFileInfoList = new ArrayList<HomeStorageVideoFileInfo>();
        this.authorization = authorization;

    }

    @Override
    protected List<HomeStorageVideoFileInfo> doInBackground(Object... params) {
        for (int i = 0; i < videoFileInfos.size(); i++) {
            HomeStorageVideoFileInfo videoFileInfo = videoFileInfos.get(i);
            // Videos where isVideoSupportPlay is false are skipped without a request and left out
            // of the result.
            if (videoFileInfo.isVideoSupportPlay()) {
                String videoTitle = videoFileInfo.getVideoTitle();
                String videoBookmark = videoFileInfo.getVideoBookmark();

                String requestUrl = url;
                try {
                    // A fresh client per video keeps each request independent of earlier ones.
                    HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
                    HttpResponse response;
                    // The scheme is added to the local copy, so the field url keeps its original
                    // value for the next video.
                    if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {
                        requestUrl = "http://" + requestUrl;
                    }

                    requestUrl = HomeStorageUtils.appendUrl(requestUrl, "renderer", rendererBookmark, "index", String.valueOf(index), "item", videoBookmark);
                    Log.i(TAG, "Add To Renderer URL: " + requestUrl);

                    HttpGet httpGet = new HttpGet(requestUrl);
                    httpGet.addHeader("Authorization", authorization);
                    response = httpClient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();

                    // The body is read only after a 200 status; other codes are marked 1 without
                    // reading it.
                    if (statusCode == HttpStatus.SC_OK) {
                        String message = EntityUtils.toString(response.getEntity());
                        if (message != null) {
                            // The response text is replaced by whatever
                            // HomeStorageUtils.repeatRequest returns for this client, URL and
                            // Authorization value, and that string is parsed.
                            message = HomeStorageUtils.repeatRequest(context, message, httpClient, requestUrl, authorization);
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(message);
                            Boolean success = jsonReaders.getSuccess();
                            if (success != null) {
                                if (success) {
                                    // 0 marks a successful add; for example, a 200 reply whose
                                    // JSON has success true ends here, while success false falls
                                    // to the next branch and gets 1.
                                    videoFileInfo.setSupportPlay(0);
                                    videoFileInfoList.add(videoFileInfo);
                                } else {
                                    videoFileInfo.setSupportPlay(1);
                                    videoFileInfoList.add(videoFileInfo);
                                    Log.e(TAG, "Video Title: " + videoTitle + " Bookmark: " + videoBookmark + " add to renderer failed");
                                }
                            } else {
                                // A reply where no success flag could be read counts as a failure.
                                videoFileInfo.setSupportPlay(1);
                                videoFileInfoList.add(videoFileInfo);
                                Log.e(TAG, "ERROR: json string is null");
                            }
                        } else {
                            videoFileInfo.setSupportPlay(1);
                            videoFileInfoList.add(videoFileInfo);
                            Log.e(TAG, "ERROR: json string is null");
                        }
                    } else {
                        videoFileInfo.setSupportPlay(1);
                        videoFileInfoList.add(videoFileInfo);
                        Log.e(TAG, "ERROR CODE: " + String.valueOf(statusCode));
                    }

                } catch (Exception e) {
                    videoFileInfo.setSupportPlay(1);
                    videoFileInfoList.add(videoFileInfo);
                    e.printStackTrace();
                }
            }
        }
        return videoFileInfoList;
    }
}
