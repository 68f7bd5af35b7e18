/*
 * Shows the signed-in user's cloud trash as a list and lets the user restore, permanently delete
 * or empty it through HTTP calls to the storage server. onCreateView reads the stored token and
 * user agent, builds the endpoint URLs, wires the views and starts the first list fetch; each
 * response either creates the list adapter or appends to it. Restore, delete and empty requests
 * share onOperationTrashFileTask, and each success reloads the whole list through headerRefresh.
 * The adapter's selection flags, the mirrored mInSelectState and the visibility of the bottom bar
 * together decide whether the screen is in view mode or selection mode. Two broadcast receivers,
 * registered in onCreateView and unregistered in onDestroy, let other screens of the app ask for a
 * single file to be deleted or restored.
 */
package sg.com.velnelio.mystorage.android.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landatro.android.util.ToastUtil;
import com.slidingmenu.lib.SlidingMenuActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.adapter.TrashFilesAdapter;
import sg.com.velnelio.mystorage.android.cloud.adapter.TrashFilesInfo;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.task.CloudHttpResponseTask;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class CloudTrashFragment extends Fragment {

    private static String TAG = CloudTrashFragment.class.getSimpleName();

    /**
     * Request type codes handed to CloudHttpResponseTask as its last argument: listing uses GET,
     * while restore, delete and empty all use POST.
     */
    private static int HTTP_GET_REQUEST_METHOD = 0;
    private static int HTTP_POST_REQUEST_METHOD = 1;

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;

    private View progressBar;

    /**
     * Base endpoint URLs without query strings; the prefixed fields are combined with file_id
     * parameters per request.
     */
    private String mUrlToListAllTrashFiles;
    private String mUrlToDeleteTrashFiles;
    private String mUrlToRestoreTrashFiles;
    private String mUrlToEmptyTrash;
    private String mUserToken;
    private String mUserAgent;
    /**
     * Listing URL with offset and length already appended, built once in onCreateView and reused
     * by every headerRefresh.
     */
    private String urlToListAllTrashFiles;
    private String urlToDeleteTrashFiles;
    private String urlToRestoreTrashFiles;
    private int startIndex = -1;
    private static final int ONE_PAGE_COUNT = -1;
    private Boolean needNext = true;
    /**
     * Mirrors the adapter's selection state; onItemClick ignores taps while it is false, and
     * onHiddenChanged uses it to leave selection mode when the screen is shown again.
     */
    private boolean mInSelectState = false;

    private ImageView toggleBtn;
    private TextView titleView;

    private ListView listView;
    private ImageTextView deleteTrashFileTextView, restoreTrashFileTextView;
    private ImageView editBtn;
    private TextView mEmptyView;
    private View mBottomBar;

    /**
     * Scratch copy of the adapter's items used only by getOperationUrlBody to map selection flags
     * to file ids; enterSelectionMode empties it.
     */
    private List<TrashFilesInfo> trashFilesInfoList;
    /**
     * Null until the first successful list response; set back to null by headerRefresh and
     * onHiddenChanged so the next response builds a fresh adapter instead of appending.
     */
    private TrashFilesAdapter trashFilesAdapter;

    private GetRestoreTrashFileBroadcast getRestoreTrashFileBroadcast;
    private GetDeleteTrashFileBroadcast getDeleteTrashFileBroadcast;

    private SwipeRefreshLayout mListSwipeRefreshLayout;

    private HomeStoragePopupUtils homeStoragePopupUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        mLayoutInflater = inflater;
        View root = mLayoutInflater.inflate(R.layout.cloud_trash, container, false);

        homeStoragePopupUtils = new HomeStoragePopupUtils(mActivity, mLayoutInflater, 0);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // Token and user agent come from the encrypted preferences wrapper; a missing key yields
        // the empty default, which is then sent with every request.
        AES256SharedPreferences sharedPreferences = new AES256SharedPreferences(preferences);
        mUserToken = sharedPreferences.getString("user_token", "");
        mUserAgent = sharedPreferences.getString("user_agent", "");

        mUrlToListAllTrashFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/trash/list");
        mUrlToDeleteTrashFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/cloud/trash/delete");
        mUrlToRestoreTrashFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/file/restore");
        mUrlToEmptyTrash = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/cloud/trash/empty");

        // The query uses startIndex and ONE_PAGE_COUNT as they are at view creation, so later
        // changes to startIndex do not alter this stored URL.
        urlToListAllTrashFiles = HomeStorageUtils.appendUrl(
                mUrlToListAllTrashFiles,
                "offset", String.valueOf(startIndex),
                "length", String.valueOf(ONE_PAGE_COUNT));

        Log.i(TAG, "URL TO List All Trash Files: " + urlToListAllTrashFiles);

        trashFilesInfoList = new ArrayList<TrashFilesInfo>();

        // Views must be looked up before initView, which attaches listeners to them and
        // immediately starts the first fetch.
        findView(root);
        initView();

        // Receivers are registered here with the view and unregistered in onDestroy; the action
        // strings must match the checks inside each receiver's onReceive.
        IntentFilter getDeleteTrashFileFilter = new IntentFilter("cn.com.broadcast.delete.trash.file");
        getDeleteTrashFileBroadcast = new GetDeleteTrashFileBroadcast();
        registerAppReceiver(getDeleteTrashFileBroadcast, getDeleteTrashFileFilter);

        IntentFilter getRestoreTrashFileFilter = new IntentFilter("cn.com.broadcast.restore.trash.file");
        getRestoreTrashFileBroadcast = new GetRestoreTrashFileBroadcast();
        registerAppReceiver(getRestoreTrashFileBroadcast, getRestoreTrashFileFilter);

        return root;
    }

    /**
     * Both receivers must go through here so other apps can't reach them: the SDK 33+ branch passes
     * an export flag, older versions the app's signature permission.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered.
            mActivity.registerReceiver(receiver, filter, 0x4);
        } else {
            mActivity.registerReceiver(receiver, filter, mActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void findView(View root) {
        toggleBtn = (ImageView) root.findViewById(R.id.toggle_btn);
        titleView = (TextView) root.findViewById(R.id.title);
        editBtn = (ImageView) root.findViewById(R.id.menu_btn);
        progressBar = root.findViewById(R.id.loading_bar);
        mBottomBar = root.findViewById(R.id.cloud_bottom_bar_select);

        mEmptyView = (TextView) root.findViewById(R.id.cloud_trash_empty_view);
        listView = (ListView) root.findViewById(R.id.cloud_trash_file_list);
        deleteTrashFileTextView = (ImageTextView) root.findViewById(R.id.cloud_tap_trash_file_delete);
        restoreTrashFileTextView = (ImageTextView) root.findViewById(R.id.cloud_tap_trash_file_restore);

        mListSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_swipe_refresh_container);
    }

    private void initView() {
        toggleBtn.setOnClickListener(mClickListener);
        editBtn.setOnClickListener(mClickListener);
        // Stays disabled until a list response with a JSON body arrives, so the popup cannot be
        // opened before the adapter exists.
        editBtn.setEnabled(false);
        titleView.setText(getActivity().getResources().getString(R.string.cloud_trash));

        mListSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_accent));
        mListSwipeRefreshLayout.setOnRefreshListener(onListRefreshListener);

        listView.setOnItemClickListener(onItemClickListener);

        deleteTrashFileTextView.setOnClickListener(mClickListener);
        restoreTrashFileTextView.setOnClickListener(mClickListener);

        // First load of the list; the result arrives later in the task's onPostExecute.
        getAllTrashFiles(mActivity, urlToListAllTrashFiles, HTTP_GET_REQUEST_METHOD);
    }

    /**
     * Fetches one listing response and feeds it into the adapter; every path through the response
     * callback ends in setEmptyView, so the empty label reflects the adapter after success or
     * failure alike.
     */
    private void getAllTrashFiles(Activity mContext, String operationUrl, int operationType) {
        showProgress(true);
        Log.i(TAG, "Operation Url: " + operationUrl);

        // Check whether network is available or not.
        if (Utils.detectNetwork(mContext) == -1) {
            ToastUtil.postShow(mContext, R.string.net_unavailable_2);
            progressBar.setVisibility(View.GONE);
            return;
        }

        CloudHttpResponseTask cloudHttpResponseTask = new CloudHttpResponseTask(mContext, operationUrl, mUserToken, mUserAgent, operationType) {

            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {

                // A null result stands for a request that produced no response at all, reported
                // separately from HTTP error codes.
                if (responseFileInfo != null) {

                    int code = responseFileInfo.getCode();
                    String responseMessage = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Files List Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + responseMessage);

                    if (code == HttpURLConnection.HTTP_OK) {

                        Log.i(TAG, "Trash Files List successfully");

                        // A 200 with no body only hides the progress bar and shows a message; the
                        // edit button stays disabled in that case.
                        if (responseMessage != null) {
                            progressBar.setVisibility(View.GONE);
                            // The body is parsed as a JSON array into TrashFilesInfo items.
                            HomeStorageJsonArrayReaders jsonReaders = new HomeStorageJsonArrayReaders(responseMessage);
                            List<TrashFilesInfo> tmpTrashFilesInfoList = jsonReaders.getTrashFilesInfos();

                            int tmpSize = tmpTrashFilesInfoList.size();
                            Log.i(TAG, "==== Files Count ====");
                            Log.i(TAG, String.valueOf(tmpSize));
                            if (tmpSize < ONE_PAGE_COUNT) {
                                needNext = false;
                            } else {
                                needNext = true;
                                startIndex = startIndex - 1;
                            }

                            // The first response after a reset creates the adapter and attaches it
                            // to the list; later responses append, and an empty later page only
                            // shows the no-more-data message.
                            if (trashFilesAdapter == null) {
                                trashFilesAdapter = new TrashFilesAdapter(mContext, tmpTrashFilesInfoList, mInSelectState, homeStoragePopupUtils);
                                listView.setAdapter(trashFilesAdapter);
                            } else if (tmpSize > 0){
                                trashFilesAdapter.addTashFiles(tmpTrashFilesInfoList);
                            } else {
                                Toast.makeText(mContext, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
                            }

                            editBtn.setEnabled(true);
                        } else {
                            showProgress(false);
                            // JSON string response is null
                            Toast.makeText(mContext, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }

                    } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        showProgress(false);
                        if (responseMessage != null) {
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(responseMessage);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();
                            Toast.makeText(mContext, "" + errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    } else {
                        // Any other status shows the generic server-not-connected message.
                        showProgress(false);
                        String errorMessage = getResources().getString(R.string.server_not_connected);
                        Toast.makeText(mContext, "" + errorMessage, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + HttpURLConnection.HTTP_NOT_FOUND);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    }
                } else {
                    showProgress(false);
                    // HTTP response is null
                    Toast.makeText(mContext, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
                setEmptyView();
            }

        };

        cloudHttpResponseTask.execute();
    }

    /**
     * Pull to refresh reloads from scratch; the spinner is stopped at once and the separate
     * progress bar shows the load instead.
     */
    SwipeRefreshLayout.OnRefreshListener onListRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){

        @Override
        public void onRefresh() {
            headerRefresh();
            if (mListSwipeRefreshLayout != null && mListSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                mListSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * The empty label is shown when there is no adapter or the adapter has no rows, hidden
     * otherwise.
     */
    private void setEmptyView(){
        if(trashFilesAdapter != null){
            if(trashFilesAdapter.getCount() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
            }else {
                mEmptyView.setVisibility(View.GONE);
            }
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches back to view mode first, then collects the selected ids and posts them to the
     * restore endpoint without a confirmation dialog.
     */
    private void onItemRestore(Activity mContext) {
        enterViewMode();
        String body = getOperationUrlBody();
        Log.i(TAG, "Body: " + body);

        // An empty body means no row was selected or there is no adapter.
        if (body.equals("")) {
            Toast.makeText(mContext, R.string.hs_no_files_selected, Toast.LENGTH_SHORT).show();
        } else {
            // getOperationUrlBody leaves a trailing "&" after each pair; for ids 12 and 40 the
            // body "file_id=12&file_id=40&" becomes "file_id=12&file_id=40" and the request goes
            // to the restore URL followed by "?" and that string.
            if (body.endsWith("&")) {
                body = body.substring(0, body.length() - 1);
                Log.i(TAG, body);
            }

            String operationUrl = new StringBuilder(mUrlToRestoreTrashFiles)
                    .append("?")
                    .append(body)
                    .toString();

            onOperationTrashFileTask(mContext, operationUrl, HTTP_POST_REQUEST_METHOD);
        }
    }

    /**
     * Same collection and trimming as onItemRestore, but the request is only sent after the user
     * confirms in doDeleteTrashFile.
     */
    private void onItemDelete(Activity mContext){
        enterViewMode();
        String body = getOperationUrlBody();
        Log.i(TAG, "Body: " + body);

        if (body.equals("")) {
            Toast.makeText(mContext, R.string.hs_no_files_selected, Toast.LENGTH_SHORT).show();
        } else {
            if (body.endsWith("&")) {
                body = body.substring(0, body.length() - 1);
                Log.i(TAG, body);
            }

            String operationUrl = new StringBuilder(mUrlToDeleteTrashFiles)
                    .append("?")
                    .append(body)
                    .toString();

            doDeleteTrashFile(operationUrl);
        }
    }

    /**
     * Shared click handler for the title bar and bottom bar buttons, dispatched on view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.toggle_btn:
                    ((SlidingMenuActivity) getActivity()).toggle();
                    break;
                // The menu button opens the popup in view mode; in selection mode the same button
                // leaves selection mode instead.
                case R.id.menu_btn:
                    if (isInViewState()) {
                        showPopup(v);
                    } else {
                        enterViewMode();
                    }
                    break;
                case R.id.cloud_tap_trash_file_delete:
                    onItemDelete(mActivity);
                    break;
                case R.id.cloud_tap_trash_file_restore:
                    onItemRestore(mActivity);
                    break;
                default:
                    break;
            }
        }

    };

    private void showProgress(boolean show){
        if(show){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * View mode is defined purely by the bottom bar being gone, so enterViewMode and
     * enterSelectionMode must keep its visibility in step with mInSelectState.
     */
    public boolean isInViewState() {
        return mBottomBar.getVisibility() == View.GONE;
    }

    public void enterViewMode() {
        editBtn.setImageResource(R.drawable.menu_more_bg);
        mBottomBar.setVisibility(View.GONE);
        mInSelectState = false;
        if(trashFilesAdapter != null) {
            trashFilesAdapter.setmInSelectState(mInSelectState);
        }
    }

    /**
     * Clears trashFilesInfoList so the next getOperationUrlBody call refills it from index 0,
     * keeping its positions aligned with the adapter's selection flags.
     */
    public void enterSelectionMode() {
        editBtn.setImageResource(R.drawable.delete);
        mBottomBar.setVisibility(View.VISIBLE);
        mInSelectState = true;
        trashFilesInfoList.clear();
        // The adapter is only switched into selection state when it has rows; PopupAction checks
        // existTrash before calling this.
        if(trashFilesAdapter != null && trashFilesAdapter.getCount() > 0) {
            trashFilesAdapter.setmInSelectState(mInSelectState);
        }
    }

    /**
     * Builds the popup menu for the menu button from a list of actions, choosing background
     * drawables by position so a single item, the first, the middle and the last get the right
     * shapes.
     */
    public void showPopup(View v) {

        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
        List<PopupItem> items = null;
        View item = null;

        if (v.getId() == R.id.menu_btn) {
            // Two actions, so the else branch runs: top item, one separator, and the bottom item;
            // the middle loop runs zero times because it goes from 1 up to size - 1 exclusive.
            items = new ArrayList<PopupItem>(2);
            items.add(new PopupAction(R.string.operation_empty, R.drawable.trash, null));
            items.add(new PopupAction(R.string.menu_multi_select, R.drawable.hs_select, null));
        }

        if (items == null) {
            return;
        }

        int size = items.size();
        if (size <= 0) {
            return;
        } else if (size == 1) {
            item = generatePopupItem(items.get(0));
            item.setBackgroundResource(R.drawable.popup_single_item_bg);
            layout.addView(item);
        } else {
            item = generatePopupItem(items.get(0));
            item.setBackgroundResource(R.drawable.popup_top_item_bg);
            layout.addView(item);

            View separation = mLayoutInflater.inflate(R.layout.view_separator, null);
            layout.addView(separation);
            int end = size - 1;
            for (int i = 1; i < end; i++) {
                separation = mLayoutInflater.inflate(R.layout.view_separator, null);
                View menuItem = generatePopupItem(items.get(i));
                layout.addView(menuItem);
                layout.addView(separation);
            }

            item = generatePopupItem(items.get(end));
            item.setBackgroundResource(R.drawable.popup_bottom_item_bg);
            layout.addView(item);
        }

        // The popup is positioned from the button's on-screen location and limited to the display
        // width minus one dp.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Resources r = mActivity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float onePixel = r.getDimension(R.dimen.one_dp);
        if (v.getId() == R.id.menu_btn) {
            // Kept in mPopupWindow so dismissPopupWindow can close it when an action runs.
            mPopupWindow = new PopupArrowWindow(mActivity, layout, v,
                    3,
                    (int) onePixel, (int) onePixel, (int) (dm.widthPixels - onePixel), 0)
                    .show();
        }
    }

    /**
     * A non-empty string name wins over the string resource id; the item itself is stored as the
     * view tag so popupClick can run it.
     */
    public View generatePopupItem(PopupItem popupItem) {
        View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);
        if (TextUtils.isEmpty(popupItem.mStrItemName)) {
            TextView action = (TextView) item.findViewById(R.id.path_name);
            action.setText(popupItem.mIntItemName);
        } else {
            TextView action = (TextView) item.findViewById(R.id.path_name);
            action.setText(popupItem.mStrItemName);
        }
        item.setTag(popupItem);

        // Icon resources of zero or less leave the layout's default icon in place.
        if (popupItem.mIconRes > 0) {
            ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
            icon.setImageResource(popupItem.mIconRes);
        }
        item.setOnClickListener(popupClick);
        return item;
    }

    private View.OnClickListener popupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every item built by showPopup is a PopupAction, so the tag cast holds for this menu.
            PopupAction action = (PopupAction) v.getTag();
            if (action != null) {
                action.run();
            }
        }
    };

    private PopupWindow mPopupWindow = null;
    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Menu entry that runs its action when tapped; the action is chosen by the string resource id
     * given as its name.
     */
    public class PopupAction extends PopupItem<FileResponse> implements Runnable {

        public PopupAction(int itemName, int iconRes, FileResponse data) {
            super(itemName, iconRes, data);
        }

        public PopupAction(String itemName, int iconRes, FileResponse data) {
            super(itemName, iconRes, data);
        }

        @Override
        public void run() {
            // UI work follows, so a call from any thread other than the main looper fails fast
            // with an exception.
            if (Looper.myLooper() != mActivity.getMainLooper()) {
                throw new IllegalStateException("Must be called from main thread of process");
            }
            // The popup is closed before either action so a following dialog or mode change is not
            // covered by it.
            dismissPopupWindow();
            switch (this.mIntItemName) {
                case R.string.menu_multi_select:
                    if(existTrash()) {
                        enterSelectionMode();
                    }else {
                        Toast.makeText(mActivity, R.string.no_trash_files, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.string.operation_empty:
                    if(existTrash().booleanValue()){
                        doEmptyTrash();
                    }else{
                        Toast.makeText(mActivity, R.string.no_trash_files, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * True only when an adapter exists and holds at least one row.
     */
    private Boolean existTrash(){

        return trashFilesAdapter != null && trashFilesAdapter.getCount() >0 ? true: false;
    }

    /**
     * Asks for confirmation before posting to the empty endpoint, which is sent with no file ids.
     */
    private void doEmptyTrash(){

        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.empty_trash_prompt));
        builder.setTitle(mActivity.getResources().getString(R.string.empty_trash_title));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onOperationTrashFileTask(mActivity, mUrlToEmptyTrash, HTTP_POST_REQUEST_METHOD);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation wrapper used both by the bottom bar delete and by the delete broadcast; the
     * request is posted only from the OK button.
     */
    private void doDeleteTrashFile(String operationUrl){

        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.delete_trash_file_prompt));
        builder.setTitle(mActivity.getResources().getString(R.string.delete_trash_file_title));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onOperationTrashFileTask(mActivity, operationUrl, HTTP_POST_REQUEST_METHOD);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Resets paging and drops the adapter so the next response creates a new one; the edit button
     * is disabled until that response re-enables it.
     */
    private void headerRefresh(){
        editBtn.setEnabled(false);
        startIndex = 0;
        needNext = true;
        if(trashFilesAdapter != null) {
            trashFilesAdapter.setContentClear();
            trashFilesAdapter = null;
        }

        showProgress(true);
        getAllTrashFiles(mActivity, urlToListAllTrashFiles, HTTP_GET_REQUEST_METHOD);
    }

    private void footerRefresh(){

        if (needNext) {
            showProgress(true);
            String url = HomeStorageUtils.appendUrl(
                    mUrlToListAllTrashFiles,
                    "offset", String.valueOf(startIndex),
                    "length", String.valueOf(ONE_PAGE_COUNT));

            Log.i(TAG, "FOOTER REFRESH URL: " + url);
            getAllTrashFiles(mActivity, url, HTTP_GET_REQUEST_METHOD);
        } else {
            showProgress(false);
            Toast.makeText(mActivity, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hiding drops the adapter and its contents; showing again reloads the list and, if the screen
     * was left in selection mode, returns to view mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {

            if(trashFilesAdapter != null) {
                trashFilesAdapter.setContentClear();
                trashFilesAdapter = null;
            }

        } else {
            headerRefresh();
            if(mInSelectState) {
                enterViewMode();
            }
        }
    }

    /**
     * Taps only toggle a row's selection flag while in selection mode; in view mode taps do
     * nothing here.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!mInSelectState || trashFilesAdapter == null){
                return;
            }

            if(trashFilesAdapter.getmFileSelected().get(position)){
                trashFilesAdapter.setFileSelected(position, false);
            } else {
                trashFilesAdapter.setFileSelected(position, true);
            }
        }
    };

    /**
     * Sends a restore, delete or empty request; on 200 the whole list is reloaded through
     * headerRefresh, which also updates the empty label.
     */
    private void onOperationTrashFileTask(Activity mContext, String operationUrl, int operationType) {

        showProgress(true);
        Log.i(TAG, "Operation Url: " + operationUrl);

        CloudHttpResponseTask cloudHttpResponseTask = new CloudHttpResponseTask(mContext, operationUrl, mUserToken, mUserAgent, operationType) {

            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {

                if (responseFileInfo != null) {

                    int code = responseFileInfo.getCode();
                    String responseMessage = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Operation Trash File Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + responseMessage);

                    if (code == HttpURLConnection.HTTP_OK) {

                        Log.i(TAG, "Operation Trash File successfully");
                        showProgress(false);
                        headerRefresh();

                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {

                        showProgress(false);
                        String errorMessage = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(mContext, "" + errorMessage, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + HttpURLConnection.HTTP_NOT_FOUND);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));

                    } else {

                        showProgress(false);
                        if (responseMessage != null) {
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(responseMessage);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();
                            Toast.makeText(mContext, "" + errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }

                    }

                } else {
                    showProgress(false);
                    // HTTP response is null
                    Toast.makeText(mContext, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }

            }

        };

        cloudHttpResponseTask.execute();
    }

    /**
     * Builds "file_id=<id>&" for each selected row, reading ids from trashFilesInfoList by the
     * same index as the selection flag.
     */
    private String getOperationUrlBody() {

        StringBuilder body = new StringBuilder();

        if (trashFilesAdapter != null) {

            // Appends rather than replaces, so the indices line up with the adapter only when the
            // list was empty before, as enterSelectionMode leaves it.
            trashFilesInfoList.addAll(trashFilesAdapter.getTrashFilesInfos());

            List<Boolean> fileSelected = trashFilesAdapter.getmFileSelected();

            for (int i = 0; i < fileSelected.size(); i++) {

                if (fileSelected.get(i)) {
                    TrashFilesInfo trashFilesInfo = trashFilesInfoList.get(i);
                    body.append("file_id")
                            .append("=")
                            .append(trashFilesInfo.getId())
                            .append("&");
                }

            }

        }

        return body.toString();
    }

    /**
     * Receives a request from elsewhere in the app to delete one file and routes it through the
     * confirmation dialog.
     */
    public class GetDeleteTrashFileBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("cn.com.broadcast.delete.trash.file".equals(action)) {

                // A missing extra falls back to 0 and is still sent as the file_id.
                long fileId = intent.getLongExtra("file_id", 0);

                String operationUrl = HomeStorageUtils.appendUrl(
                        mUrlToDeleteTrashFiles,
                        "file_id", String.valueOf(fileId));

                doDeleteTrashFile(operationUrl);
            }

        }

    }

    /**
     * Receives a request to restore one file and posts it straight away, with no confirmation.
     */
    public class GetRestoreTrashFileBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("cn.com.broadcast.restore.trash.file".equals(action)) {

                long fileId = intent.getLongExtra("file_id", 0);

                String operationUrl = HomeStorageUtils.appendUrl(
                        mUrlToRestoreTrashFiles,
                        "file_id", String.valueOf(fileId));
                onOperationTrashFileTask(mActivity, operationUrl, HTTP_POST_REQUEST_METHOD);
            }

        }

    }

    /**
     * Unregisters both receivers that onCreateView registered on the activity.
     */
    public void onDestroy() {
        super.onDestroy();

        if (getDeleteTrashFileBroadcast != null) {
            mActivity.unregisterReceiver(getDeleteTrashFileBroadcast);
        }

        if (getRestoreTrashFileBroadcast != null) {
            mActivity.unregisterReceiver(getRestoreTrashFileBroadcast);
        }
    }

}
