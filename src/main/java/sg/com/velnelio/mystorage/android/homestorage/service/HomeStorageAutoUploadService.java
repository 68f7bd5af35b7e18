/*
 * Runs camera-folder uploads in the background on a six-hour cycle while the auto-upload switch is
 * on. onCreate prepares the DCIM/Camera folder and registers a receiver for switch broadcasts.
 * Each start command reloads credentials and settings from shared preferences and, when Wi-Fi is
 * connected or connecting, posts mRunnable after two seconds. mRunnable starts a new upload task
 * only when none is unfinished. That task broadcasts progress, sets the "auto_upload_complete"
 * flag, and schedules the next run, which keeps the cycle going. onDestroy unregisters the
 * receiver and stops the cycle.
 */
package sg.com.velnelio.mystorage.android.homestorage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderAutoUploadTask;

public class HomeStorageAutoUploadService extends Service {
    private static String TAG = HomeStorageAutoUploadService.class.getSimpleName();
    /**
     * Read once when the service object is created. onCreate appends SYNC_FOLDER to it.
     */
    private String SDCARD_ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String SYNC_FOLDER = "/DCIM/Camera";
    private String SYNC_PATH;

    private GetAutoUploadSwitchStatusBroadcast getAutoUploadSwitchStatusBroadcast;

    private HomeStorageHttpHeaderAutoUploadTask homeStorageHttpHeaderAutoUploadTask;

    private String mUserName;
    private String mUserToken;
    private String mUserAgent;
    private String mRgId;
    private String mFileServerUrl;

    private SharedPreferences mSharedPreferences;
    private Boolean mSwitchOn = false;
    /**
     * Delay in milliseconds before the first run after a start command, here 2000 ms.
     */
    private long START_TIME = 2000;
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, or six hours, between the end of one upload task and the
     * next run. The product fits in an int before it is widened to long.
     */
    private long AUTO_UPLOAD_TIME = 6 * 60 * 60 * 1000;
    private Handler mMainHandler;

