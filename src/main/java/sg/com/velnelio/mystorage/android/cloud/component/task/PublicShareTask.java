/*
 * Creates a public share link for a list of file ids in the background and hands the resulting
 * link URL and key to a listener. While it runs, a non-cancelable spinner is shown on the given
 * activity. Callers set the file ids, title and discoverability through the setters before
 * starting the task, because doInBackground reads those fields. Token and authentication errors
 * send the user to relogin, and other failures are only logged. The listener always gets the two
 * link fields, so both are null when no link was created.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.LinkClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.CreateLinkResponse;

/**
 * This task is used to share files/folders with others.
 *
 */
public class PublicShareTask
        extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "PublicShareTask";

    //generated public link
    private String mLinkUrl;
    /**
     * Raw link code returned by the server; mLinkUrl is built from this same code.
     */
    private String mLinkKey;

    private Activity mActivity;
    /**
     * Ids of the files or folders to share. A null or empty array makes doInBackground return
     * without sending any request.
     */
    private long[] mSharedFileList;

    private String mSharedTitle;
    private boolean mAgreeToBeDiscovered;

    /**
     * This task always passes 0 as errorCode, so a null linkUrl is the only way for callers to
     * detect failure.
     */
    public interface OnCompletedListener {
        void onComplete(String linkUrl, String linkKey, int errorCode);
    }

    ProgressDialog progressDialog;

    private OnCompletedListener mOnCompletedListener;

    public PublicShareTask(Activity activity) {
        mActivity = activity;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        mOnCompletedListener = listener;
    }

    public void setSharedFileList(long[] list) {
        mSharedFileList = list;
    }

    public void setSharedTitle(String title) {
        mSharedTitle = title;
    }

    public void setAgreeTobeDiscovered(boolean tobeDiscovered) {
        mAgreeToBeDiscovered = tobeDiscovered;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress(true);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        showProgress(false);

        if (mOnCompletedListener != null)
            mOnCompletedListener.onComplete(mLinkUrl, mLinkKey, 0);
    }

    @Override
    protected Void doInBackground(Void[] params) {
        ClientManager manager = ClientManager.getInstance();
        // If the client manager is not set up yet, it is initialised from the main activity and
        // this activity is finished instead of sending the request. The listener still fires, with
        // null values.
        if (manager == null) {
            CommonManager commonManager = CommonManager.getInstance();
            if (commonManager == null)
                return null;

            ClientManager.init(commonManager.getMainActivity());
            mActivity.finish();
            return null;
        }

        if (mSharedFileList == null || mSharedFileList.length <= 0)
            return null;

        LinkClient client = manager.getLinkClient();
        TextUtils.isEmpty(mSharedTitle);

        try {
            //default is not discovered
            CreateLinkResponse resp = client.createLink(mSharedFileList,
                    mSharedTitle, mAgreeToBeDiscovered);
            mLinkUrl = Utils.generateLinkUrl(resp.getLinkCode());
            mLinkKey = resp.getLinkCode();
        }
        catch (SNCClientException e) {
            Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            // Only an invalid token or a failed authentication triggers relogin; any other status
            // code is just logged.
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin(mActivity, e.getMessage());
            }
        }
        catch (Exception e) {
            Log.v(TAG, "create link error:" + e.toString());
        }
        return null;
    }

    /**
     * Builds a fresh dialog on each show and clears the reference on hide, so a hide without an
     * earlier show does nothing.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
