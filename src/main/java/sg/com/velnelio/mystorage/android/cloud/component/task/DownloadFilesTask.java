/*
 * Downloads a list of remote files into the local cache one after another while a progress
 * indicator is shown. doInBackground maps each FileResponse to a cache path and skips the transfer
 * when a file of the expected size is already there; otherwise it streams the file through
 * downloadUrlTo. Each path that ends up ready is published and reaches the OnDownloadCompleted
 * callback through onProgressUpdate. setAnonymous and setLinkCode choose between the link-code
 * download and the signed-in user's download, so they must be called before the task runs. Client
 * errors meaning an invalid token or failed authentication trigger a relogin.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.DownloadClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

public class DownloadFilesTask extends AsyncTask<Void, String, Void> {

    public interface OnDownloadCompleted {
        /**
         * type is 0 for every call from this class, and filePath is the local cache path of a file
         * that exists.
         */
        void onCompleted(int type, String filePath);
    }

    private static final String LOG_TAG = "DownloadFilesTask";
    private OnDownloadCompleted mOnDownloadCompleted;
    private Context mContext;
    private List<FileResponse> mFileList;

    private static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * When true, downloadUrlTo fetches by mLinkCode plus the file id instead of as the signed-in
     * user.
     */
    private boolean mAnonymous = false;
    private String mLinkCode;

    public DownloadFilesTask(Context context, List<FileResponse> files, OnDownloadCompleted onDownloadCompleted) {
        mContext = context;
        mFileList = files;
        mOnDownloadCompleted = onDownloadCompleted;
    }

    public void setAnonymous(boolean anonymous) {
        mAnonymous = anonymous;
    }

    public void setLinkCode(String code) {
        mLinkCode = code;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            commonManager.showProgress(mContext, true, true);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            commonManager.showProgress(mContext, false, true);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Reports only when the path still exists on disk, so a file removed after download is
        // skipped without notice.
        File file = new File(values[0]);
        if (file.exists()) {
            if (mOnDownloadCompleted != null) {
                mOnDownloadCompleted.onCompleted(0, values[0]);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        int size = mFileList.size();
        // An empty list returns at once, and the callback is never called.
        if (size <= 0) {
            return null;
        }

        boolean succeed = false;

        for (int i = 0; i < size; i++) {

            FileResponse file = mFileList.get(i);
            String path = file.getPath();
            // The "path" may be null.
            if (TextUtils.isEmpty(path)) {
                // Falls back to the bare name under the root before the cache path is derived. For
                // example, the name "a.jpg" gives "/a.jpg".
                path = File.separator + file.getName();
            }

            String localFilePath = LocalCacheManager.generateCacheFile(path);
            File localFile = new File(localFilePath);
            // A cached file is reused only when its length matches the reported size. A 1024-byte
            // file with a 1024-byte cache copy is published without network traffic, while a
            // 512-byte partial copy is downloaded again.
            if (!localFile.exists() || localFile.length() != file.getSize()) {
                // Reset for each file so that an exception from downloadUrlTo cannot leave an
                // earlier file's success in place.
                succeed = false;
                try {
                    succeed = downloadUrlTo(file.getId(), localFilePath);
                } catch (Exception e) {
                    Log.v(LOG_TAG, "download files error:" + e.toString());
                }

                // Failed files are only logged, and the loop goes on to the next file.
                if (succeed) {
                    publishProgress(localFilePath);
                }
            } else {
                publishProgress(localFilePath);
            }
        }

        return null;
    }

    /**
     * Returns true only after the whole stream has been copied and flushed to localPath. A missing
     * manager or client, a client error or an I/O error each give false.
     */
    public boolean downloadUrlTo(long fileId, String localPath) {
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null) {
            return false;
        }

        FileOutputStream fos = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // Opening the stream creates or truncates the local file before the client is checked,
            // so a failed attempt can leave a short file. The size check in doInBackground fetches
            // such a file again on the next run.
            fos = new FileOutputStream(new File(localPath));

            DownloadClient client = clientManager.getDownloadClient();
            if (client == null) {
                return false;
            }

            InputStream inStream;
            if (mAnonymous) {
                inStream = client.anonyDownloadFile(mLinkCode, fileId);
            } else {
                inStream = client.downloadFile(fileId);
            }
            in = new BufferedInputStream(inStream, IO_BUFFER_SIZE);
            out = new BufferedOutputStream(fos, IO_BUFFER_SIZE);

            int b;
            // Copies one byte per call, but both ends are buffered with IO_BUFFER_SIZE (8 KiB), so
            // the underlying streams see block-sized reads and writes.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            out.flush();

            return true;
        } catch (SNCClientException e) {
            Log.e(LOG_TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            // The cast requires mContext to be an Activity on this path.
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin((Activity) mContext, e.getMessage());
            }
            return false;
        } catch (final IOException e) {
            Log.e(LOG_TAG, "Error in download file - " + e);
            return false;
        } finally {
            try {
                // Closing the buffered writer also closes fos, so fos is closed directly only when
                // the wrapper was never created. Errors while closing are ignored.
                if (out != null) {
                    out.close();
                } else if (fos != null) {
                    fos.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
    }
}
