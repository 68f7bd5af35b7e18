/*
 * Renames one file on the server in the background, with CommonManager's shared progress indicator
 * shown while the request runs. A no-argument callback is called at the end whether or not the
 * rename worked, so callers that need the outcome must reload the file state themselves. Token and
 * authentication errors lead to relogin, and other errors are only logged.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

public class RenameFileTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = "RenameFileTask";

    private Context mContext;
    private long mFileId;
    private String mNewFileName;
    private boolean mAutoRename;
    private OnRenameCompleted mOnRenameCompleted;

    public RenameFileTask(
            Context context,
            long fileId,
            String newFileName,
            boolean autoRename,
            OnRenameCompleted onRenameCompleted
    ) {
        mContext = context;
        mFileId = fileId;
        mNewFileName = newFileName;
        mAutoRename = autoRename;
        mOnRenameCompleted = onRenameCompleted;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonManager manager = CommonManager.getInstance();
        if (manager != null) {
            // Paired with the hide call in onPostExecute. Both calls are skipped without notice
            // when CommonManager has no instance.
            manager.showProgress(mContext, true, false);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        CommonManager manager = CommonManager.getInstance();
        if (manager != null) {
            manager.showProgress(mContext, false, false);
        }

        if (mOnRenameCompleted != null) {
            mOnRenameCompleted.onRenameCompleted();
        }
    }

    @Override
    protected Void doInBackground(Void[] params) {
        ClientManager manager = ClientManager.getInstance();
        // Without an initialised client manager no request is made, yet onPostExecute still hides
        // the progress and fires the callback.
        if (manager == null)
            return null;
        try {
            manager.getFileClient().rename(
                    mFileId, mNewFileName, mAutoRename
            );
        } catch (SNCClientException e) {
            Log.e(LOG_TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                // The context is cast to Activity here, so a context that is not an Activity
                // throws a ClassCastException on this relogin path.
                CommonManager.relogin((Activity) mContext, e.getMessage());
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "rename file error:" + e.toString());
        }
        return null;
    }

    public interface OnRenameCompleted {
        void onRenameCompleted();
    }

}