    /**
     * Runs on the main thread through mMainHandler. If a task is pending or running, it returns
     * without rescheduling. The running task's onPostExecute posts the next run, so at most one
     * task runs at a time.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                if (homeStorageHttpHeaderAutoUploadTask == null) {
                    doAutoUpload();
                } else {
                    if (homeStorageHttpHeaderAutoUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                        doAutoUpload();
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

    };

    public class GetAutoUploadSwitchStatusBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.auto.upload.switch.status".equals(intent.getAction())) {

                Boolean autoUpload = intent.getBooleanExtra("auto_upload", false);
                if (homeStorageHttpHeaderAutoUploadTask != null) {
                    // A broadcast with "auto_upload" true changes nothing here. Only a false value
                    // reaches an unfinished task, which then has its switch turned off. A finished
                    // task is left alone.
                    if (autoUpload == false && homeStorageHttpHeaderAutoUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
                        homeStorageHttpHeaderAutoUploadTask.setmSwitchOn(false);
                    }
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mMainHandler = new Handler();

        SYNC_PATH = SDCARD_ROOT_FOLDER + SYNC_FOLDER;
        File syncFolder = new File(SYNC_PATH);
        if (!syncFolder.exists()) {
            syncFolder.mkdirs();
        }

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        IntentFilter intentFilter = new IntentFilter("cn.com.broadcast.auto.upload.switch.status");
        getAutoUploadSwitchStatusBroadcast = new GetAutoUploadSwitchStatusBroadcast();
        // Registered once per service instance and paired with the unregister call in onDestroy.
        registerReceiver(getAutoUploadSwitchStatusBroadcast, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Settings are read again on every start command. The user name, token and agent come
        // through AES256SharedPreferences, while rg_id and the server URL are plain preferences.
        mSwitchOn = mSharedPreferences.getBoolean("switch_status_on", false);

        mUserName = new AES256SharedPreferences(mSharedPreferences).getString("user_name", null);
        mUserToken = new AES256SharedPreferences(mSharedPreferences).getString("user_token", null);
        mUserAgent = new AES256SharedPreferences(mSharedPreferences).getString("user_agent", null);
        mRgId = mSharedPreferences.getString("rg_id", null);
        mFileServerUrl = mSharedPreferences.getString("file_server", null);


        if (mSwitchOn) {
            //Check WIFI
            if (!(checkNetworkInfo() == NetworkInfo.State.CONNECTED || checkNetworkInfo() == NetworkInfo.State.CONNECTING)) {
                // With no Wi-Fi info, or any state other than connected or connecting, nothing is
                // scheduled and only a toast and a log entry are produced. checkNetworkInfo is
                // queried up to twice for the one decision.
                Toast.makeText(this, R.string.none_wifi, Toast.LENGTH_SHORT).show();
                Log.e(TAG, getResources().getString(R.string.none_wifi));
            } else {
                // Repeated start commands each post another run. The guard in mRunnable keeps
                // these from starting overlapping tasks.
                mMainHandler.postDelayed(mRunnable, START_TIME);
            }
        }

        // The intent is never read, so a sticky restart with a null intent takes the same path as
        // a normal start.
        return Service.START_STICKY;

    }

    private void doAutoUpload() {

        // The flag is cleared before the task starts and set again in onPostExecute, so it stays
        // false while an upload is in progress.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("auto_upload_complete", false);
        editor.commit();

        Log.i(TAG, "==== Start AutoUpload Service ====");

        homeStorageHttpHeaderAutoUploadTask = new HomeStorageHttpHeaderAutoUploadTask(this, SYNC_PATH, mUserName, mUserToken, mUserAgent, mRgId, mFileServerUrl) {

            @Override
            protected void onProgressUpdate(String... progress) {
                Log.i(HomeStorageAutoUploadService.TAG, "Upload File Progress: " + progress[0]);
                Intent intent = new Intent("cn.com.broadcast.auto.upload.progress.info");
                intent.putExtra("auto_upload_progress_info", progress[0]);
                HomeStorageAutoUploadService.this.sendBroadcast(intent);
            }

            @Override
            protected void onPostExecute(final Integer i) {

                // The task's result is treated as the number of files that needed uploading. A
                // zero triggers the extra "zero files" broadcast before the shared completion
                // steps.
                if (i == 0) {
                    Log.i(HomeStorageAutoUploadService.TAG, "Need Upload Files Count: " + i);

                    Intent intent = new Intent("cn.com.broadcast.auto.upload.zero.files");
                    intent.putExtra("auto_upload_zero_files", true);
                    HomeStorageAutoUploadService.this.sendBroadcast(intent);

                }

                SharedPreferences.Editor editor = HomeStorageAutoUploadService.this.mSharedPreferences.edit();
                editor.putBoolean("auto_upload_complete", true);
                editor.commit();

                // Chains the next run six hours after this task finishes, rather than six hours
                // after it started.
                HomeStorageAutoUploadService.this.mMainHandler.postDelayed(HomeStorageAutoUploadService.this.mRunnable,
                        HomeStorageAutoUploadService.this.AUTO_UPLOAD_TIME);

            }

        };

        homeStorageHttpHeaderAutoUploadTask.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.unregisterReceiver(getAutoUploadSwitchStatusBroadcast);
        // This removes pending runs and cancels a running task so it schedules no further run.
        mMainHandler.removeCallbacks(mRunnable);
        if (homeStorageHttpHeaderAutoUploadTask != null) {
            homeStorageHttpHeaderAutoUploadTask.cancel(false);
        }
    }

    /**
     * Check network status
     *
     * @return the state of wifi status
     */
    private NetworkInfo.State checkNetworkInfo() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Missing Wi-Fi info maps to UNKNOWN, which onStartCommand treats as not connected.
        return wifiNetworkInfo == null ? NetworkInfo.State.UNKNOWN : wifiNetworkInfo.getState();
    }

}
