/*
 * Sends an edit of an existing share, identified by share id and carrying its subject and member
 * list, to the server while a progress indicator is shown. The outcome, PRIVATE_SHARE_SUCCESS or
 * PRIVATE_SHARE_FAILED, is reported through OnPrivateShareCompleted. doInBackground returns the
 * status, and onPostExecute forwards any non-null status to the callback before hiding the
 * progress. When no ClientManager exists yet, the task initialises one from the main activity,
 * reports failure directly and returns null, so the callback is not called a second time. Client
 * errors are shown as a toast, and token or authentication failures also trigger a relogin.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;

public class FilePrivateShareEditTask extends AsyncTask<Void, Void, Integer> {

    private static final String LOG_TAG = "FilePrivateShareEditTask";

    public static final int PRIVATE_SHARE_SUCCESS = 0;
    public static final int PRIVATE_SHARE_FAILED = 1;

    private long mShareId;
    private String mShareSubject;
    private Activity mContext;
    OnPrivateShareCompleted mOnPrivateShareCompleted;

    List<ShareMember> mShareMemberList;

    public FilePrivateShareEditTask(Activity context, long shareId, String shareSubject, List<ShareMember> shareMember,
            OnPrivateShareCompleted onPrivateShareCompleted) {
        mContext = context;
        mShareId = shareId;
        mShareSubject = shareSubject;
        mShareMemberList = shareMember;
        mOnPrivateShareCompleted = onPrivateShareCompleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            // Runs only when a CommonManager instance already exists. It re-initialises that
            // instance with this activity before showing the progress.
            CommonManager.init(mContext);
            commonManager.showProgress(mContext, true, false);
        }
    }

    @Override
    protected void onPostExecute(final Integer status) {
        super.onPostExecute(status);
        L.i("onPostExecute");

        // A null status means doInBackground either already reported failure itself or found no
        // CommonManager, so nothing is forwarded.
        if (mOnPrivateShareCompleted != null && status != null) {
            mOnPrivateShareCompleted.onPrivateShareCompleted(status);
        }

        CommonManager commonManager = CommonManager.getInstance();
        if (commonManager != null) {
            commonManager.showProgress(mContext, false, false);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {

        L.i("doInBackground");

        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null) {
            CommonManager itsCommonManager = CommonManager.getInstance();
            // With neither manager available, the task ends with no callback at all.
            if (itsCommonManager == null) {
                return null;
            }
            // Initialising here does not retry the edit, so the caller must run a new task.
            ClientManager.init(itsCommonManager.getMainActivity());

            if (mOnPrivateShareCompleted != null) {
                mOnPrivateShareCompleted.onPrivateShareCompleted(PRIVATE_SHARE_FAILED);
            }
            return null;
        }

        ShareClient shareClient = clientManager.getShareClient();

        try {
            shareClient.editShare(mShareId, mShareSubject, mShareMemberList);
        } catch (SNCClientException e) {
            // The toast is posted through the activity's runOnUiThread instead of being shown
            // directly from doInBackground.
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin(mContext, e.getMessage());
            }

            return PRIVATE_SHARE_FAILED;
        } catch (Exception e) {
            Log.v(LOG_TAG, "edit share error:" + e.toString());
            return PRIVATE_SHARE_FAILED;
        }
        // Reached only when editShare returned without throwing.
        return PRIVATE_SHARE_SUCCESS;
    }

    public interface OnPrivateShareCompleted {
        /**
         * result is PRIVATE_SHARE_SUCCESS or PRIVATE_SHARE_FAILED.
         */
        void onPrivateShareCompleted(int result);
    }
}
