/*
 * Creates a private share of one file for a list of members under a subject, showing a progress
 * indicator while it runs. The outcome, PRIVATE_SHARE_SUCCESS or PRIVATE_SHARE_FAILED, is reported
 * through OnPrivateShareCompleted. doInBackground returns the status, and onPostExecute forwards
 * it if non-null before hiding the progress. When no ClientManager exists, the task initialises
 * one from the main activity, reports failure directly and returns null so that onPostExecute does
 * not report again. On a client error the message is shown as a toast through the activity, and
 * token or authentication failures trigger a relogin.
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

public class FilePrivateShareTask extends AsyncTask<Void, Void, Integer> {

    private static final String LOG_TAG = "FilePrivateShareTask";

    public static final int PRIVATE_SHARE_SUCCESS = 0;
    public static final int PRIVATE_SHARE_FAILED = 1;

    private long mFileId;
    private String mShareSubject;
    private Activity mContext;
    OnPrivateShareCompleted mOnPrivateShareCompleted;

    List<ShareMember> mShareMemberList;

    public FilePrivateShareTask(Activity context, long fileId, String shareSubject, List<ShareMember> shareMember,
                                OnPrivateShareCompleted onPrivateShareCompleted) {
        mContext = context;
        mFileId = fileId;
        mShareSubject = shareSubject;
        mShareMemberList = shareMember;
        mOnPrivateShareCompleted = onPrivateShareCompleted;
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
    protected void onPostExecute(final Integer status) {
        super.onPostExecute(status);

        // Skipped for null, which marks the paths in doInBackground that either already reported
        // or found no CommonManager.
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

        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null) {
            L.i(" clientManager is null");
            CommonManager itsCommonManager = CommonManager.getInstance();
            // Without a CommonManager the task ends with no callback.
            if (itsCommonManager == null) {
                return null;
            }
            // The share is not attempted after this initialisation. Failure is reported, and a new
            // task is needed to try again.
            ClientManager.init(itsCommonManager.getMainActivity());

            if (mOnPrivateShareCompleted != null) {
                mOnPrivateShareCompleted.onPrivateShareCompleted(PRIVATE_SHARE_FAILED);
            }
            return null;
        }

        // Runs before each create, ahead of getShareClient, so the share client is taken from the
        // manager after it has been cleared with this activity.
        clientManager.clear(mContext);
        ShareClient shareClient = clientManager.getShareClient();

        try {
            shareClient.createShare(mShareSubject, mFileId, mShareMemberList);
        } catch (SNCClientException e) {
            Log.e(LOG_TAG, "access error : " + e + " error code:" + e.getStatusCode());
            // The message is shown through runOnUiThread rather than directly from doInBackground.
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
            Log.v(LOG_TAG, "create private share error:" + e.toString());
            return PRIVATE_SHARE_FAILED;
        }
        // Reached only when createShare returned without throwing.
        return PRIVATE_SHARE_SUCCESS;
    }

    public interface OnPrivateShareCompleted {
        void onPrivateShareCompleted(int result);
    }
}
