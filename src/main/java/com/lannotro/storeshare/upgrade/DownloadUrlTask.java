/*
 * Downloads one URL into an app cache file on a background thread, then reports a result code and
 * the local path to a callback on the main thread. doInBackground derives a file name, builds the
 * cache path and calls downloadUrlTo, which streams the response to disk. onPostExecute then hands
 * the outcome to OnDownloadCompleted.
 */
package com.lannotro.storeshare.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lannotro.storeshare.upgrade.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用AsyncTask下载文件
 */
public class DownloadUrlTask extends AsyncTask<Void, String, Integer> {

    private static final String TAG = "DownloadUrlTask";

    //下载结果
    public static final int DOWNLOAD_FAILED = 1;
    public static final int DOWNLOAD_SUCCESS = 0;

    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private Context mContext;
    private String mUrl;
    private String mLocalPath;
    /**
     * Starts as failed and is set to success only after a complete copy.
     */
    private int mDownloadResult = DOWNLOAD_FAILED;
    private OnDownloadCompleted mOnDownloadCompleted;

    public DownloadUrlTask(Context context, String url, OnDownloadCompleted onDownloadCompleted) {
        mContext = context;
        mUrl = url;
        mOnDownloadCompleted = onDownloadCompleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (mOnDownloadCompleted != null) {
            mOnDownloadCompleted.onCompleted(integer, mLocalPath);
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (TextUtils.isEmpty(mUrl)) {
            return DOWNLOAD_FAILED;
        }

        boolean result = false;

        String strFilePath = Utils.getFileName(mUrl);
        // When no name can be taken from the URL, the separator followed by "tmp" is used.
        if (TextUtils.isEmpty(strFilePath)) {
            strFilePath = File.separator + "tmp";
        }

        // mLocalPath is set before the download, so the callback receives it even on failure, when
        // the file may be empty or partial.
        mLocalPath = Utils.generateCacheFile(mContext, strFilePath);
        try {
            result = downloadUrlTo(mUrl, mLocalPath);
        } catch (Exception e) {
            Log.v(TAG, "download files error:" + e.toString());
        }

        //下载成功，发布文件名
        if (result) {
            mDownloadResult = DOWNLOAD_SUCCESS;

            // Publishes the file name; onProgressUpdate here only calls the superclass.
            publishProgress(strFilePath);
        }

        return mDownloadResult;
    }

    public boolean downloadUrlTo(String urlString, String fileName) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        OutputStream o = null;

        try {
            // The output file is opened before connecting, so it is created even if the connection
            // then fails.
            o = new FileOutputStream(fileName);
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(o, IO_BUFFER_SIZE);

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks through two 8 KB buffers until end of stream. The method
            // returns true only after the final flush; any IOException returns false.
            while ((len = in.read(buf, 0, 1024)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (final IOException e) {
            Log.e(TAG, "Error in download file - " + e);
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) in.close();
            } catch (final IOException e) {
                // Ignore
            }
            try {
                // Closing the buffered stream also closes o, so o is closed directly only when the
                // wrapper was never created.
                if (out != null) out.close();
                else if (o != null) o.close();
            } catch (final IOException e) {
                // Ignore
            }
        }
        return false;
    }

    public interface OnDownloadCompleted {
        public void onCompleted(int resultCode, String localPath);
    }
}
