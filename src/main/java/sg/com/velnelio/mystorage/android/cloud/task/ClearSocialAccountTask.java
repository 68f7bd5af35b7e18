package sg.com.velnelio.mystorage.android.cloud.task;

import android.app.Activity;

import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Disconnects the Twitter and Facebook accounts recorded on this phone, in the background (it waits on the cookie
 * store). Run at sign-out.
 */
public class ClearSocialAccountTask extends AsyncTask<Void, Void, Void> {

    private final Activity mActivity;

    public ClearSocialAccountTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HomeStorageUtils.clearSocialAccount(mActivity);
        return null;
    }
}
