/*
 * Turns a list of years into a flat list of year-month groups by asking the server for each year's
 * children, one authenticated GET per year. Each year URL gets sort and fmt=json parameters, and
 * the reply is read for the year's title and the item titles, URLs and child counts. Every month
 * item becomes a HomeStorageYearMonthFileInfo titled year/month that also carries the year's total
 * count. Months are appended in year order and reply order. The list is returned even when some or
 * all years fail, which leaves it shorter or empty.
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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageYearFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageYearMonthFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetMonthTask extends AsyncTask<Object, Void, List<HomeStorageYearMonthFileInfo>> {
    private static String TAG = "HomeStorageGetMonthTask";
    private String url;
    private Activity context;
    /**
     * True asks for ascending title order, false for descending; it also decides at which end of
     * the reply the year's own entry is expected.
     */
    private Boolean reverse;
    private String authorization;

    private List<HomeStorageYearFileInfo> yearFileInfos;
    private List<HomeStorageYearMonthFileInfo> yearMonthFileInfos;

    public HomeStorageGetMonthTask(Activity context, List<HomeStorageYearFileInfo> yearFileInfos, Boolean reverse, String authorization) {
        this.context = context;
        this.yearFileInfos = yearFileInfos;
        // Created in the constructor, so each task instance fills and returns its own list.
        this.yearMonthFileInfos = new ArrayList<HomeStorageYearMonthFileInfo>();
        this.reverse = reverse;
        this.authorization = authorization;
    }

    @Override
    protected List<HomeStorageYearMonthFileInfo> doInBackground(Object[] objects) {
        for (int i = 0; i < yearFileInfos.size(); i++) {
            HomeStorageYearFileInfo yearFileInfo = yearFileInfos.get(i);

            yearFileInfo.getYear();
            String yearUrl = yearFileInfo.getYearUrl();

            try {
                HttpClient httpclient = HomeStorageUtils.getNewHttpClient();

                // Prepending 'http://' to the URL if it's missing.
                if (!(yearUrl.contains("http://")) && !(yearUrl.contains("https://"))) {
                    yearUrl = "http://" + yearUrl;

                    if (reverse) {
                        yearUrl = HomeStorageUtils.appendUrl(yearUrl, "sort", "title=ascending", "fmt", "json");
                    } else {
                        yearUrl = HomeStorageUtils.appendUrl(yearUrl, "sort", "title=descending", "fmt", "json");
                    }
                } else {
                    if (reverse) {
                        yearUrl = HomeStorageUtils.appendUrl(yearUrl, "sort", "title=ascending", "fmt", "json");
                    } else {
                        yearUrl = HomeStorageUtils.appendUrl(yearUrl, "sort", "title=descending", "fmt", "json");
                    }
                }

                HttpGet httpget = new HttpGet(yearUrl);
                httpget.addHeader("Authorization", authorization);

                HttpResponse httpresponse = httpclient.execute(httpget);
                int code = httpresponse.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) {
                    String jsonString = EntityUtils.toString(httpresponse.getEntity());
                    if (jsonString != null) {
                        // The first body is passed to HomeStorageUtils.repeatRequest with the same
                        // client, URL and authorization, and only the string it returns is parsed.
                        jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpclient, yearUrl, authorization);

                        HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);

                        String title = jsonReaders.getTitle();
                        List<String> monthTitleValue = jsonReaders.getItemTitle();
                        List<String> url = jsonReaders.getItemUrl();
                        List<String> count = jsonReaders.getItemChildCount();

                        // Titles, URLs and counts must line up one to one, and more than one item
                        // is needed because one of them is the year's own entry rather than a
                        // month; a reply holding only that entry yields no months.
                        if (monthTitleValue != null && url != null && monthTitleValue.size() == url.size() && count.size() == monthTitleValue.size() && monthTitleValue.size() > 1) {
                            // The year's own entry comes first in ascending order and last in descending order
                            if (reverse) {
                                // With three items in ascending order, index 0 supplies the year's
                                // count and indices 1 and 2 become months; a year title 2019 and
                                // an item title 05 give 2019/05.
                                String yearChildCount = count.get(0);
                                for (int index = 1; index < url.size(); index++) {
                                    String monthTitle = title + "/" + monthTitleValue.get(index);

                                    HomeStorageYearMonthFileInfo yearMonthFileInfo =
                                            new HomeStorageYearMonthFileInfo(monthTitle, url.get(index), count.get(index));
                                    yearMonthFileInfo.setYearChildCount(yearChildCount);
                                    yearMonthFileInfos.add(yearMonthFileInfo);
                                }
                            } else {
                                // In descending order the last count belongs to the year, and the
                                // loop stops one short of the end so that this entry is not added
                                // as a month.
                                String yearChildCount = count.get(count.size() - 1);
                                for (int index = 0; index < url.size() - 1; index++) {
                                    String monthTitle = title + "/" + monthTitleValue.get(index);

                                    HomeStorageYearMonthFileInfo yearMonthFileInfo =
                                            new HomeStorageYearMonthFileInfo(monthTitle, url.get(index), count.get(index));
                                    yearMonthFileInfo.setYearChildCount(yearChildCount);
                                    yearMonthFileInfos.add(yearMonthFileInfo);
                                }
                            }
                        } else {
                            Log.e(TAG, "ERROR: some field are null after json read");
                        }
                    } else {
                        Log.e(TAG, "ERROR: json string is null");
                    }
                } else {
                    // A non-200 reply skips this year; the body is read only so that it can be
                    // logged.
                    Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
                    Log.e(TAG, "ERROR MESSAGE: " + EntityUtils.toString(httpresponse.getEntity()));
                }
            } catch (Exception e) {
                // Exceptions are caught per year, so the later years are still fetched.
                e.printStackTrace();
            }
        }

        return yearMonthFileInfos;
    }
}
