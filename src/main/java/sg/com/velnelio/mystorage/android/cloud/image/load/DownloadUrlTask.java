/*
 * Downloads a URL's content into a cache file and reports the outcome through an optional
 * OnDownloadCompleted callback. doInBackground derives a file name from the URL and gets a cache
 * path from Utils, storing it in mLocalPath. It then streams the body there with downloadUrlTo.
 * onPostExecute passes the result code together with mLocalPath to the callback.
 */
package sg.com.velnelio.mystorage.android.cloud.image.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class DownloadUrlTask extends AsyncTask<Void, String, Integer> {
    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;
    private static final String TAG = "DownloadUrlTask";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private String mUrl;
    private String mLocalPath;
    private OnDownloadCompleted mOnDownloadCompleted;
    /**
     * Starts as failure and only a successful downloadUrlTo changes it, so an exception or a false
     * return leaves DOWNLOAD_FAILED.
     */
    private int mDownloadResult = DOWNLOAD_FAILED;
    private Context mContext;

    public interface OnDownloadCompleted {
        void onCompleted(int result, String localPath);

    }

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
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // mLocalPath is null here only when the URL was empty, since doInBackground returned
        // before assigning it; after a failed download it still names the cache path, which may
        // hold an empty or partial file.
        if (mOnDownloadCompleted != null) {
            mOnDownloadCompleted.onCompleted(result, mLocalPath);
        }

    }

    @Override
    protected Integer doInBackground(Void... unused) {

        if (TextUtils.isEmpty(mUrl)) {
            return DOWNLOAD_FAILED;
        }

        String fileName = Utils.getFileName(mUrl);
        // With no usable name, the same fixed name is passed to Utils for every such URL.
        if (TextUtils.isEmpty(fileName)) {
            fileName = File.separator + "tmp";
        }
        mLocalPath = Utils.generateCacheFile(mContext, fileName);


        boolean succeeded = false;
        // downloadUrlTo catches only IOException, so this catch handles other exceptions, such as
        // a ClassCastException when the URL opens a non-HTTP connection, and leaves succeeded
        // false.
        try {
            succeeded = downloadUrlTo(mUrl, mLocalPath);
        } catch (Exception ex) {
            Log.v(TAG, "download files error:" + ex.toString());
        }

        if (succeeded) {
            mDownloadResult = DOWNLOAD_SUCCESS;
            publishProgress(fileName);
        }
        return mDownloadResult;
    }

    /**
     * Download the content of a URL and write it to a local file.
     *
     * @param urlString The URL to fetch
     * @param fileName  The path of the file to write to
     * @return true if successful, false otherwise
     */
    public boolean downloadUrlTo(String urlString, String fileName) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        FileOutputStream dos = null;

        try {
            // The output file is opened before connecting, so a failed connection still leaves an
            // empty file at fileName.
            dos = new FileOutputStream(fileName);
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(),
                    IO_BUFFER_SIZE);
            out = new BufferedOutputStream(dos, IO_BUFFER_SIZE);


            int oneByte;
            byte[] buffer = new byte[1024];
            // read returns the number of bytes actually filled, up to 1024, or -1 at end of
            // stream; only that count is written, so a final read of 300 bytes writes exactly 300.
            while ((oneByte = in.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, oneByte);
            }
            // Whatever is still buffered in out is written here, so a failed write is reported
            // before the method returns.
            out.flush();
            return true;
        } catch (final IOException ex) {
            Log.e(TAG, "Error in download file - " + ex);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
            // Closing out also closes dos beneath it; dos is closed directly only when out was
            // never created. Close errors are ignored and do not change the result.
            try {
                if (out != null) {
                    out.close();
                } else if (dos != null) {
                    dos.close();
                }
            } catch (final IOException e) {
            }
        }
        // Reached only after an IOException has been logged.
        return false;
    }


}
