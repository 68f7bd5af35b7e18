/*
 * Loads the share contacts, a map from string keys to lists of contact items, on a background
 * thread through the support-library loader lifecycle. loadInBackground asks the ClientManager
 * singleton for its file service and returns its getShareContacts result, or null on any failure.
 * The last delivered map is cached in mDataSet, so onStartLoading can hand it back at once and
 * only forces a new load when nothing is cached or content changed. onReset drops the cache, and
 * onReleaseResources is the one hook for released maps.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.List;
import java.util.Map;

import sg.com.velnelio.mystorage.android.cloud.FileConstants;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.manager.FileService;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

public class ShareContactListLoader extends AsyncTaskLoader<Map<String, List<ContactTabListActivity.ContactItem>>> implements FileConstants {
    private static final String TAG = "ShareContactListLoader";

    Context mContext;

    Map<String, List<ContactTabListActivity.ContactItem>> mDataSet;

    FileService mFileService;

    Bundle mOptions = null;

    /**
     * The context must be an Activity for token or authentication errors to be handled, because
     * loadInBackground casts it to Activity for the relogin.
     */
    public ShareContactListLoader(Context context, Bundle options) {
        super(context);

        mContext = context;
        mOptions = options;
    }

    @Override
    public Map<String, List<ContactTabListActivity.ContactItem>> loadInBackground() {
        // Stays null when the client manager is missing or the fetch throws, so every failure
        // reaches the caller as null rather than as an empty map.
        Map<String, List<ContactTabListActivity.ContactItem>> contacts = null;

        ClientManager cmng = ClientManager.getInstance();
        if (cmng == null) {
            return contacts;
        }

        mFileService = cmng.getFileService();

        try {
            contacts = mFileService.getShareContacts();
        } catch (SNCClientException e) {
            Log.e(TAG, "load share contact error : " + e + " error code:" + e.getStatusCode());

            // Only the invalid-token and failed-authentication codes lead to a relogin; other
            // status codes are just logged.
            int statusCode = e.getStatusCode();
            // Session no longer valid: ask the user to log in again
            if (statusCode == NetConfs.INVALID_USER_TOKEN || statusCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin((Activity) mContext, e.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "load share contact error - " + e);
        }

        return contacts;
    }

    @Override
    public void deliverResult(Map<String, List<ContactTabListActivity.ContactItem>> dataSet) {
        if (isReset()) {
            if (dataSet != null) {
                onReleaseResources(dataSet);
            }
        }

        // The cache is swapped before delivery so the previous map is released only after the new
        // one has reached the client, never while it is still in use.
        Map<String, List<ContactTabListActivity.ContactItem>> oldDataSet = mDataSet;
        mDataSet = dataSet;

        if (isStarted()) {
            super.deliverResult(dataSet);
        }

        if (oldDataSet != null) {
            onReleaseResources(oldDataSet);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mDataSet != null) {
            deliverResult(mDataSet);
        }

        // Cached data is redelivered first, and a reload is forced only when nothing is cached or
        // a content change is pending; the first start, with mDataSet null, always loads.
        if (takeContentChanged() || mDataSet == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancelling here sends any result still in flight to onCanceled instead of deliverResult.
        cancelLoad();
    }

    @Override
    public void onCanceled(Map<String, List<ContactTabListActivity.ContactItem>> dataSet) {
        super.onCanceled(dataSet);
        onReleaseResources(dataSet);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Reset means stop and also forget the cache, so the next start always fetches again.
        onStopLoading();

        if (mDataSet != null) {
            onReleaseResources(mDataSet);
            mDataSet = null;
        }
    }

    protected void onReleaseResources(Map<String, List<ContactTabListActivity.ContactItem>> dataSet) {
    }
}
