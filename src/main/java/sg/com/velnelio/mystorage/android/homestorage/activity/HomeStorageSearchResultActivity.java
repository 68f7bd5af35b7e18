/*
 * Shows a paged list of home-storage media search results for one keyword and type, lets the user
 * search again, pull to refresh or load more, and act on items: delete them, copy them to the
 * cloud, or play them on a chosen renderer. onCreate reads the intent and preferences, builds the
 * server URLs, binds views, starts the first search and registers three broadcast receivers that
 * drive a mini player bar and close the screen. Results arrive through an async task's progress
 * callback, which either creates the list adapter or hands it the next page. startIndex and
 * nextPageExist carry paging state between calls, and a new search resets both and drops the
 * adapter. Select mode, flipped by onSelect, shows the bottom action bar, and every action task
 * flips it again once it completes.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageSearchResultListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetSearchResultTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Serves as its own pull-to-refresh listener: pulling the header reruns the search from the first
 * page, and pulling the footer asks for the next page only when the last page came back full.
 */
public class HomeStorageSearchResultActivity extends FragmentActivity implements
        HomeStoragePullToRefreshView.OnFooterRefreshListener,
        HomeStoragePullToRefreshView.OnHeaderRefreshListener {
    private static String TAG = "HomeStorageSearchResultActivity";

    private ImageView backBtn;
    private TextView titleView;
    private ImageView selectBtn;
    private ListView searchResultListView;
    private HomeStorageSearchResultListViewAdapter searchResultListViewAdapter;
    private ProgressBar progressBar;
    private TextView mEmptyView;

    /**
     * Bookmark of the server being searched, taken from the intent and passed unchanged to every
     * search task.
     */
    private String serverBookmark;
    private String searchKeyWord;
    private String searchType;
    /**
     * Offset of the next page to request. The search callback advances it by ONE_PAGE_COUNT only
     * when a full page arrives, and every new search or refresh sets it back to 0.
     */
    private int startIndex = 0;
    /**
     * A page holding exactly this many items is taken to mean more may follow. If the page size
     * were 20, a first page of 20 moves startIndex from 0 to 20 and sets nextPageExist; a page of
     * 7 leaves startIndex alone and clears it.
     */
    private static final int ONE_PAGE_COUNT = APIConstants.ONE_SEARCH_RESULT_PAGE_LOAD_COUNT;

    private EditText searchEditView;
    private Button searchStartBtn;
    private ImageView clearView;
    private HomeStoragePullToRefreshView pullToRefreshView;

    /**
     * Written by the search progress callback and read by onFooterRefresh to decide whether
     * another page is fetched or a "no more data" toast is shown.
     */
    private Boolean nextPageExist = false;
    /**
     * Toggled in step with mInSelectState by onSelect. This flag decides which branch onSelect
     * takes, while mInSelectState is the value handed to the adapter.
     */
    private Boolean clickSelectBtn = false;

    private ImageView displayImageView;
    private ImageView sortImageView;
    private ImageView transferImageView;

    private ImageTextView discardImageTextView;
    private ImageTextView copyToCloudImageTextView;
    private ImageTextView airBeamImageTextView;
    private LinearLayout bottomBarLayout;
    private String mUserToken;
    private String mUserAgent;

    /**
     * Taken from plain default preferences when the screen is opened from the user's own RG,
     * otherwise from the intent. It goes with every delete and copy request and is passed to the
     * adapter and the remote controller.
     */
    private String mRgId;

    // image
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * One fetcher serves both the result list thumbnails, through the adapter, and the mini player
     * bar thumbnail.
     */
    private HomeStorageImageFetcher mImageFetcher;
    /**
     * Thumbnail width and height come from dimension resources in onCreate and size the images the
     * fetcher loads.
     */
    private int mImageThumbSizeWidth;
    private int mImageThumbSizeHeight;
    private int mImageThumbSpacing;

    private Boolean mInSelectState = false;
    /**
     * Host for the search and renderer URLs when APIConstants.getDmsUrlByLogin is set. It comes
     * from preferences or the intent, depending on isFromMyRG.
     */
    private String mServerIpAddress = null;
    /**
     * These three URLs stay null until initURL runs, which must come after getDataFromIntent
     * because they may depend on mServerIpAddress.
     */
    private String mUrlToSearch = null;
    private String mUrlToGetRenderer = null;
    private String mUrlToClearRenderer = null;
    /**
     * The DMS delete and copy endpoints are built at field initialisation from the fixed server
     * URL, independent of the intent. Each comes in a single-file form, used when exactly one
     * bookmark is sent, and a multi-file form.
     */
    private String mUrlToFileDeleteInDMS = HomeStorageUtils.getBaseUrl(
            APIConstants.SERVERS_URL, "/2/dms/file/delete");
    private String mUrlToFilesDeleteInDMS = HomeStorageUtils.getBaseUrl(
            APIConstants.SERVERS_URL,
            "/2/dms/files/delete");
    private String mUrlToCopyFilesFromDMSToCloud = HomeStorageUtils.getBaseUrl(
            APIConstants.SERVERS_URL,
            "/2/dms/files/copy/cloud");
    private String mUrlToCopyFileFromDMSToCloud = HomeStorageUtils.getBaseUrl(
            APIConstants.SERVERS_URL,
            "/2/dms/file/copy/cloud");
    /**
     * Body type label passed to HsMultiOperationTask along with the bookmark list for both delete
     * and copy.
     */
    private static String BODY_TYPE = "book_mark";

    /**
     * Kept as fields so unregisterBroadcast can remove the same receiver instances that
     * registerBroadcast added.
     */
    private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
    private GetStopAirPlayBroadcast getStopAirPlayBroadcast;
    private GetFinishActivityBroadcast getFinishActivityBroadcast;

    private LinearLayout airBeamTopbarLayout;
    private ImageView airBeamThumbnailView;
    private TextView airBeamTitleView;
    private TextView airBeamInfoView;

    /**
     * Chooses where the RG id and server address are read from and which adapter constructor is
     * used. Only when it is false are the RG id and server URLs forwarded to the remote
     * controller.
     */
    private Boolean isFromMyRG = false;

    /**
     * Only filled from the intent when the screen is not opened from the user's own RG, and stays
     * null otherwise.
     */
    private String mFileServer = null;

    /**
     * Set from searchType in getDataFromIntent and given to the adapter. Any type other than
     * "videoItem" leaves it at 0.
     */
    private int playType = 0; // 0:music, 1:video

    /**
     * The order of steps matters. The image fetcher must exist before the first search callback
     * builds an adapter with it. getDataFromIntent must run before initURL, which uses the server
     * address, and findView before initView. initView already fires the first search, so every
     * field it relies on is set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_search_result);

        mImageThumbSizeWidth = getResources().getDimensionPixelSize(
                R.dimen.hs_image_thumbnail_size_width);
        mImageThumbSizeHeight = getResources().getDimensionPixelSize(
                R.dimen.hs_image_thumbnail_size_height);
        mImageThumbSpacing = getResources().getDimensionPixelSize(
                R.dimen.hs_image_thumbnail_spacing);

        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(
                HomeStorageSearchResultActivity.this, IMAGE_CACHE_DIR);
        // Passes the fraction 0.25 to the cache parameters, capping the share given to the
        // in-memory thumbnail cache.
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        mImageFetcher = new HomeStorageImageFetcher(
                HomeStorageSearchResultActivity.this, mImageThumbSizeWidth,
                mImageThumbSizeHeight);
        // Placeholder drawn in an image view until its thumbnail has loaded.
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        // Attaches the cache through the support fragment manager, which is why the class extends
        // FragmentActivity.
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        getDataFromIntent();
        initURL();
        findView();
        initView();
        registerBroadcast();
    }

    /**
     * Reads the search inputs from the intent and the credentials from preferences. The user token
     * and agent are read through the AES256SharedPreferences wrapper, while the RG id and DMS URL
     * are read from the plain default preferences.
     */
    private void getDataFromIntent() {
        Intent intent = this.getIntent();
        serverBookmark = intent.getStringExtra("server_bookmark");
        searchKeyWord = intent.getStringExtra("search_key_word");
        searchType = intent.getStringExtra("search_type");
        isFromMyRG = intent.getBooleanExtra("is_from_my_rg", false);
        // searchType is dereferenced here, in initView and in startSearch, so the launching intent
        // has to supply "search_type".
        if (searchType.equals("musicItem")) {
            playType = 0;
        } else if (searchType.equals("videoItem")) {
            playType = 1;
        }

        SharedPreferences defSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(this);
        AES256SharedPreferences preferences = new AES256SharedPreferences(
                defSharedPreference);
        mUserToken = preferences.getString("user_token", null);
        mUserAgent = preferences.getString("user_agent", null);
        // Opened from the user's own RG, the RG id and DMS address come from stored preferences.
        // Otherwise the caller supplies them, together with a file server URL, as extras.
        if (isFromMyRG) {
            mRgId = defSharedPreference.getString("rg_id", null);
            mServerIpAddress = defSharedPreference.getString("dms_url", null);
        } else {
            mRgId = intent.getStringExtra("rg_id");
            mServerIpAddress = intent.getStringExtra("dms_server");
            mFileServer = intent.getStringExtra("file_server");
        }
    }

    /**
     * Builds the search, renderer-list and clear-renderer URLs against one host. When
     * APIConstants.getDmsUrlByLogin is true that host is the per-session mServerIpAddress;
     * otherwise it is the fixed APIConstants.SERVERS_IP_ADDRESS.
     */
    private void initURL() {
        if (APIConstants.getDmsUrlByLogin) {
            mUrlToSearch = HomeStorageUtils.getBaseUrl(mServerIpAddress,
                    APIConstants.SEARCH_URL_DEV);
            // The renderer-list URL gets an extra "fmt=json" parameter through appendUrl, so the
            // renderer task receives JSON.
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils
                    .getBaseUrl(mServerIpAddress,
                            APIConstants.RENDERERS_URL_DEV), "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
                    APIConstants.CLEAR_RENDERER_URL_DEV);
        } else {
            mUrlToSearch = HomeStorageUtils.getBaseUrl(
                    APIConstants.SERVERS_IP_ADDRESS,
                    APIConstants.SEARCH_URL_DEV);
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils
                    .getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
                            APIConstants.RENDERERS_URL_DEV), "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(
                    APIConstants.SERVERS_IP_ADDRESS,
                    APIConstants.CLEAR_RENDERER_URL_DEV);
        }
    }

    /**
     * Looks up every widget by id. Each cast has to match the widget type declared in the
     * hs_search_result layout.
     */
    private void findView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        selectBtn = (ImageView) findViewById(R.id.dropdown);
        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mEmptyView = (TextView) findViewById(R.id.hs_empty_view);
        searchEditView = (EditText) findViewById(R.id.search_edit);
        searchStartBtn = (Button) findViewById(R.id.search_start);
        clearView = (ImageView) findViewById(R.id.clear);
        pullToRefreshView = (HomeStoragePullToRefreshView) findViewById(R.id.search_result_home_storage_pull_refresh_view);

        displayImageView = (ImageView) findViewById(R.id.home_storage_tab_display_imageview);
        sortImageView = (ImageView) findViewById(R.id.home_storage_tab_sort_imageview);
        transferImageView = (ImageView) findViewById(R.id.home_storage_tab_transfer_imageview);
        discardImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_discard_imageview);
        copyToCloudImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);
        airBeamImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_air_beam_imageview);
        bottomBarLayout = (LinearLayout) findViewById(R.id.file_tab_group_parent);
        airBeamTopbarLayout = (LinearLayout) findViewById(R.id.hs_air_beam_controller_mini_layout);
        airBeamThumbnailView = (ImageView) findViewById(R.id.hs_controller_mini_thumbnail);
        airBeamTitleView = (TextView) findViewById(R.id.hs_controller_mini_item_title);
        airBeamInfoView = (TextView) findViewById(R.id.hs_controller_mini_item_info);

        // The air-beam action starts hidden, and onSelect keeps it hidden in both modes, so
        // airbeam() is never reached from the bottom bar while this stays so.
        airBeamImageTextView.setVisibility(View.GONE);
    }

    /**
     * Fills the title and search box, wires the listeners and starts the first search with the
     * keyword from the intent. The select button stays disabled until that search returns results.
     */
    private void initView() {
        backBtn.setOnClickListener(clickListener);
        titleView.setText(getResources().getString(
                R.string.hs_search_result_title));
        selectBtn.setImageResource(R.drawable.checked);
        bottomBarLayout.setVisibility(View.GONE);

        // The spinner stays visible until the first search callback or onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);

        searchEditView.setText(searchKeyWord);
        Editable etext = searchEditView.getText();
        // Puts the cursor after the keyword. The length check skips setSelection when the intent
        // keyword is empty.
        int position = etext.length();
        if (position > 0) {
            Selection.setSelection(searchEditView.getText(), position);
        }
        searchEditView.requestFocus();
        clearView.setVisibility(View.VISIBLE);
        // Only music searches get a specific hint; other types keep the hint defined in the
        // layout.
        if (searchType.equals("musicItem")) {
            searchEditView.setHint(getResources().getString(
                    R.string.hs_msg_search_hint_music));
        }
        // The first search calls the task directly rather than startSearch, so it skips the
        // empty-keyword check and does not hide the keyboard.
        doGetSearchResultTask(this, serverBookmark, searchKeyWord, searchType);

        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which then hides the clear icon.
                searchEditView.setText("");
            }
        });

        searchEditView.setOnEditorActionListener(onEditorActionListener);

        // Keeps the clear icon in step with the box: visible when there is text, INVISIBLE (still
        // taking its space) when empty. It only calls setVisibility when the state actually
        // changes.
        searchEditView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String editContent = searchEditView.getText().toString();
                if (!TextUtils.isEmpty(editContent)
                        && clearView.getVisibility() != View.VISIBLE) {
                    clearView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editContent)
                        && clearView.getVisibility() != View.INVISIBLE) {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }
        });

        // A new search must start from a clean state. It clears and drops the adapter so the next
        // callback builds a fresh one and sets it on the list, resets the offset and the next-page
        // flag, and then calls startSearch.
        searchStartBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchResultListViewAdapter != null) {
                    searchResultListViewAdapter.setContentClear();
                }
                searchResultListViewAdapter = null;
                startIndex = 0;
                nextPageExist = false;
                startSearch();
            }
        });

        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // Select is enabled by the search callback once a page arrives, so selection is impossible
        // before any results exist.
        selectBtn.setEnabled(false);
        displayImageView.setVisibility(View.GONE);
        sortImageView.setEnabled(false);
        selectBtn.setOnClickListener(clickListener);
        airBeamImageTextView.setOnClickListener(clickListener);
        discardImageTextView.setOnClickListener(clickListener);
        copyToCloudImageTextView.setOnClickListener(clickListener);
        airBeamTopbarLayout.setOnClickListener(clickListener);
    }

    /**
     * On API 33 and later the mini-data receiver is registered as not exported. Earlier versions
     * instead require senders to hold a permission named after this package. The stop and finish
     * receivers are registered with neither a flag nor a permission.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter(
                HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
        getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(getMiniBarDataBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(getMiniBarDataBroadcast, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        IntentFilter intentFilterStop = new IntentFilter(
                HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
        getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
        this.registerReceiver(getStopAirPlayBroadcast, intentFilterStop);

        IntentFilter intentFilterFinish = new IntentFilter(
                HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY);
        getFinishActivityBroadcast = new GetFinishActivityBroadcast();
        this.registerReceiver(getFinishActivityBroadcast, intentFilterFinish);
    }

    /**
     * Removes the three receivers registered in registerBroadcast. It is called from onDestroy
     * after super.onDestroy.
     */
    private void unregisterBroadcast() {
        super.unregisterReceiver(getMiniBarDataBroadcast);
        super.unregisterReceiver(getStopAirPlayBroadcast);
        super.unregisterReceiver(getFinishActivityBroadcast);
    }

    /**
     * One listener shared by six views; the view id picks the action. Ids without a case are
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    onBack();
                    break;
                case R.id.dropdown:
                    onSelect();
                    break;
                case R.id.home_storage_tab_discard_imageview:
                    multiDelete();
                    break;
                case R.id.home_storage_tab_copy_to_cloud_imageview:
                    multiCopyToCloud();
                    break;
                case R.id.home_storage_tab_air_beam_imageview:
                    airbeam();
                    break;
                case R.id.hs_air_beam_controller_mini_layout:
                    enterAirBeamController();
                    break;
            }
        }
    };

    /**
     * Collects the bookmark of every item in the list the adapter returns and asks for
     * confirmation before deleting. A null or empty list shows the "no files selected" toast, and
     * a null adapter does nothing at all.
     */
    private void multiDelete() {
        if (searchResultListViewAdapter != null) {
            List<HomeStorageMusicFileInfo> musicList = searchResultListViewAdapter
                    .getMusicFileInfoList();
            if (musicList != null && musicList.size() > 0) {
                List<String> musicBookmarkList = new ArrayList<>();
                for (int i = 0; i < musicList.size(); i++) {
                    musicBookmarkList
                            .add(musicList.get(i).getMusicBookmark());
                }
                if (musicBookmarkList.size() > 0) {
                    multiDeleteDialog(HomeStorageSearchResultActivity.this,
                            musicBookmarkList);
                }
            } else {
                Toast.makeText(
                        HomeStorageSearchResultActivity.this,
                        getResources().getString(
                                R.string.hs_no_files_selected), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Collects bookmarks the same way as multiDelete but sends them straight to the copy task
     * without a confirmation dialog. Each title is logged as it is added.
     */
    private void multiCopyToCloud() {
        if (searchResultListViewAdapter != null) {
            List<HomeStorageMusicFileInfo> musicList = searchResultListViewAdapter
                    .getMusicFileInfoList();
            if (musicList != null && musicList.size() > 0) {
                List<String> musicBookmarkList = new ArrayList<>();
                for (int i = 0; i < musicList.size(); i++) {
                    musicBookmarkList.add(musicList.get(i).getMusicBookmark());
                    Log.i(TAG, "Music Name: " + musicList.get(i).getMusicTitle());
                }
                if (musicBookmarkList.size() > 0) {
                    doMultiCopyToCloudTask(HomeStorageSearchResultActivity.this,
                            musicBookmarkList);
                }
            } else {
                Toast.makeText(
                        HomeStorageSearchResultActivity.this,
                        getResources().getString(
                                R.string.hs_no_files_selected), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Confirmation dialog for deletion. OK starts the delete task with the collected bookmarks,
     * and Cancel calls onSelect to flip select mode.
     */
    private void multiDeleteDialog(final Activity context,
            final List<String> bookmarkList) {

        PureDialog.Builder builder = new PureDialog.Builder(context);

        builder.setTitle(R.string.dialog_delete_title);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.show_message_dialog, null, false);
        TextView messageView = (TextView) dialogView
                .findViewById(R.id.message);
        messageView.setText(R.string.dialog_delete_message);

        builder.setView(dialogView);

        // With no cancel listener, dismissing the dialog with back or an outside tap leaves select
        // mode as it is, unlike the Cancel button.
        builder.setOnCancelListener(null);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HomeStorageSearchResultActivity.this.doMultiDeleteTask(
                                context, bookmarkList);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HomeStorageSearchResultActivity.this.onSelect();
                    }
                });

        builder.create().show();
    }

    /**
     * Sends the bookmarks to the DMS delete endpoint. One bookmark uses the single-file URL and
     * two or more use the multi-file URL. On HTTP 200 it shows success and calls refresh(), which
     * reruns the search from the first page. Any other code shows the server's error message when
     * a body came back, or a generic failure otherwise.
     */
    private void doMultiDeleteTask(final Activity context,
            List<String> bookmarkList) {
        progressBar.setVisibility(View.VISIBLE);

        String urlMultiDelete;
        urlMultiDelete = (bookmarkList.size() == 1) ? mUrlToFileDeleteInDMS
                : mUrlToFilesDeleteInDMS;

        new HsMultiOperationTask(context, urlMultiDelete, mUserToken, mUserAgent, mRgId,
                bookmarkList,
                BODY_TYPE) {
            @Override
            protected void onPostExecute(
                    ResponseFileInfo responseFileInfo) {
                // onSelect runs before the result is checked, so select mode flips on success, on
                // failure and on a null response alike.
                HomeStorageSearchResultActivity.this.onSelect();
                if (responseFileInfo != null) {
                    int deleteCode = responseFileInfo.getCode();
                    String deleteJsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Delete Files Response ====");
                    Log.i(TAG, "Code: " + deleteCode);
                    Log.i(TAG, "JsonString: " + deleteJsonString);
                    if (deleteCode == HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, "Delete Files successfully!");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.hs_delete_files_successfully),
                                Toast.LENGTH_SHORT).show();
                        refresh();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (deleteJsonString != null) {
                            String errorMessage = new HomeStorageJsonReaders(
                                    deleteJsonString).getErrorMessage();
                            Toast.makeText(context, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Message: " + errorMessage);
                        } else {
                            Toast.makeText(context,
                                    R.string.fail_to_delete_file,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.fail_to_delete_file,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Sends the bookmarks to the DMS copy-to-cloud endpoint, choosing the single-file or
     * multi-file URL by list size like the delete task. On success the list is not refreshed,
     * because copying leaves the search results unchanged. Failures report the server's error
     * message or a generic copy failure.
     */
    private void doMultiCopyToCloudTask(final Activity context,
            List<String> bookmarkList) {
        progressBar.setVisibility(View.VISIBLE);
        String urlMultiCopy;
        urlMultiCopy = (bookmarkList.size() == 1) ? mUrlToCopyFileFromDMSToCloud
                : mUrlToCopyFilesFromDMSToCloud;
        new HsMultiOperationTask(context, urlMultiCopy, mUserToken, mUserAgent, mRgId,
                bookmarkList, BODY_TYPE) {
            @Override
            protected void onPostExecute(
                    ResponseFileInfo responseFileInfo) {
                // Flips select mode before looking at the response, whatever the outcome.
                HomeStorageSearchResultActivity.this.onSelect();
                if (responseFileInfo != null) {
                    int responseCode = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Copy To Cloud Response ====");
                    Log.i(TAG, "Code: " + responseCode);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, "Multi Copy To Cloud successfully!");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                context,
                                getResources()
                                        .getString(
                                                R.string.hs_copy_files_from_home_to_cloud_successfully),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (jsonString != null) {
                            String message = new HomeStorageJsonReaders(
                                    jsonString).getErrorMessage();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                                    .show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Message: " + message);
                        } else {
                            Toast.makeText(
                                    context,
                                    R.string.hs_failed_to_copy_files_from_home_to_cloud,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context,
                            R.string.hs_failed_to_copy_files_from_home_to_cloud,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Opened by tapping the mini player bar. It reopens the remote controller with INTENT_FROM set
     * to 1 and slides it in from the right.
     */
    private void enterAirBeamController() {
        Intent intent = new Intent(HomeStorageSearchResultActivity.this,
                HomeStorageAirBeamControlActivity.class);
        intent.putExtra(HomeStorageAirBeamControlActivity.INTENT_FROM, 1);
        intent.addFlags(131072);
        startActivity(intent);
        overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * Fetches the available renderers with the stored device token as a Bearer header and, when
     * there are any, lets the user pick one for the adapter's item list. The spinner is shown up
     * front and hidden on every branch: no adapter, no items, no renderers, or the dialog being
     * shown.
     */
    private void airbeam() {
        progressBar.setVisibility(View.VISIBLE);
        if (searchResultListViewAdapter != null) {
            final List<HomeStorageMusicFileInfo> musicFileInfos = searchResultListViewAdapter
                    .getMusicFileInfoList();
            if (musicFileInfos != null && musicFileInfos.size() > 0) {

                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
                final String deviceToken = sharedPreference.getString("device_token", null);

                String authorization = "Bearer " + deviceToken;
                Log.i(TAG, "==== Authorization ====");
                final Activity context = this;
                new HomeStorageGetRendererTask(
                        HomeStorageSearchResultActivity.this,
                        mUrlToGetRenderer, authorization) {
                    @Override
                    protected void onPostExecute(
                            List<HomeStorageRendererFileInfo> rendererInfoList) {
                        // Select mode is flipped when the renderer list returns, before it is
                        // checked for emptiness.
                        HomeStorageSearchResultActivity.this.onSelect();
                        if (rendererInfoList != null
                                && rendererInfoList.size() > 0) {
                            Log.i(TAG,
                                    "Renderer Count: "
                                            + rendererInfoList.size());
                            progressBar.setVisibility(View.GONE);
                            HomeStorageSearchResultActivity.this
                                    .dialogChooseRenderer(context,
                                            rendererInfoList, musicFileInfos);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(
                                    context,
                                    getResources().getString(
                                            R.string.hs_renderer_null),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();

            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(
                        HomeStorageSearchResultActivity.this,
                        getResources().getString(
                                R.string.hs_no_files_selected), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            Log.e(TAG, "Adapter: null");
        }

    }

    /**
     * Builds one radio button per renderer inside the dialog's radio group. Tapping a button
     * dismisses the dialog and clears that renderer before playback, passing the renderer's index
     * in the list as its position. The dialog is created before the buttons so each click listener
     * can capture it. An empty list just shows a dialog with no choices.
     */
    public void dialogChooseRenderer(final Activity context,
            List<HomeStorageRendererFileInfo> rendererInfoList,
            final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = inflater.inflate(
                R.layout.hs_dialog_choose_renderer, null);

        final RadioGroup radioGroup = (RadioGroup) dialogView
                .findViewById(R.id.choose_renderer_radio_group);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        builder.setTitle(getResources().getString(R.string.hs_choose_renderer));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        if (rendererInfoList.size() != 0) {
            final RadioButton[] radio = new RadioButton[rendererInfoList.size()];
            for (int i = 0; i < rendererInfoList.size(); i++) {
                final HomeStorageRendererFileInfo rendererFileInfo = rendererInfoList
                        .get(i);
                radio[i] = new RadioButton(context);
                radio[i].setText(rendererFileInfo.getRendererTitle());
                radio[i].setTextColor(context.getResources().getColor(R.color.hs_white));
                // The loop index is copied into a final local so each listener keeps its own
                // position, for example 0 for the first renderer and 2 for the third.
                final int mIndex = i;
                radio[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        progressBar.setVisibility(View.VISIBLE);
                        clearRendererToAddPlay(context,
                                rendererFileInfo.getRendererBookmark(),
                                rendererFileInfo.getRendererUrl(), mIndex,
                                musicFileInfoList);
                    }
                });
                radioGroup.addView(radio[i]);
            }
        }
        dialog.show();
    }

    /**
     * Runs the clear-renderer request for the chosen renderer. A true result goes on to
     * openRemoteController, which hides the spinner; false hides the spinner here and shows a
     * failure toast.
     */
    private void clearRendererToAddPlay(final Activity context,
            final String rendererBookmark, final String rendererUrl,
            final int rendererPosition,
            final List<HomeStorageMusicFileInfo> musicFileInfoList) {

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        final String deviceToken = sharedPreference.getString("device_token", null);

        String authorization = "Bearer " + deviceToken;
        Log.i(TAG, "==== Authorization ====");
        new HomeStorageClearRendererTask(context, mUrlToClearRenderer,
                rendererBookmark, authorization) {
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    openRemoteController(context, rendererBookmark,
                            rendererUrl, rendererPosition, musicFileInfoList);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.hs_clear_renderer_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Starts the remote controller for the chosen renderer and item list. It first broadcasts
     * BROADCAST_FINISH_ACTIVITY, and every receiver registered for that action calls finish, this
     * activity's own GetFinishActivityBroadcast included.
     */
    private void openRemoteController(Activity context,
            String rendererBookmark, String rendererUrl, int rendererPosition,
            List<HomeStorageMusicFileInfo> musicFileInfoList) {
        progressBar.setVisibility(View.GONE);
        context.sendBroadcast(new Intent(
                HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY));
        final Intent intent = new Intent();
        intent.setClass(context, HomeStorageAirBeamControlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(HomeStorageAirBeamControlActivity.INTENT_FROM, 1);

        bundle.putBoolean(HomeStorageAirBeamControlActivity.RG_FROM, isFromMyRG);
        bundle.putString(
                HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK,
                rendererBookmark);
        bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_URL,
                rendererUrl);
        bundle.putInt(
                HomeStorageAirBeamControlActivity.RENDERER_POSITION_IN_LIST,
                rendererPosition);
        // The RG id and server URLs are only put in the bundle when the screen was not opened from
        // the user's own RG.
        if (!isFromMyRG) {
            bundle.putString(HomeStorageAirBeamControlActivity.RG_ID, mRgId);
            bundle.putString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL, mServerIpAddress);
            bundle.putString(HomeStorageAirBeamControlActivity.FILE_SERVER_URL, mFileServer);
        }
        // The item list is converted to a parcelable ArrayList because a Bundle can only carry
        // parcelable lists.
        bundle.putParcelableArrayList(
                HomeStorageAirBeamControlActivity.MEDIA_INFO_LIST,
                HomeStorageUtils.convertToMusicArrayList(musicFileInfoList));
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.hs_in_from_right,
                android.R.anim.fade_out);
    }

    /**
     * Hides the keyboard and searches for the current text in the box. Empty text cancels the
     * search with a music or video specific toast, and other types get no toast. Otherwise the
     * text replaces searchKeyWord, so later footer and header refreshes reuse it. Callers reset
     * the paging state before calling this.
     */
    public void startSearch() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(
                searchEditView.getWindowToken(), 0);
        progressBar.setVisibility(View.VISIBLE);
        String tempTitle = searchEditView.getText().toString();
        if (TextUtils.isEmpty(tempTitle)) {
            progressBar.setVisibility(View.GONE);
            if (searchType.equals("musicItem")) {
                Toast.makeText(HomeStorageSearchResultActivity.this,
                        R.string.hs_music_search_key_empty, Toast.LENGTH_SHORT)
                        .show();
            } else if (searchType.equals("videoItem")) {
                Toast.makeText(HomeStorageSearchResultActivity.this,
                        R.string.hs_video_search_key_empty, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            searchKeyWord = tempTitle;
            doGetSearchResultTask(this, serverBookmark, searchKeyWord,
                    searchType);
        }
    }

    /**
     * Closes the screen with no enter animation and the slide-out exit animation. onKeyDown and
     * the finish receiver use the same pair.
     */
    private void onBack() {
        finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * Flips select mode. Both branches hide sort, transfer and air-beam. Entering shows the bottom
     * bar with only the discard and copy actions and swaps the select icon. Either way the
     * adapter, when one exists, is told the new state so its rows can redraw.
     */
    private void onSelect() {
        if (clickSelectBtn) {
            bottomBarLayout.setVisibility(View.GONE);
            clickSelectBtn = false;
            mInSelectState = false;
            sortImageView.setVisibility(View.GONE);
            transferImageView.setVisibility(View.GONE);
            discardImageTextView.setVisibility(View.GONE);
            copyToCloudImageTextView.setVisibility(View.GONE);
            airBeamImageTextView.setVisibility(View.GONE);
            selectBtn.setImageResource(R.drawable.checked);
            if (searchResultListViewAdapter != null) {
                searchResultListViewAdapter.setmInSelectState(mInSelectState);
            }
        } else {
            bottomBarLayout.setVisibility(View.VISIBLE);
            clickSelectBtn = true;
            mInSelectState = true;
            sortImageView.setVisibility(View.GONE);
            transferImageView.setVisibility(View.GONE);
            discardImageTextView.setVisibility(View.VISIBLE);
            copyToCloudImageTextView.setVisibility(View.VISIBLE);
            airBeamImageTextView.setVisibility(View.GONE);
            selectBtn.setImageResource(R.drawable.delete);
            if (searchResultListViewAdapter != null) {
                searchResultListViewAdapter.setmInSelectState(mInSelectState);
            }
        }
    }

    /**
     * Builds the query "title=<name>&type=<type>", hex-encodes its bytes and sends it with the
     * server bookmark, the current startIndex and a Bearer device token. For example, name "rock"
     * and type "musicItem" give "title=rock&type=musicItem" before encoding.
     */
    private void doGetSearchResultTask(final Activity context,
            String bookmark, String name, String type) {
        byte[] mName = name.getBytes();
        String query = "title=" + name + "&type=" + type;
        byte[] data = query.getBytes();
        // the query is sent hex-encoded
        String args = HomeStorageUtils.bytesToHexString(data);

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        final String deviceToken = sharedPreference.getString("device_token", null);

        String authorization = "Bearer " + deviceToken;
        Log.i(TAG, "==== Authorization ====");
        new HomeStorageGetSearchResultTask(context, mUrlToSearch, bookmark,
                args, startIndex, authorization) {
            // Receives one page of results. A full page advances startIndex and marks a next page.
            // The first page of a fresh search builds the adapter, using the shorter constructor
            // for the user's own RG and otherwise adding the RG id and server URLs. Later pages go
            // to setMusicFileInfoList. A null page only shows the empty-list toast.
            @SuppressWarnings("unchecked")
            @Override
            protected void onProgressUpdate(
                    List<HomeStorageMusicFileInfo>... params) {
                if (params[0] != null) {
                    if (params[0].size() == ONE_PAGE_COUNT) {
                        startIndex += ONE_PAGE_COUNT;
                        nextPageExist = true;
                    } else {
                        nextPageExist = false;
                    }
                    progressBar.setVisibility(View.GONE);
                    // The adapter is null exactly when a fresh search is running, because every
                    // reset path nulls it and the first page's callback creates it.
                    if (searchResultListViewAdapter == null) {
                        if (isFromMyRG) {
                            searchResultListViewAdapter = new HomeStorageSearchResultListViewAdapter(
                                    HomeStorageSearchResultActivity.this,
                                    params[0], mImageFetcher, mInSelectState, playType);
                        } else {
                            searchResultListViewAdapter = new HomeStorageSearchResultListViewAdapter(
                                    HomeStorageSearchResultActivity.this, params[0],
                                    mImageFetcher, mInSelectState, mRgId,
                                    mServerIpAddress,
                                    mFileServer,
                                    playType);
                        }
                        searchResultListView
                                .setAdapter(searchResultListViewAdapter);
                    } else {
                        searchResultListViewAdapter
                                .setMusicFileInfoList(params[0]);
                    }
                    // Once any page has arrived the select button becomes usable.
                    selectBtn.setEnabled(true);
                    displayImageView.setEnabled(true);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            HomeStorageSearchResultActivity.this,
                            getResources().getString(
                                    R.string.hs_empty_search_list),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after the progress updates. An exception flag shows the empty-list toast;
            // either way the spinner is hidden and the empty view is re-evaluated against the
            // adapter.
            @Override
            protected void onPostExecute(Boolean hasException) {
                if (hasException) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            HomeStorageSearchResultActivity.this,
                            getResources().getString(
                                    R.string.hs_empty_search_list),
                            Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                setEmptyView();
            }

        }.execute();

    }

    /**
     * The empty text shows when no adapter has been built yet or the adapter holds zero items, and
     * is hidden otherwise.
     */
    private void setEmptyView() {
        if (searchResultListViewAdapter != null) {
            if (searchResultListViewAdapter.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keyboard's search action does the same reset and search as the search button. It returns
     * true for every action id, so the editor consumes other actions too.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchResultListViewAdapter != null) {
                    searchResultListViewAdapter.setContentClear();
                }
                searchResultListViewAdapter = null;
                startIndex = 0;
                nextPageExist = false;
                startSearch();
            }
            return true;
        }

    };

    /**
     * Header pull restarts the search from the first page. The refresh is marked complete right
     * away, while the search task is still running.
     */
    @Override
    public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
        refresh();
        pullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Footer pull reuses the stored keyword and the startIndex already advanced by the last full
     * page. After a first full page, for instance, the request starts at ONE_PAGE_COUNT. The
     * footer is marked complete right away either way.
     */
    @Override
    public void onFooterRefresh(HomeStoragePullToRefreshView view) {
        if (nextPageExist) {
            progressBar.setVisibility(View.VISIBLE);
            doGetSearchResultTask(this, serverBookmark, searchKeyWord,
                    searchType);
        } else {
            Toast.makeText(
                    HomeStorageSearchResultActivity.this,
                    getResources().getString(R.string.hs_no_more_data_found),
                    Toast.LENGTH_SHORT).show();
        }
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Shows the spinner, applies the same reset as a new search and calls startSearch. It is used
     * after a successful delete and on header pull, and it searches for the text currently in the
     * box.
     */
    private void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        if (searchResultListViewAdapter != null) {
            searchResultListViewAdapter.setContentClear();
        }
        searchResultListViewAdapter = null;
        startIndex = 0;
        nextPageExist = false;
        startSearch();
    }

    /**
     * Unregisters the three receivers when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    /**
     * On the first back press (repeat count 0) the screen is finished with the exit animation. The
     * key event is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
                overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the mini player bar when the remote controller sends playback data: the title, a "Now
     * Playing current/duration" line and the thumbnail through the shared image fetcher. Extras of
     * "1:05" and "3:20", for example, give "Now Playing 1:05/3:20".
     */
    public class GetMiniBarDataBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA
                    .equals(action)) {
                airBeamTopbarLayout.setVisibility(View.VISIBLE);
                String controllerTitle = intent
                        .getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
                String controllerDuration = intent
                        .getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
                String controllerThumbnail = intent
                        .getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
                String controllerPlayCurrentTime = intent
                        .getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);
                airBeamTitleView.setText(controllerTitle);
                airBeamInfoView.setText("Now Playing " + controllerPlayCurrentTime + "/" + controllerDuration);
                mImageFetcher.loadImage(controllerThumbnail,
                        airBeamThumbnailView);
            }

        }

    }

    /**
     * Hides the mini player bar when the controller reports that playback stopped.
     */
    public class GetStopAirPlayBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY
                    .equals(action)) {
                airBeamTopbarLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Closes this screen with the exit animation on the finish action, including the one
     * openRemoteController sends.
     */
    public class GetFinishActivityBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY
                    .equals(action)) {
                finish();
                overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        }

    }
}
