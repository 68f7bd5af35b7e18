/*
 * Shows the signed-in user's transfer records in one list that switches between uploads and
 * downloads. On creation it wires the views, reads the user's details from preferences, registers
 * three broadcast receivers and starts a query for upload records. The shared int transferQueue
 * picks the list (0 for uploads, any other value for downloads) that refresh, the header and
 * footer pulls, and the queue-switch receiver reload. Each reload drops the current adapter, shows
 * the progress bar and runs a database task whose onPostExecute builds a new adapter only while
 * that field is null. Switching lists and deleting records are both driven by broadcasts handled
 * by the inner receivers.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDownloadListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageUploadListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageDeleteDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageDeleteUploadTask;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageQueryDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageQueryUploadTask;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;

/**
 * Activity to Control Home Storage Transfer Record
 */
public class HomeStorageTransferActivity extends FragmentActivity implements HomeStoragePullToRefreshView.OnFooterRefreshListener,
        HomeStoragePullToRefreshView.OnHeaderRefreshListener {
    /**
     * Log tag, used only when a delete task reports failure.
     */
    private static String TAG = HomeStorageTransferActivity.class.getSimpleName();
    private LayoutInflater inflater;
    private ImageView backBtn, editBtn;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Selects the visible list: 0 shows upload records and any other value shows download records.
     * It starts at 0 to match the upload query that initView starts.
     */
    private int transferQueue = 0;
    /**
     * A null adapter field lets the next query result build and install a new adapter. Every
     * reload path clears and nulls the field before it queries.
     */
    private HomeStorageUploadListViewAdapter homeStorageUploadListViewAdapter;
    private HomeStorageDownloadListViewAdapter homeStorageDownloadListViewAdapter;
    private HomeStoragePopupUtils homeStoragePopupUtils;
    private ListView transferListView;
    /**
     * Filled in initView. The first three come through the AES256SharedPreferences wrapper and the
     * last two straight from default preferences. Only mUserName is passed to the query and delete
     * tasks.
     */
    private String mUserName, mRgId, mFileServerUrl, mUserToken, mUserAgent;
    private HomeStoragePullToRefreshView pullToRefreshView;
    private GetTransferQueueBroadcast getTransferQueueBroadcast;
    private GetDeleteDownloadRecordBroadcast getDeleteDownloadRecordBroadcast;
    private GetDeleteUploadRecordBroadcast getDeleteUploadRecordBroadcast;
    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    back();
                    break;
                case R.id.dropdown:
                    // Passes the current queue index so the popup is built for the list now shown.
                    homeStoragePopupUtils.showPopup(editBtn, transferQueue);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_transfer);
        inflater = LayoutInflater.from(HomeStorageTransferActivity.this);
        homeStoragePopupUtils = new HomeStoragePopupUtils(HomeStorageTransferActivity.this, inflater);
        // findView must run before initView, which calls methods on the views it looks up.
        findView();
        initView();
        IntentFilter getTransferQueueFilter = new IntentFilter("cn.com.broadcast.transfer.queue");
        getTransferQueueBroadcast = new GetTransferQueueBroadcast();
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from this app.
        // On older versions the permission argument only accepts senders holding a permission
        // named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getTransferQueueBroadcast, getTransferQueueFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(getTransferQueueBroadcast, getTransferQueueFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Same registration pattern, for requests to delete one download record.
        IntentFilter getDeleteDownloadRecordFilter = new IntentFilter("cn.com.broadcast.download.record.delete");
        getDeleteDownloadRecordBroadcast = new GetDeleteDownloadRecordBroadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getDeleteDownloadRecordBroadcast, getDeleteDownloadRecordFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(getDeleteDownloadRecordBroadcast, getDeleteDownloadRecordFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Same registration pattern, for requests to delete one upload record.
        IntentFilter getDeleteUploadRecordFilter = new IntentFilter("cn.com.broadcast.upload.record.delete");
        getDeleteUploadRecordBroadcast = new GetDeleteUploadRecordBroadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getDeleteUploadRecordBroadcast, getDeleteUploadRecordFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(getDeleteUploadRecordBroadcast, getDeleteUploadRecordFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Func: Button Initialization
     */
    private void findView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        editBtn = (ImageView) findViewById(R.id.dropdown);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        transferListView = (ListView) findViewById(R.id.transfer_list);
        pullToRefreshView = (HomeStoragePullToRefreshView) findViewById(R.id.transfer_home_storage_pull_refresh_view);
    }

    /**
     * Func: Button Initialization
     */
    private void initView() {
        backBtn.setOnClickListener(clickListener);
        titleView.setText(R.string.hs_operation_upload_queue);
        editBtn.setOnClickListener(clickListener);
        progressBar.setVisibility(View.GONE);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // The user name, token and agent are read through the AES256SharedPreferences wrapper,
        // while rg_id and file_server are read from the plain preferences. Any missing key gives
        // null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageTransferActivity.this);
        AES256SharedPreferences sharedPreferencesBasicInfo = new AES256SharedPreferences(sharedPreferences);
        mUserToken = sharedPreferencesBasicInfo.getString("user_token", null);
        mUserAgent = sharedPreferencesBasicInfo.getString("user_agent", null);
        mUserName = sharedPreferencesBasicInfo.getString("user_name", null);
        mRgId = sharedPreferences.getString("rg_id", null);
        mFileServerUrl = sharedPreferences.getString("file_server", null);
        if (homeStorageDownloadListViewAdapter != null) {
            homeStorageDownloadListViewAdapter.setContentClear();
            homeStorageDownloadListViewAdapter = null;
        }
        // The bar stays visible until the upload query's onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
    }

    /**
     * Func: Return Event
     */
    private void back() {
        // Finishes with no enter animation (0) and plays hs_out_from_left as the exit animation.
        // onKeyDown repeats this for the back key.
        HomeStorageTransferActivity.this.finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * Func: Search Download Operation from Database
     * Params: Activity activity, String currentName
     */
    private void getTransferDownloadInfoTask(final Activity activity, String currentName) {
        // Queries the download records stored for currentName. The result arrives in
        // onPostExecute, where the adapter field is checked and set.
        new HomeStorageQueryDownloadTask(HomeStorageTransferActivity.this, currentName) {

            @Override
            protected void onPostExecute(List<HomeStorageDocumentsDownloadFileInfo> list) {
                // A null or empty result hides the bar and shows a toast. It builds no adapter, so
                // the list view keeps whatever adapter it already had.
                if (list != null && list.size() > 0) {
                    // A result that arrives while an adapter already exists is ignored. Callers
                    // must null the field first for new data to appear.
                    if (homeStorageDownloadListViewAdapter == null) {
                        progressBar.setVisibility(View.GONE);
                        homeStorageDownloadListViewAdapter = new HomeStorageDownloadListViewAdapter(activity, list);
                        transferListView.setAdapter(homeStorageDownloadListViewAdapter);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, HomeStorageTransferActivity.this.getResources().getString(R.string.hs_no_files_downloaded), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Func: Show Upload Records
     * Params: Activity activity, String currentName
     */
    private void getTransferUploadInfoTask(final Activity activity, String currentName) {
        // Queries the upload records stored for currentName and mirrors
        // getTransferDownloadInfoTask, with the upload adapter and the upload toast text.
        new HomeStorageQueryUploadTask(HomeStorageTransferActivity.this, currentName) {
            @Override
            protected void onPostExecute(List<HomeStorageDocumentsUploadFileInfo> list) {
                if (list != null && list.size() > 0) {
                    // Builds an adapter only while the field is null. If an adapter already
                    // exists, the new list is not shown.
                    if (homeStorageUploadListViewAdapter == null) {
                        progressBar.setVisibility(View.GONE);
                        homeStorageUploadListViewAdapter = new HomeStorageUploadListViewAdapter(activity, list);
                        transferListView.setAdapter(homeStorageUploadListViewAdapter);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, HomeStorageTransferActivity.this.getResources().getString(R.string.hs_no_files_uploaded), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Reloads whichever list transferQueue selects. If the current adapter exists, it is cleared
     * and nulled first so the query callback can install a new one. For example, transferQueue 1
     * with a download adapter present clears it, sets it to null and queries the download records
     * again.
     */
    private void refresh() {
        if (transferQueue == 0) {
            progressBar.setVisibility(View.VISIBLE);
            if (homeStorageUploadListViewAdapter != null) {
                homeStorageUploadListViewAdapter.setContentClear();
                homeStorageUploadListViewAdapter = null;
                getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
            } else {
                getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (homeStorageDownloadListViewAdapter != null) {
                homeStorageDownloadListViewAdapter.setContentClear();
                homeStorageDownloadListViewAdapter = null;
                getTransferDownloadInfoTask(HomeStorageTransferActivity.this, mUserName);
            } else {
                getTransferDownloadInfoTask(HomeStorageTransferActivity.this, mUserName);
            }
        }
    }

    /**
     * Func: Page Head Refresh Event Implementation
     * Params: HomeStoragePullToRefreshView view
     */
    @Override
    public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
        // Marks the pull as complete right after starting the async query, so the pull indicator
        // resets before the data arrives. The progress bar covers the load.
        refresh();
        pullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Func: Page Foot Refresh Event Implementation
     * Params: HomeStoragePullToRefreshView view
     */
    @Override
    public void onFooterRefresh(HomeStoragePullToRefreshView view) {
        // Same as the header pull: the reload runs and the footer indicator is released at once.
        refresh();
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Func: Destroy Broadcasting
     */
    @Override
    protected void onDestroy() {
        // Unregisters each of the three receivers registered in onCreate, so the registrations
        // stay paired.
        super.onDestroy();
        HomeStorageTransferActivity.this.unregisterReceiver(getTransferQueueBroadcast);
        HomeStorageTransferActivity.this.unregisterReceiver(getDeleteDownloadRecordBroadcast);
        HomeStorageTransferActivity.this.unregisterReceiver(getDeleteUploadRecordBroadcast);
    }

    /**
     * Func: On Key Down Event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes, and auto-repeat events are skipped. The event is
        // still passed to the superclass either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            HomeStorageTransferActivity.this.finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches the screen between the upload and download lists when a transfer.queue broadcast
     * arrives.
     */
    public class GetTransferQueueBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.transfer.queue".equals(intent.getAction())) {
                // A missing extra defaults to 0, which selects the upload list.
                int switchIndex = intent.getIntExtra("transfer_queue", 0);
                // Asking for the list already shown does nothing, which avoids a needless reload.
                if (transferQueue != switchIndex) {
                    transferQueue = switchIndex;
                    // For example, a switch from 1 to 0 sets the upload title, drops the download
                    // adapter and queries the upload records. A switch from 0 to 1 does the
                    // reverse.
                    if (transferQueue == 0) {
                        titleView.setText(R.string.hs_operation_upload_queue);
                        if (homeStorageDownloadListViewAdapter != null) {
                            homeStorageDownloadListViewAdapter.setContentClear();
                            homeStorageDownloadListViewAdapter = null;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
                    } else {
                        titleView.setText(R.string.hs_operation_download_queue);
                        // Drops the upload adapter being left, then starts the download query. The
                        // bar is shown until that query's onPostExecute runs.
                        if (homeStorageUploadListViewAdapter != null) {
                            homeStorageUploadListViewAdapter.setContentClear();
                            homeStorageUploadListViewAdapter = null;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        getTransferDownloadInfoTask(HomeStorageTransferActivity.this, mUserName);
                    }
                }
            }
        }
    }

    /**
     * Deletes one download record named by the broadcast, then reloads the download records.
     */
    public class GetDeleteDownloadRecordBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.download.record.delete".equals(intent.getAction())) {
                // The record path comes from the intent extra. It is passed as-is, with mUserName,
                // to the delete task.
                String filePath = intent.getStringExtra("download_record_delete_path");
                String currentName = mUserName;
                new HomeStorageDeleteDownloadTask(HomeStorageTransferActivity.this, currentName, filePath) {
                    @Override
                    protected void onPostExecute(Boolean isQueried) {
                        // On success it reloads the download records whatever transferQueue
                        // currently is. It clears the download adapter first, if one exists, so
                        // the query callback can install a new one.
                        if (isQueried) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (homeStorageDownloadListViewAdapter != null) {
                                homeStorageDownloadListViewAdapter.setContentClear();
                                homeStorageDownloadListViewAdapter = null;
                                getTransferDownloadInfoTask(HomeStorageTransferActivity.this, mUserName);
                            } else {
                                getTransferDownloadInfoTask(HomeStorageTransferActivity.this, mUserName);
                            }
                        } else {
                            // On failure it only logs, and the list is left unchanged.
                            Log.i(TAG, "Failed to Delete Record");
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Deletes one upload record named by the broadcast, then reloads the upload records.
     */
    public class GetDeleteUploadRecordBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.upload.record.delete".equals(intent.getAction())) {
                // The path comes from the upload_record_delete_path extra and is passed with
                // mUserName to the delete task.
                String filePath = intent.getStringExtra("upload_record_delete_path");
                String currentName = mUserName;
                new HomeStorageDeleteUploadTask(HomeStorageTransferActivity.this, currentName, filePath) {
                    @Override
                    protected void onPostExecute(Boolean isQueried) {
                        // On success it reloads the upload records, whichever list transferQueue
                        // selects. It drops the existing upload adapter first so the query
                        // callback can install a new one.
                        if (isQueried) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (homeStorageUploadListViewAdapter != null) {
                                homeStorageUploadListViewAdapter.setContentClear();
                                homeStorageUploadListViewAdapter = null;
                                getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
                            } else {
                                getTransferUploadInfoTask(HomeStorageTransferActivity.this, mUserName);
                            }
                        } else {
                            // On failure it only logs, and the upload list is not reloaded.
                            Log.i(TAG, "Failed to Delete Record");
                        }
                    }
                }.execute();
            }
        }
    }
}
