/*
 * Lets the user start a server-side file scan for the stored rg_id and follows it until it ends. A
 * tap on the scan button sends the trigger request. On HTTP 200 the main-thread Handler schedules
 * mRunnable, which every three seconds queues itself again and then requests the scan progress,
 * updating the bar and prompt from the reply. Polling stops when the server reports status 2 or
 * 99, or when the user leaves through the back button, the back key or activity destruction. The
 * scanFilesComplete flag is cleared when a scan starts and set again on failure or finish, so a
 * second tap cannot start another scan.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetBooleanResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageStorageIndexationActivity extends
        FragmentActivity {

    private static String TAG = "HomeStorageStorageIndexationActivity";

    private ProgressBar progressBar;
    private  TextView progressPromptView;

    /**
     * Delay in milliseconds both before the first progress poll and between later polls: 3 * 1000
     * = 3000 ms.
     */
    private long AUTO_ADD_TIME = 3*1000; // 3s
    private String mUserToken;
    private String mUserAgent;
    private String mRgId;

    /**
     * Built once when the class loads from the shared server base, so every instance uses the same
     * two endpoints.
     */
    private static String mUrlToScanFiles;
    private static String mUrlToGetScanProgress;

    private HomeStorageHttpHeaderGetBooleanResponseTask scanFilesTask;
    // -1: not started, 1: scanning, 2: done, 99: error
    private int scanStatus = -1;
    /**
     * Treated as a fraction of the whole scan; each poll multiplies it by 100 to get the bar
     * position.
     */
    private double scanProgress = 0;
    private String statusDesc = null;

    /**
     * The activity itself, kept as a field so the anonymous tasks and runnable can pass it to
     * Toast and to the task constructors.
     */
    private Activity context = this;
    /**
     * True when no scan is in flight. It starts true so the first tap is accepted, scanFiles
     * clears it, and each failure or terminal status sets it back.
     */
    private Boolean scanFilesComplete = true;
    private Handler mMainHandler;

    static {
        mUrlToScanFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/trigger/scan");
        mUrlToGetScanProgress = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/scanning/progress");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_setting_storage_indexation_info);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Token and user agent are read through the AES256 wrapper, while rg_id is read straight
        // from the plain preferences. Any missing value becomes null and is passed unchanged to
        // both requests.
        AES256SharedPreferences sharedPreferences = new AES256SharedPreferences(sp);
        mUserToken = sharedPreferences.getString("user_token", null);
        mUserAgent = sharedPreferences.getString("user_agent", null);
        mRgId = sp.getString("rg_id", null);

        // Created in onCreate on the main thread, so mRunnable and its reposts run on that thread
        // and may update views directly.
        mMainHandler = new Handler();

        initView();
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(clickListener);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.home_storage_storage_indexation_title);
        ImageView moreOption = (ImageView) findViewById(R.id.dropdown);
        // The dropdown keeps its layout space but is hidden, since this screen offers no extra
        // options.
        moreOption.setVisibility(View.INVISIBLE);
        TextView scanBtn = (TextView)findViewById(R.id.scan_files_btn);
        scanBtn.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        progressPromptView = (TextView)findViewById(R.id.scan_progress_prompt);
    }

    /**
     * One listener serves both buttons and dispatches on the view id; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back_btn:
                    back();
                    break;

                case R.id.scan_files_btn:
                    scanFiles();
                    break;
            }
        }
    };

    private void back() {
        // Drop any queued poll before finishing so no progress request fires for a closed screen.
        mMainHandler.removeCallbacks(mRunnable);
        finish();
        overridePendingTransition(0,R.anim.hs_out_from_left);
    }

    private void scanFiles() {
        progressBar.setVisibility(View.VISIBLE);
        progressPromptView.setVisibility(View.VISIBLE);

        // Only one scan runs at a time. While the flag is false, a tap only shows a toast and logs
        // a warning, and the bar and prompt are just made visible again.
        if (scanFilesComplete) {
            scanFilesComplete = false;
            // Clears the previous run's status so mRunnable does not see a leftover 2 and jump
            // straight to its finished branch.
            scanStatus = -1;
            scanProgress = 0;
            doScanFilesTask();

            // The bar and prompt are reset after the request is handed off. The response handler
            // replaces this prompt in every case except a non-200, non-404 reply without a body.
            progressBar.setProgress(0);
            progressPromptView.setText(R.string.home_storage_storage_indexation_progress_prompt);
        } else {
            Toast.makeText(this, getResources().getString(R.string.hs_scanning_now), Toast.LENGTH_SHORT).show();
            Log.w(TAG, "scanFilesTask : is running, please wait...");
        }
    }
    private void doScanFilesTask() {
        // The trigger response decides what follows. A 200 starts polling after AUTO_ADD_TIME,
        // while a 404, any other code or a null response sets scanFilesComplete back to true so
        // the user can retry.
        scanFilesTask = new HomeStorageHttpHeaderGetBooleanResponseTask(context, mUrlToScanFiles, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseScanFilesInfo) {
                if(responseScanFilesInfo != null) {
                    int code = responseScanFilesInfo.getCode();
                    String jsonStringRs = responseScanFilesInfo.getJsonString();

                    Log.i(TAG, "==== Scan Files Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonStringRs);

                    if (code == 200) {
                        Log.i(TAG, "Scan Files successfully");
                        Toast.makeText(HomeStorageStorageIndexationActivity.this, getResources().getString(R.string.hs_scan_start), Toast.LENGTH_SHORT).show();
                        progressPromptView.setText(R.string.hs_scan_start);
                        // The first poll waits three seconds; from then on mRunnable reschedules
                        // itself.
                        mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);

                    } else if (code == 404) {
                        scanFilesComplete = true;
                        String str = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(HomeStorageStorageIndexationActivity.this, getResources().getString(R.string.hs_scan_failed), Toast.LENGTH_SHORT).show();
                        // A 404 shows two toasts in a row: the generic scan failure, then the 404
                        // message.
                        Toast.makeText(context, "" + str, Toast.LENGTH_SHORT).show();
                        progressPromptView.setText(R.string.hs_http_error_message_404);

                    } else {
                        scanFilesComplete = true;
                        Toast.makeText(HomeStorageStorageIndexationActivity.this, getResources().getString(R.string.hs_scan_failed), Toast.LENGTH_SHORT).show();
                        // Without a body the prompt keeps the text set in scanFiles, and only the
                        // generic failure toast is shown.
                        if(jsonStringRs != null) {
                            HomeStorageJsonReaders jsonReaderReg = new HomeStorageJsonReaders(jsonStringRs);
                            int errCode = jsonReaderReg.getErrorCode();
                            String errMsg = jsonReaderReg.getErrorMessage();

                            Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errCode);
                            Log.e(TAG, "Message: " + errMsg);
                            progressPromptView.setText(errMsg);
                        }
                    }
                } else {
                    scanFilesComplete = true;
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                    progressPromptView.setText(getResources().getString(R.string.hs_http_response_null));
                }
            }
        };

        scanFilesTask.execute();
    }

    // Polls the scan progress until the scan is done or failed
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (scanStatus != 2) {
                    // The next poll is queued before this request is sent. Polling therefore keeps
                    // a fixed interval whatever this reply turns out to be, including a 404,
                    // another error code or a null response. Only status 2 or 99 removes it.
                    mMainHandler.postDelayed(this, AUTO_ADD_TIME);

                    new HomeStorageHttpHeaderGetResponseTask(context, mUrlToGetScanProgress, mUserToken, mUserAgent, mRgId) {
                        @Override
                        protected void onPostExecute(ResponseFileInfo responseScanProgressInfo) {
                            if(responseScanProgressInfo != null) {
                                int code = responseScanProgressInfo.getCode();
                                String jsonStringRs = responseScanProgressInfo.getJsonString();

                                Log.i(TAG, "==== Scanning Progress Response ====");
                                Log.i(TAG, "Code: " + code);
                                Log.i(TAG, "JsonString: " + jsonStringRs);

                                if(code == 200) {
                                    Log.i(TAG, "Scanning Progress successfully");
                                    if(jsonStringRs != null) {
                                        HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonStringRs);
                                        // The reply overwrites the shared fields that the next run
                                        // of mRunnable and scanFiles both check.
                                        scanStatus = jsonReader.getFileScanStatus();
                                        scanProgress = jsonReader.getFileScanProgress();
                                        statusDesc = jsonReader.getFileScanStatusDesc();

                                        // The cast truncates rather than rounds: a progress of
                                        // 0.456 gives (int) 45.6 = 45.
                                        int percent = (int)(scanProgress * 100 );
                                        Log.i(TAG, "scan status: " + scanStatus);
                                        Log.i(TAG, "percent:" + percent);
                                        Log.i(TAG, "status desc: " + statusDesc);

                                        progressBar.setProgress(percent);
                                        // The prompt shows whatever description the server sends,
                                        // replacing the earlier start message.
                                        progressPromptView.setText(statusDesc);

                                        if(scanStatus == 99) {
                                            scanFilesComplete = true;
                                            // Inside the task, this refers to the task, so the
                                            // field mRunnable is named here to remove the poll
                                            // already queued at the top of run.
                                            mMainHandler.removeCallbacks(mRunnable);
                                            Toast.makeText(context, getResources().getString(R.string.hs_scanning_failure), Toast.LENGTH_SHORT).show();

                                        } else if(scanStatus == 2) {
                                            scanFilesComplete = true;
                                            mMainHandler.removeCallbacks(mRunnable);
                                            Toast.makeText(context, getResources().getString(R.string.hs_scanning_success), Toast.LENGTH_SHORT).show();

                                        } else if(scanStatus == 1) {
                                            // Status 1 leaves the queued poll in place and keeps
                                            // new taps blocked; any other status value changes
                                            // neither.
                                            scanFilesComplete = false;
                                            Log.i(TAG, "Scanning...");
                                        }
                                    }else{
                                        // A 200 without a body changes no state, so the next
                                        // queued poll simply tries again.
                                        Toast.makeText(context, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                                    }

                                } else if(code == 404) {
                                    String str = getResources().getString(R.string.hs_http_error_message_404);
                                    Toast.makeText(context, "" + str, Toast.LENGTH_SHORT).show();

                                    Log.e(TAG, "==== Exception ====");
                                    Log.e(TAG, "Error Code: 404");
                                    Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));

                                } else {
                                    if(jsonStringRs != null) {
                                        HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonStringRs);
                                        int errCode = jsonReader.getErrorCode();
                                        String errMsg = jsonReader.getErrorMessage();

                                        Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();

                                        Log.e(TAG, "==== Exception ====");
                                        Log.e(TAG, "Error Code: " + errCode);
                                        Log.e(TAG, "Message: " + errMsg);
                                    }
                                }

                            } else {
                                Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                } else {
                    // Reached when a poll fires with the status already 2. The bar is forced full,
                    // a final prompt is shown, and no further poll is queued.
                    progressBar.setProgress(100);
                    progressPromptView.setText(getResources().getString(R.string.hs_scanning_success_2));

                    mMainHandler.removeCallbacks(this);
                    scanFilesComplete = true;
                }

            } catch (Exception e) {
                // Any exception in a poll is only printed. Whether the next poll was already
                // queued depends on whether the exception came before or after postDelayed.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending polls so that no queued poll runs against a destroyed activity.
        mMainHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    // Handle the back button event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, not key repeats, stops polling and plays the exit
        // animation. The event is still passed to super for its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mMainHandler.removeCallbacks(mRunnable);
            finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }
}
