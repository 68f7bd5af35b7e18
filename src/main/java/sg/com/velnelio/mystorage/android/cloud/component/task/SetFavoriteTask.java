/*
 * Marks or unmarks a set of link ids as favorites on the server in the background, depending on
 * the cancel flag given at construction. Like the other tasks, it wraps the request in
 * CommonManager's shared progress indicator and notifies a listener at the end whatever the
 * outcome. Auth errors start relogin through the context cast to an Activity, and any other
 * exception is logged.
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

public class SetFavoriteTask
        extends AsyncTask<Void,Void,Void>{

    private final static String TAG = "SetFavoriteTask";

    private long[] mLinkIDs;
    private Context mContext;
    /**
     * When true, removeFavorite is called, and when false, favorite is called. Either way the
     * whole mLinkIDs array goes in one request.
     */
    boolean mCancelFavorite;
    OnSetFavoriteListener mListener;

    public interface OnSetFavoriteListener {
        /**
         * Called when the favorite request has finished; this task always passes 0.
         */
        void onCompleted(int newTotalCount);
    }

    public SetFavoriteTask(Context context,
                               long[] linkIds,
                               OnSetFavoriteListener listener,
                               boolean cancelFavorite){
        mContext = context;
        mLinkIDs = linkIds;
        mListener = listener;
        mCancelFavorite = cancelFavorite;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        ClientManager manager  = ClientManager.getInstance();
        if(manager==null){
            return null;
        }

        FileClient client = manager.getFileClient();
        // A missing file client ends the task early, but onPostExecute still runs and reports
        // completion.
        if(client==null){
            return null;
        }
        try {
            if (mCancelFavorite)
                client.removeFavorite(mLinkIDs);
            else
                client.favorite(mLinkIDs);
        } catch (SNCClientException e) {
            Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                // mContext must be an Activity whenever this branch runs, or the cast throws.
                CommonManager.relogin((Activity) mContext, e.getMessage());
            }
        }
        catch (Exception e) {
            Log.e(TAG, "mark Favorite or unfavorite InLinkHub error:" + e.toString());
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonManager lastManager = CommonManager.getInstance();
        if (lastManager != null) {
            lastManager.showProgress(mContext, true, false);
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        CommonManager lastManager = CommonManager.getInstance();
        if (lastManager != null) {
            lastManager.showProgress(mContext, false, false);
        }

        // The listener is optional; when it is null, only the notification is skipped.
        if (mListener != null)
            mListener.onCompleted(0);
    }


}
