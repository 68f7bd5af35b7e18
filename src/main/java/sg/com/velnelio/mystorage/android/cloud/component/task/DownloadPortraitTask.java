/*
 * Fetches the user's profile picture at the user_profile dimensions, decodes it into a Bitmap and
 * shows it rounded in the given ImageView. doInBackground stores the decoded bitmap in a field
 * that onPostExecute reads. onPostExecute does not look at the returned SUCCESS or FAILURE string,
 * so only whether bitmap is non-null decides if the view changes. Token or authentication failures
 * trigger a relogin.
 */
package sg.com.velnelio.mystorage.android.cloud.component.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UserClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class DownloadPortraitTask extends AsyncTask<String, Void, String> {

    public static final String SUCCESS = "1";
    public static final String FAILURE = "0";
    private static final String TAG = "DownloadPortraitTask";

    private Activity context = null;
    /**
     * Written by doInBackground and read by onPostExecute. It stays null when the download or the
     * decode fails.
     */
    private Bitmap bitmap;

    // UI
    private ImageView imageView = null;

    private UserClient mUserClient = null;

    public DownloadPortraitTask(Activity context, ImageView imageView) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null bitmap leaves the ImageView showing whatever it already had.
        if (bitmap != null) {
            bitmap = HomeStorageUtils.toRoundBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null) {
            Log.v(TAG, "client manager is not inited");
            return FAILURE;
        }
        mUserClient = clientManager.getUserClient();

        InputStream inputStream = null;
        try {
            // getDimension returns pixels as a float and the cast truncates, so 96.75 becomes 96.
            int modify_x = (int) context.getResources().getDimension(R.dimen.user_profile_width);
            int modify_y = (int) context.getResources().getDimension(R.dimen.user_profile_height);

            inputStream = mUserClient.downloadUserProfile(modify_x, modify_y);

            // BitmapFactory.decodeStream returns null for data it cannot decode, and onPostExecute
            // then skips the update.
            bitmap = BitmapFactory.decodeStream(inputStream);

            return SUCCESS;
        } catch (SNCClientException e) {
            Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
            int errCode = e.getStatusCode();
            if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                CommonManager.relogin(context, e.getMessage());
            }
            return SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "UserClient.downloadUserProfile error:" + e.toString());
            return SUCCESS;
        } finally {
            // The stream is closed on every path, and errors while closing are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
