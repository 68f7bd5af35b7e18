/*
 * Keeps a device access token for one rg_id fresh in the default SharedPreferences under
 * "device_token". onStartCommand reads the user token and agent from the AES-wrapped preferences,
 * takes rg_id from the intent extras and posts mRunnable on mMainHandler. The runnable starts a
 * HomeStorageGetDeviceInfoTask only when no earlier task is still in flight. The task's
 * onPostExecute schedules the next run: before expiry on success, or after LOOP_TIME on an error
 * or null response. A changed rg_id, or onDestroy, removes pending runs and cancels the task.
 */
package sg.com.velnelio.mystorage.android.homestorage.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetDeviceInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetDeviceInfoService extends Service {

    private static String TAG = "HomeStorageGetDeviceInfoService";

    /**
     * Passed straight to postDelayed, so it is taken as milliseconds, while expires_in below is
     * multiplied by 1000.
     */
    private static Integer LOOP_TIME = APIConstants.GET_DEVICE_TOKEN_LOOP_TIME;


    private SharedPreferences shareData;

    private Handler mMainHandler;

    /**
     * Holds the rg_id of the current polling chain; each new start command compares its rg_id
     * against it to decide whether to restart.
     */
    private String mRgId = null;
    private String mUserToken;
    private String mUserAgent;

    private HomeStorageGetDeviceInfoTask homeStorageGetDeviceInfoTask;
    /**
     * Reset to false at the start of every run and set to true once a non-null response is
     * handled, even for a non-200 code; it stays false when the response is null.
     */
    private Boolean updateTokenSuccessful = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate on the main thread, so mRunnable runs on that thread, the same one
        // that delivers onPostExecute; the two therefore never touch the fields at the same time.
        mMainHandler = new Handler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "==== Start GetDeviceInfo Service ====");
        shareData = PreferenceManager.getDefaultSharedPreferences(this);
        AES256SharedPreferences aesSharedPreferences = new AES256SharedPreferences(shareData);

        // Read again on every start command, and each new task is built from these values.
        mUserToken = aesSharedPreferences.getString("user_token", null);
        mUserAgent =  aesSharedPreferences.getString("user_agent" ,null);

        // Stays null when the intent or its extras are missing.
        String rgId = null;
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    rgId = bundle.getString("rg_id");
                    Log.i(TAG, "==== HomeStorageGetDeviceInfoService ====");
                    Log.i(TAG, "rg_id: " + rgId);
                } else {
                    Log.e(TAG, "bundle is null");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.i(TAG, "==== onStartCommand ====");
        Log.i(TAG, "==== RG ID ====");
        Log.i(TAG, "rg_id: " + mRgId);
        Log.i(TAG, "rg_id: " + rgId);

        // Trace: start with "A" while mRgId is null, so store "A" and run now; start with "A"
        // again, nothing happens; start with "B", so drop the saved token, stop the "A" chain,
        // store "B" and run now.
        if (mRgId != null) {
            // check rg id is changed or not
            if (!mRgId.equals(rgId)) {
                // clear previous saved device token
                shareData.edit().remove("device_token").commit();
                // stop run get device token service
                mMainHandler.removeCallbacks(mRunnable);
                if (homeStorageGetDeviceInfoTask != null) {
                    // A cancelled AsyncTask skips onPostExecute, so the old task cannot post
                    // another run for the previous rg_id.
                    homeStorageGetDeviceInfoTask.cancel(true);
                }
                // start run get device token service
                mRgId = rgId;
                mMainHandler.postDelayed(mRunnable, 0);
            }
            // if the rgId is the same, do nothing.
        } else {
            // While mRgId is null, every start command posts again, and the in-flight check in
            // mRunnable keeps this from starting a second task.
            mRgId = rgId;
            mMainHandler.postDelayed(mRunnable, 0);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "==== mRunnable start running ====");
            // Cleared even when the run returns early because a task is still running.
            updateTokenSuccessful = false;
            try {
                if (homeStorageGetDeviceInfoTask == null) {
                    getDeviceInfoTask(mRgId);
                } else {
                    // A task that is pending or running and not cancelled is still fetching.
                    // Returning here keeps a single task, and so a single chain of reposts, alive.
                    if (homeStorageGetDeviceInfoTask.getStatus().equals(AsyncTask.Status.FINISHED)
                            || homeStorageGetDeviceInfoTask.isCancelled()) {
                        getDeviceInfoTask(mRgId);
                    } else {
                        return;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    private void getDeviceInfoTask(String rgId) {
        String url = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/token/msso");
        // The literal string "null" is rejected as well. In that case nothing is posted, so
        // polling stops until a later start command brings a usable rg_id.
        if (rgId != null && !rgId.equals("null")) {
            url = HomeStorageUtils.appendUrl(url, "rg_id", rgId);

            Log.i(TAG, "==== Get Device Token URL ====");
            Log.i(TAG, url);

            // onPostExecute runs on the main thread after the request and picks the delay for the
            // next run.
            homeStorageGetDeviceInfoTask = new HomeStorageGetDeviceInfoTask(url, mUserToken, mUserAgent) {
                @Override
                protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                    if (responseFileInfo != null) {
                        int code = responseFileInfo.getCode();
                        String jsonString = responseFileInfo.getJsonString();
                        String exception = responseFileInfo.getExceptionMessage();

                        Log.i(TAG, "==== Get Device Token Response ====");
                        Log.i(TAG, "Code: " + code);
                        // a successful response carries the access token, so its body is not logged
                        Log.i(TAG, "JsonString: " + (code == 200 ? "<hidden>" : jsonString));
                        Log.i(TAG, "Exception Message: " + exception);

                        if (code == 200) {
                            Log.i(TAG, "Get Device Token successfully");
                            // get information from JSON
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                            String access_token = jsonReaders.getAccessToken();
                            long expires_in = jsonReaders.getExpiresIn();
                            // Refresh 600 seconds before expiry, but wait at least 600 seconds
                            long nextRun;
                            // expires_in is treated as seconds. 3600 gives 3000 s (3,000,000 ms).
                            // 300 gives the 600 s floor.
                            if (expires_in > 600) {
                                nextRun = expires_in - 600;
                            } else {
                                nextRun = 600;
                            }
                            // Save the access_token to SharedPreferences
                            SharedPreferences.Editor editor = shareData.edit();
                            // This is the key that onStartCommand removes when the rg_id changes.
                            editor.putString("device_token", access_token);
                            editor.commit();

                            Log.i(TAG, "ACCESS_TOKEN: " + (access_token != null ? "<hidden>" : null));
                            Log.i(TAG, "EXPIRES_IN: " + expires_in);

                            // Start next run
                            updateTokenSuccessful = true;
                            mMainHandler.postDelayed(mRunnable, nextRun * 1000);
                        } else {
                            // Get exception message
                            if (jsonString == null || jsonString.startsWith("<html>")) {
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: " + code);
                                Log.e(TAG, "Message: " + exception);
                            } else {
                                HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                                int errorCode = jsonReaders.getErrorCode();
                                String message = jsonReaders.getErrorMessage();
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: " + errorCode);
                                Log.e(TAG, "Message: " + message);
                            }
                            // Start next run

                            updateTokenSuccessful = true;
                            // Errors are retried after the fixed LOOP_TIME rather than an
                            // expiry-based delay.
                            mMainHandler.postDelayed(mRunnable, LOOP_TIME);

                        }
                    } else {
                        // Start next run
                        mMainHandler.postDelayed(mRunnable, LOOP_TIME);
                    }
                }
            };

            homeStorageGetDeviceInfoTask.execute();
        } else {
            Log.e(TAG, "Can't get device token, because rg id is null");
        }
    }

    /**
     * Reflects the most recent run: false while a run is in progress or after a null response.
     */
    public Boolean getUpdateTokenSuccessful() {
        return updateTokenSuccessful;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runs are removed first so that no new task starts. Cancelling the current task
        // keeps its onPostExecute from posting again after the service is gone.
        mMainHandler.removeCallbacks(mRunnable);
        if (homeStorageGetDeviceInfoTask != null) {
            homeStorageGetDeviceInfoTask.cancel(true);
        }
    }
}
