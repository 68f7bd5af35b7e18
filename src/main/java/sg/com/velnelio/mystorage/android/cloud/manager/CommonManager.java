package sg.com.velnelio.mystorage.android.cloud.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.MainActivity;

/**
 * What the screens share: the main activity, the progress dialog, and the way back to sign in.
 */
public class CommonManager {

    private static CommonManager sInstance;

    private Activity mMainActivity;

    private ProgressDialog mProgressDialog;

    /**
     * Makes the manager on first use; the activity becomes the one later clients are made with.
     */
    public static synchronized void init(Activity activity) {
        if (sInstance == null) {
            sInstance = new CommonManager();
        }
        sInstance.mMainActivity = activity;
    }

    /**
     * @return the manager, or null before init.
     */
    public static synchronized CommonManager getInstance() {
        return sInstance;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    /**
     * Shows or hides the one progress dialog; cancelable lets the user close it with back.
     */
    public void showProgress(Context context, boolean show, boolean cancelable) {
        if (show) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * The session is no longer valid (server codes 101104, 101216): shows the message and goes back
     * to the main activity, which signs in again. Callable from any thread.
     */
    public static void relogin(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("flag_relogin", 1);
                activity.startActivity(intent);
            }
        });
    }
}
