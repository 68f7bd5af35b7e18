/*
 * Loads photo metadata for a run of year-month groups, one authenticated GET per group, and hands
 * each group to the UI as a progress update. The constructor takes the group list, a start offset
 * into the first group and an item count for the last group, so that the requests together cover
 * one continuous window across groups. Each response is read into parallel lists of photo,
 * resource value, title, size, modification time and bookmark, plus an all-false selection list,
 * and published as a HomeStorageImageGroupFileInfo. The task's own result is always null; groups
 * arrive only through onProgressUpdate.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageYearMonthFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetImagesFileInfoTask extends AsyncTask<Object, HomeStorageImageGroupFileInfo, Void> {
    private static String TAG = "HomeStorageGetImagesFileInfoTask";
    private List<HomeStorageYearMonthFileInfo> yearMonthFileInfoList;
    private Activity context;
    /**
     * Offset of the first wanted item inside the first group of the list.
     */
    private int currentStartIndex;
    /**
     * Number of items to take from the last group; zero leaves the last group to the other paging
     * rules.
     */
    private int lastNeedCount;
    private String authorization;

    public HomeStorageGetImagesFileInfoTask(Activity context, List<HomeStorageYearMonthFileInfo> yearMonthFileInfoList, int currentStartIndex, int lastNeedCount, String authorization) {
        this.context = context;
        this.yearMonthFileInfoList = yearMonthFileInfoList;
        this.currentStartIndex = currentStartIndex;
        this.lastNeedCount = lastNeedCount;
        this.authorization = authorization;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        String yearMonth;
        String childCount;
        String yearChildCount;

        List<HomeStorageYearMonthFileInfo> listYearList = this.yearMonthFileInfoList;

        for (int i = 0; i < listYearList.size(); i++) {
            HomeStorageYearMonthFileInfo yearMonthFileInfo = listYearList.get(i);

            String url = yearMonthFileInfo.getUrl();
            Log.i(TAG, "YEAR/MONTH: " + yearMonthFileInfo.getYearMonth());
            Log.i(TAG, "URL: " + url);

            // The child count must parse as a decimal integer; this runs outside the try, so a bad
            // value ends the whole loop instead of skipping one group.
            int count = Integer.parseInt(yearMonthFileInfo.getChildCount());

            // One of three windows is chosen per group. With three groups of 10, 8 and 12 items,
            // currentStartIndex 4 and lastNeedCount 5: the first asks start=4, count=6, the middle
            // one sends no paging parameters and returns all 8, and the last asks start=0,
            // count=5, for 19 items in all.
            if ((i == listYearList.size() - 1) && (lastNeedCount != 0)) {
                // A single group is both first and last, so the offset and the last count apply
                // together: currentStartIndex 4 and lastNeedCount 5 give start=4, count=5.
                if (listYearList.size() == 1) {
                    Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
                    Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
                    Log.i(TAG, "count: " + String.valueOf(count));
                    url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(lastNeedCount));
                } else {
                    Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
                    Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
                    Log.i(TAG, "count: " + String.valueOf(count));
                    url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", "0", "count", String.valueOf(lastNeedCount));
                }
            } else if (i == 0) {
                Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
                Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
                Log.i(TAG, "count: " + String.valueOf(count));
                url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(count - currentStartIndex));
            } else {
                Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
                Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
                Log.i(TAG, "count: " + String.valueOf(count));
                // Middle groups, and a last group of several when lastNeedCount is 0, are fetched
                // whole with only the JSON format parameter.
                url = HomeStorageUtils.appendUrl(url, "fmt", "json");
            }

            Log.i(TAG, "URL: " + url);

            yearMonth = yearMonthFileInfo.getYearMonth();
            childCount = yearMonthFileInfo.getChildCount();
            yearChildCount = yearMonthFileInfo.getYearChildCount();

            // Fresh lists for each group, so every published group owns its own data and nothing
            // carries over from the previous group.
            List<String> photo = new ArrayList<String>();
            List<String> resValue = new ArrayList<String>();
            List<String> title = new ArrayList<String>();
            List<String> size = new ArrayList<String>();
            List<String> modificationTime = new ArrayList<String>();
            List<String> bookmark = new ArrayList<String>();
            List<Boolean> isSelected = new ArrayList<Boolean>();
            try {
                HttpClient httpclient = HomeStorageUtils.getNewHttpClient();

                // Prepending 'http://' to the URL if it's missing.
                if (!(url.contains("http://")) && !(url.contains("https://"))) {
                    url = "http://" + url;
                }

                HttpGet httpget = new HttpGet(url);
                httpget.addHeader("Authorization", authorization);

                HttpResponse httpresponse = httpclient.execute(httpget);
                int code = httpresponse.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) {
                    String jsonString = EntityUtils.toString(httpresponse.getEntity());
                    if (jsonString != null) {
                        // The first body is passed to HomeStorageUtils.repeatRequest with the same
                        // client, URL and authorization, and only the string it returns is parsed.
                        jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpclient, url, authorization);

                        HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                        List<String> itemPhoto = jsonReaders.getItemMetaResValueForPhoto();
                        List<String> itemResValue = jsonReaders.getItemMetaResValue();
                        List<String> itemTitle = jsonReaders.getItemTitle();
                        List<String> itemSize = jsonReaders.getItemMetaResSize();
                        List<String> itemModificationTime = jsonReaders.getItemMetaPvModificationTime();
                        List<String> itemBookmark = jsonReaders.getItemBookmark();

                        // One false flag per photo, so every photo in a newly published group
                        // starts unselected.
                        List<Boolean> isSelectedTemp = new ArrayList<Boolean>();

                        if (itemPhoto != null && itemPhoto.size() > 0) {
                            for (int j = 0; j < itemPhoto.size(); j++) {
                                isSelectedTemp.add(false);
                            }
                        }

                        // All six lists must be present and there must be at least one photo; only
                        // the photo list's size is checked, so the other lists are copied exactly
                        // as returned.
                        if (itemPhoto != null &&
                                itemResValue != null &&
                                itemTitle != null &&
                                itemSize != null &&
                                itemModificationTime != null &&
                                itemBookmark != null &&
                                itemPhoto.size() > 0) {
                            photo.addAll(itemPhoto);
                            resValue.addAll(itemResValue);
                            title.addAll(itemTitle);
                            size.addAll(itemSize);
                            modificationTime.addAll(itemModificationTime);
                            bookmark.addAll(itemBookmark);
                            isSelected.addAll(isSelectedTemp);
                        }

                        // An empty page leaves photo empty, so nothing is published for this group
                        // and an error is logged instead.
                        if (yearMonth != null && photo.size() > 0) {
                            HomeStorageImageGroupFileInfo imageGroupFileInfo =
                                    new HomeStorageImageGroupFileInfo(yearMonth,
                                            childCount,
                                            photo,
                                            resValue,
                                            title,
                                            size,
                                            modificationTime,
                                            bookmark,
                                            isSelected);
                            imageGroupFileInfo.setYearChildCount(yearChildCount);
                            // publishProgress hands the group to onProgressUpdate on the UI
                            // thread, so groups reach the UI one at a time, in list order, while
                            // later requests are still running.
                            publishProgress(imageGroupFileInfo);
                        } else {
                            Log.e(TAG, "ERROR: some field are null after json read");
                        }
                    } else {
                        Log.e(TAG, "ERROR: json string is null");
                    }
                } else {
                    // A non-200 reply skips this group: the body is consumed, the client's
                    // connection manager is shut down, and the loop moves on to the next group.
                    Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
                    EntityUtils.consume(httpresponse.getEntity());
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (
                    Exception e
                    )

            {
                // A failure affects only the current group; the loop goes on with the next one.
                e.printStackTrace();
            }
        }
        return null;
    }
}
