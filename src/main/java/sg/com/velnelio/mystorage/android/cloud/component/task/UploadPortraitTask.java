/*
 * Uploads a local image file as the user's profile picture in the background and returns one of
 * the SUCCESS or FAILURE string codes defined here. The file path is the first argument passed to
 * execute. A missing file, an uninitialised client manager or any upload exception gives FAILURE.
 * Token and authentication errors also start relogin on the activity given at construction.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UserClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

/**
 * a back task for uploading user profile(portrait picture)
 *
 */
public class UploadPortraitTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "UploadPortraitTask";

    /**
     * Values returned from doInBackground and passed on to onPostExecute; every early exit and
     * exception path returns FAILURE.
     */
    public static final String FAILURE = "0";
    public static final String SUCCESS = "1";

    private LocalCacheManager localCacheManager;
    private Activity context = null;
    private UserClient mUserClient = null;

    private ProgressDialog progressDialog;


    public UploadPortraitTask(Activity context) {
        this.context = context;
    }



    @Override
    protected String doInBackground(String... paramArray) {
        // Only the first argument is read, so execute needs at least one path or this indexing
        // throws.
        String path = paramArray[0];

        File file = new File(path);
        // Checked before the client manager is touched, so a bad path fails without any network
        // work.
        if (!file.exists()) {
            return FAILURE;
        }

        ClientManager manager = ClientManager.getInstance();
        if (manager == null) {
            Log.v(TAG, "client manager is not inited");
            return FAILURE;
        }

        mUserClient = manager.getUserClient();
        try {
            mUserClient.uploadUserProfile(file);

        } catch (SNCClientException e) {
            Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin(context, e.getMessage());
            }
            return FAILURE;
        } catch (Exception e) {
            Log.e(TAG, "UserClient.uploadUserProfile error:" + e.toString());
            return FAILURE;
        }

        return SUCCESS;
    }

    @Override
    protected void onPostExecute(String e) {
    }


}
