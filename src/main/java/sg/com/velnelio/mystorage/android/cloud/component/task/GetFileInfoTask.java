/*
 * Fetches the server's metadata for one file id while a progress indicator is shown, then passes
 * the resulting FileResponse to OnGetFileInfoCompleted. doInBackground returns null when there is
 * no ClientManager or the request fails. In both outcomes onPostExecute hides the progress and
 * then calls the callback with the result. Token or authentication failures trigger a relogin.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

public class GetFileInfoTask extends AsyncTask<Void, Void, FileResponse> {

    public interface OnGetFileInfoCompleted {
        /**
         * file is null when the lookup failed for any reason.
         */
        void onCompleted(FileResponse file);
    }

    private static final String LOG_TAG = "RestoreFilesTask";

    private OnGetFileInfoCompleted mOnRestoreCompleted;
    private Context mContext;
    private long mFileId;

    public GetFileInfoTask(Context context, long fileId, OnGetFileInfoCompleted onRestoreCompleted) {
        mContext = context;
        mFileId = fileId;
        mOnRestoreCompleted = onRestoreCompleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            commonManager.showProgress(mContext, true, false);
        }
    }

    @Override
    protected void onPostExecute(final FileResponse file) {
        super.onPostExecute(file);

        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            commonManager.showProgress(mContext, false, false);
        }

        // Called even for a null result, after the progress is hidden. The callback given to the
        // constructor must not be null.
        mOnRestoreCompleted.onCompleted(file);
    }

    @Override
    protected FileResponse doInBackground(Void... params) {
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null) {
            return null;
        }

        FileClient client = clientManager.getFileClient();
        FileResponse response = null;

        try {
            response = client.getFileInfo(mFileId);
        } catch (SNCClientException e) {
            Log.e(LOG_TAG, "access error : " + e + " error code:" + e.getStatusCode());
            final int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                // The cast requires mContext to be an Activity on this path.
                CommonManager.relogin((Activity) mContext, e.getMessage());
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "get file info error:" + e.toString());
        }

        // Stays null unless getFileInfo returned normally.
        return response;
    }
}
