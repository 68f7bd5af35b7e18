/*
 * Shows the documents of a home storage in two modes: a grouped, paged grid of files and a
 * one-column list of disk partitions. onCreateView reads the credentials and storage settings,
 * builds the request URLs, binds the views and starts the first load, then registers the broadcast
 * receivers that change sort order, view mode, selection mode and the playback mini bar. In grid
 * mode, the group totals are fetched first, and only a non-empty group list leads to the first
 * page of files. Each file group then takes its total from those groups. The paging fields
 * startIndex and needNext, the adapters and groupFileInfos are shared by the refresh paths, the
 * sort and mode changes and the task callbacks. Every reload resets them before a new request
 * starts.
 */
package sg.com.velnelio.mystorage.android.homestorage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenuActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageAirBeamControlActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsSearchActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageTransferActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsDiskListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsRootGridViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Being both pull-to-refresh listeners sends header pulls to headerRefresh and footer pulls to
 * footerRefresh, so one pull view serves both modes.
 */
public class HomeStorageDocumentsRootFragment extends Fragment implements HomeStoragePullToRefreshView.OnFooterRefreshListener, HomeStoragePullToRefreshView.OnHeaderRefreshListener {
    private final static String TAG = HomeStorageDocumentsRootFragment.class.getSimpleName();
    /**
     * Page size for the documents list. It is sent as the length parameter and also used to tell
     * whether another page may exist. If it were 20, a reply with 20 files moves the offset from 0
     * to 20, while a reply with 13 files stops paging.
     */
    private final static int ONE_PAGE_COUNT = APIConstants.ONE_DOCUMENT_PAGE_LOAD_COUNT;

    /**
     * Views of the mini bar shown while playback is reported by broadcast. The bar is hidden again
     * when playback stops.
     */
    private LinearLayout airBeamTopbarLayout;

    private ImageView airBeamThumbnailView;

    private TextView airBeamTitleView;

    private TextView airBeamInfoView;

    /**
     * True when the fragment has no arguments. It then chooses the shorter adapter constructors,
     * and the search intent carries no rg_id or server extras.
     */
    private Boolean isFromMyRG = true;

    /**
     * True means the grouped grid is shown and false means the disk list is shown. displayView
     * flips it, and the refresh paths branch on it.
     */
    private Boolean mGridViewStatus = true;

    /**
     * True when files are sorted by modified_time in descending order. footerRefresh rebuilds each
     * next-page URL from it, so it must stay in step with sortByFileName.
     */
    private Boolean sortReverse = false;

    /**
     * Current sort choice. The sort broadcast compares against it, so choosing the sort already in
     * use does not trigger a reload.
     */
    private Boolean sortByFileName = true;

    /**
     * Whether files are being picked for delete or copy. The grid adapter is given the same flag
     * so its items can reflect it.
     */
    private Boolean mInSelectState = false;

    /**
     * Offset of the next page to request. Every full reload resets it to 0, and it only advances
     * after a page that was full.
     */
    private int startIndex = 0;

    /**
     * False once a page came back shorter than ONE_PAGE_COUNT. footerRefresh then shows a message
     * instead of sending a request.
     */
    private Boolean needNext = true;

    /**
     * Sent with every request together with mUserAgent and mRgId. getDataFromIntent fills it, so
     * it must run before any task is created.
     */
    private String mUserToken;

    private String mUserAgent;

    private String mRgId;

    private String mFileServer;

    /**
     * Set only when the fragment has arguments, and otherwise left null. It is only passed on in
     * the non-default paths.
     */
    private String mDmsServer;

    private String mUrlToGetDiskPartitionInDMS;

    private String mUrlToGetDocumentsGroupInRoot;

    private String mUrlToGetDocumentsGroup;

    private String mUrlToGetFilesInRoot;

    private String mUrlToGetFiles;

    /**
     * Built when the field is initialised, from the shared servers base URL. The copy-to-cloud URL
     * below is built the same way, so neither depends on initURL.
     */
    private String mUrlToFileDelete = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/delete");

    private String mUrlToGetSearchFiles;

    private String mUrlToGetSearchFilesInRoot;

    private String mUrlToCopyFilesFromHomeToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/copy/cloud");

    /**
     * Loads the mini bar thumbnail through the image cache attached in onCreateView.
     */
    private HomeStorageImageFetcher mImageFetcher;

    private TextView titleView;

    private ImageView toggleBtn;

    private ImageView clearView;

    private EditText searchEditView;

    private Button searchStartBtn;

    /**
     * Doubles as the menu button and the button that leaves select mode. Its image is swapped
     * between the two roles by the select broadcast and by select().
     */
    private ImageView editBtn;

    /**
     * Reads the user token and agent through the AES256SharedPreferences wrapper. With no
     * arguments, rg_id and file_server come from plain default preferences, and with arguments all
     * three storage values come from the bundle. It also builds homeStoragePopupUtils, which
     * select() and the sort button need, so it must run before any click can reach them.
     */
    private void getDataFromIntent(LayoutInflater inflater){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AES256SharedPreferences aes256SharedPreferences = new AES256SharedPreferences(sharedPreferences);
        mUserToken = aes256SharedPreferences.getString("user_token", "");
        mUserAgent = aes256SharedPreferences.getString("user_agent", "");

        Bundle data = getArguments();
        // No arguments marks the default storage. Both preference reads default to null, so a
        // missing key leaves mRgId or mFileServer null for the requests.
        if (data == null){
            isFromMyRG = true;
            homeStoragePopupUtils = new HomeStoragePopupUtils(getActivity(), inflater);
            mRgId = sharedPreferences.getString("rg_id", null);
            mFileServer = sharedPreferences.getString("file_server", null);
        } else {
            // With arguments, the storage ids and servers are handed to the popup helper so its
            // actions use the same storage as this list.
            isFromMyRG = false;
            mRgId = data.getString("rg_id");
            mDmsServer = data.getString("dms_server");
            mFileServer = data.getString("file_server");
            homeStoragePopupUtils = new HomeStoragePopupUtils(getActivity(), inflater, mRgId, mDmsServer, mFileServer);
        }
    }

    /**
     * Builds the request URLs from the shared servers base. It must run before initView, because
     * initView starts the group request with mUrlToGetDocumentsGroupInRoot.
     */
    private void initURL(){
        //Disk Partition
        mUrlToGetDiskPartitionInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/disks");

        //Documents Files
        mUrlToGetFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/documents/list");
        // First page sorted by name with the current offset and page length, matching the defaults
        // sortByFileName true and sortReverse false. The sort broadcast rebuilds it whenever the
        // sort changes.
        mUrlToGetFilesInRoot = HomeStorageUtils.appendUrl(mUrlToGetFiles, "sort_field", "name", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
        Log.i(TAG, "mUrlToGetFilesInRoot: " + mUrlToGetFilesInRoot);

        //Documents Group
        mUrlToGetDocumentsGroup = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/documents/group");
        // Groups are fetched whole, with no offset or length, and sorted the same way as the files
        // so their totals can be matched by name.
        mUrlToGetDocumentsGroupInRoot = HomeStorageUtils.appendUrl(mUrlToGetDocumentsGroup, "sort_field", "name");

        //Search
        mUrlToGetSearchFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/search");
    }

    /**
     * The order matters here. The image cache is set up before anything can load a thumbnail.
     * Credentials and URLs come before initView starts the first request. Views are bound before
     * the receivers, whose handlers write to them, are registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hs_documents, container, false);

        // Width and height both come from the same mini width dimension, so thumbnails are
        // requested square.
        mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.item_list_thumb_width_mini);
        mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.item_list_thumb_width_mini);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

        // Thumbnails are cached under IMAGE_CACHE_DIR, and 0.25 is passed as the share of memory
        // given to the memory cache.
        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

        mImageFetcher = new HomeStorageImageFetcher(getActivity(), mImageThumbSizeWidth, mImageThumbSizeHeight);
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        // The cache is attached through the activity's support fragment manager, so it is tied to
        // the host activity rather than to this view.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        getDataFromIntent(inflater); // Get token, agent, rg_id, dms_server and file_server.

        initURL();

        findView(view);
        initView();

        registerBroadcast();

        return view;
    }

    /**
     * One grid view hosts both adapters. It is set to 4 columns for the document grid and to 1
     * column for the disk list.
     */
    private StickyGridHeadersGridView stickyGridHeadersGridView;

    private LinearLayout searchBarLayout;

    private ImageView displayImageView;

    private ImageView sortImageView;

    private ImageView transferImageView;

    private ImageTextView deleteImageTextView;

    private ImageTextView copyToCloudImageTextView;

    /**
     * Disk list adapter. It is replaced on every disk fetch, and it is cleared and nulled when
     * leaving list mode or when the fragment is hidden.
     */
    private HomeStorageDocumentsDiskListViewAdapter homeStorageDocumentsDiskListViewAdapter;

    /**
     * Grid adapter. Null means the next successful file page builds a fresh adapter, and otherwise
     * the page is handed to the existing one. Every reload therefore clears and nulls it first.
     */
    private HomeStorageDocumentsRootGridViewAdapter homeStorageDocumentsRootGridViewAdapter;

    /**
     * Directory name passed to the image cache parameters.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private int mImageThumbSizeWidth;

    private int mImageThumbSizeHeight;

    private int mImageThumbSpacing;

    private ProgressBar progressBar;

    /**
     * Shown when the current mode has no adapter or its adapter is empty, as decided by
     * setEmptyGridView and setEmptyListView.
     */
    private TextView mEmptyView;

    private HomeStoragePullToRefreshView pullToRefreshView;

    /**
     * Built in getDataFromIntent, either with or without the storage ids, depending on whether
     * arguments were given.
     */
    private HomeStoragePopupUtils homeStoragePopupUtils;

    /**
     * Binds every view field from the inflated layout. It must run before initView and
     * registerBroadcast, which dereference these fields.
     */
    public void findView(View view){
        toggleBtn = (ImageView) view.findViewById(R.id.toggle_btn);

        titleView = (TextView) view.findViewById(R.id.title);

        editBtn = (ImageView) view.findViewById(R.id.menu_btn);

        searchEditView = (EditText) view.findViewById(R.id.search_edit);
        searchStartBtn = (Button) view.findViewById(R.id.search_start);
        clearView = (ImageView) view.findViewById(R.id.clear);
        searchBarLayout = (LinearLayout) view.findViewById(R.id.search_bar);

        progressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

        mEmptyView = (TextView) view.findViewById(R.id.hs_empty_view);
        pullToRefreshView = (HomeStoragePullToRefreshView) view.findViewById(R.id.documents_home_storage_pull_refresh_view);

        stickyGridHeadersGridView = (StickyGridHeadersGridView) view.findViewById(R.id.headers_gridview);

        displayImageView = (ImageView) view.findViewById(R.id.home_storage_tab_display_imageview);
        sortImageView = (ImageView) view.findViewById(R.id.home_storage_tab_sort_imageview);
        transferImageView = (ImageView) view.findViewById(R.id.home_storage_tab_transfer_imageview);
        // The discard button is bound to deleteImageTextView. It is only visible in select mode,
        // together with the copy button.
        deleteImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_discard_imageview);
        copyToCloudImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);

        airBeamTopbarLayout = (LinearLayout) view.findViewById(R.id.hs_air_beam_controller_mini_layout);
        airBeamThumbnailView = (ImageView) view.findViewById(R.id.hs_controller_mini_thumbnail);
        airBeamTitleView = (TextView) view.findViewById(R.id.hs_controller_mini_item_title);
        airBeamInfoView = (TextView) view.findViewById(R.id.hs_controller_mini_item_info);
    }

    /**
     * Sets the initial grid-mode state of the toolbar, wires every listener and starts the first
     * group request.
     */
    public void initView(){
        // Hides the soft keyboard before toggling the menu, so the keyboard is not left open over
        // it.
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditView.getWindowToken(),0);

                ((SlidingMenuActivity) getActivity()).toggle();
            }
        });

        titleView.setText(getActivity().getResources().getString(R.string.my_home_storage_document));

        // The ascending icon matches the default sort by name.
        sortImageView.setImageResource(R.drawable.sortby_asc);

        // The search bar starts hidden because the fragment opens in grid mode. displayView shows
        // it only in disk list mode.
        searchBarLayout.setVisibility(View.GONE);
        searchEditView.setHint(getActivity().getResources().getString(R.string.hs_msg_search_hint_documents));
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditView.setText("");
            }
        });
        // Pressing the search key on the keyboard runs startSearch, the same as the search button.
        searchEditView.setOnEditorActionListener(onEditorActionListener);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyWord = searchEditView.getText().toString();
                // Shows the clear button for any text and makes it INVISIBLE, which keeps its
                // layout space, for empty text. The visibility checks skip calls when the state is
                // already right.
                if (!TextUtils.isEmpty(keyWord) && clearView.getVisibility() != View.VISIBLE){
                    clearView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(keyWord) && clearView.getVisibility() != View.INVISIBLE){
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchStartBtn.setOnClickListener(clickListener);

        // Both pull directions report to this fragment, which routes them by mode in
        // onHeaderRefresh and onFooterRefresh.
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // The display icon shows the mode it switches to. Both toolbar buttons stay disabled until
        // a task callback re-enables them, which blocks mode or sort changes during the first
        // load.
        displayImageView.setImageResource(R.drawable.list);
        displayImageView.setEnabled(false);
        sortImageView.setEnabled(false);
        // All buttons share clickListener, which dispatches on the view id.
        editBtn.setOnClickListener(clickListener);
        displayImageView.setOnClickListener(clickListener);
        sortImageView.setOnClickListener(clickListener);
        transferImageView.setOnClickListener(clickListener);
        deleteImageTextView.setOnClickListener(clickListener);
        copyToCloudImageTextView.setOnClickListener(clickListener);

        airBeamTopbarLayout.setOnClickListener(clickListener);

        // Starts the first grid load. The group request chains into the first file page when it
        // succeeds.
        getDocumentsGroupTask(getActivity());
    }

    /**
     * Reacts to a sort choice broadcast. Only status_from 0 is handled, and any other value is
     * ignored. A missing sort_by_file_name extra reads as false, which means sort by modified
     * time.
     */
    public class GetSortByMethodBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.broadcast.sort.by".equals(action)) {
                int status_from = 0;
                Boolean s = intent.getBooleanExtra("sort_by_file_name", false);
                status_from = intent.getIntExtra("status_from", 0);
                if (status_from == 0){
                    // Reloads only when the choice differs from the current sort.
                    if (s != sortByFileName){
                        sortByFileName = s;
                        // Disables the toolbar and resets paging to the first page. groupFileInfos
                        // is dropped so totals from the old request are never attached to the new
                        // one.
                        sortImageView.setEnabled(false);
                        displayImageView.setEnabled(false);
                        needNext = true;
                        startIndex = 0;
                        groupFileInfos = null;
                        // Name sort gives ascending name order with sortReverse false. The other
                        // branch requests modified_time with sort_type desc and sets sortReverse
                        // true, so footerRefresh builds later pages with the same order.
                        if (sortByFileName){
                            sortReverse = false;
                            mUrlToGetFilesInRoot = HomeStorageUtils.appendUrl(mUrlToGetFiles, "sort_field", "name", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
                            mUrlToGetDocumentsGroupInRoot = HomeStorageUtils.appendUrl(mUrlToGetDocumentsGroup, "sort_field", "name");
                            Log.i(TAG, "mUrlToGetFilesInRoot: " + mUrlToGetFilesInRoot);
                            Log.i(TAG, "mUrlToGetDocumentsGroupInRoot: " + mUrlToGetDocumentsGroupInRoot);
                        } else {
                            sortReverse = true;
                            mUrlToGetFilesInRoot = HomeStorageUtils.appendUrl(mUrlToGetFiles, "sort_field", "modified_time", "sort_type", "desc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
                            mUrlToGetDocumentsGroupInRoot = HomeStorageUtils.appendUrl(mUrlToGetDocumentsGroup, "sort_field", "modified_time");
                            Log.i(TAG, "mUrlToGetFilesInRoot: " + mUrlToGetFilesInRoot);
                            Log.i(TAG, "mUrlToGetDocumentsGroupInRoot: " + mUrlToGetDocumentsGroupInRoot);
                        }
                        // Clearing and nulling the adapter makes the first page of the new order
                        // build a fresh adapter instead of being handed to the old one.
                        if (homeStorageDocumentsRootGridViewAdapter != null){
                            homeStorageDocumentsRootGridViewAdapter.setContentClear();
                            homeStorageDocumentsRootGridViewAdapter = null;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        getDocumentsGroupTask(getActivity());
                    }
                }
            }
        }
    }

    private GetSortByMethodBroadcast getSortByMethodBroadcast;

    /**
     * Stores the back_to_grid extra, missing reads as false, and then calls displayView, which
     * switches away from the stored mode. An extra of false therefore ends in grid mode, and an
     * extra of true ends in the disk list.
     */
    public class GetBackToGridBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.broadcast.back.to.root.grid".equals(action)) {
                mGridViewStatus = intent.getBooleanExtra("back_to_grid", false);
                Log.i(TAG, "==== VIEW STATUS =====");
                Log.i(TAG, "Grid View: " + String.valueOf(mGridViewStatus));
                displayView();
            }
        }
    }

    private GetBackToGridBroadcast getBackToGridBroadcast;

    /**
     * The toolbar is swapped to the delete and copy buttons whatever the extra's value. Only
     * mInSelectState and the adapter take the flag itself.
     */
    public class GetSelectFilesStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.broadcast.files.select.documents".equals(action)) {
                mInSelectState = intent.getBooleanExtra("files_select_status", false);
                Log.i(TAG, "mInSelectState: " + String.valueOf(mInSelectState));
                displayImageView.setVisibility(View.GONE);
                sortImageView.setVisibility(View.GONE);
                transferImageView.setVisibility(View.GONE);
                deleteImageTextView.setVisibility(View.VISIBLE);
                copyToCloudImageTextView.setVisibility(View.VISIBLE);
                editBtn.setImageResource(R.drawable.delete);
                if (homeStorageDocumentsRootGridViewAdapter != null){
                    homeStorageDocumentsRootGridViewAdapter.setmInSelectState(mInSelectState);
                }
            }
        }
    }

    private GetSelectFilesStatusBroadcast getSelectFilesStatusBroadcast;

    /**
     * Shows the mini bar with the playing title and a "Now Playing current/duration" line. String
     * concatenation prints null for any missing extra. The thumbnail is loaded through
     * mImageFetcher and its cache.
     */
    public class GetMiniBarDataBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(action)) {
                airBeamTopbarLayout.setVisibility(View.VISIBLE);
                String title = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
                String duration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
                String thumbnail = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
                String currentTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);
                airBeamTitleView.setText(title);
                airBeamInfoView.setText("Now Playing " + currentTime + "/" + duration);
                mImageFetcher.loadImage(thumbnail, airBeamThumbnailView);
            }
        }
    }

    private GetMiniBarDataBroadcast getMiniBarDataBroadcast;

    /**
     * Hides the mini bar when playback stops.
     */
    public class GetStopAirPlayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY.equals(action)) {
                airBeamTopbarLayout.setVisibility(View.GONE);
            }
        }
    }

    private GetStopAirPlayBroadcast getStopAirPlayBroadcast;

    /**
     * Registers five receivers on the host activity. Each is matched by onDestroy through
     * unregisterBroadcast, so every receiver field must be set here.
     */
    private void registerBroadcast(){
        IntentFilter filter1 = new IntentFilter("cn.com.broadcast.sort.by");
        getSortByMethodBroadcast = new GetSortByMethodBroadcast();
        getActivity().registerReceiver(getSortByMethodBroadcast, filter1);

        IntentFilter filter2 = new IntentFilter("cn.com.broadcast.back.to.root.grid");
        getBackToGridBroadcast = new GetBackToGridBroadcast();
        getActivity().registerReceiver(getBackToGridBroadcast, filter2);

        IntentFilter filter3 = new IntentFilter("cn.com.broadcast.files.select.documents");
        getSelectFilesStatusBroadcast = new GetSelectFilesStatusBroadcast();
        getActivity().registerReceiver(getSelectFilesStatusBroadcast, filter3);

        IntentFilter filter4 = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
        getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
        // The mini-bar receiver is registered as not exported: from API 33 with
        // RECEIVER_NOT_EXPORTED, and on older versions by requiring a permission named after the
        // app's package from senders. The other four receivers are registered with no flag or
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(getMiniBarDataBroadcast, filter4, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(getMiniBarDataBroadcast, filter4, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        IntentFilter filter5 = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
        getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
        getActivity().registerReceiver(getStopAirPlayBroadcast, filter5);
    }

    /**
     * Unregisters all five receivers from the host activity. It needs the fragment to still be
     * attached, since getActivity is dereferenced.
     */
    private void unregisterBroadcast (){
        super.getActivity().unregisterReceiver(getSortByMethodBroadcast);
        super.getActivity().unregisterReceiver(getBackToGridBroadcast);
        super.getActivity().unregisterReceiver(getSelectFilesStatusBroadcast);
        super.getActivity().unregisterReceiver(getMiniBarDataBroadcast);
        super.getActivity().unregisterReceiver(getStopAirPlayBroadcast);
    }

    /**
     * Per-group totals from the group request, read by getGroupTotalCount for each file group. A
     * null value, as set by every reload, makes those totals 0 until the group request answers.
     */
    private List<HomeStorageDocumentsGroupFileInfo> groupFileInfos;

    /**
     * First stage of a grid load. Only a 200 reply with a non-empty group list chains into the
     * file page request, and the progress bar stays visible until that request answers. Every
     * other outcome stops the bar, re-enables both toolbar buttons and shows or logs the reason.
     */
    private void getDocumentsGroupTask(final Activity activity) {
        new HomeStorageHttpHeaderGetResponseTask(activity, mUrlToGetDocumentsGroupInRoot, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();

                    String json = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Get Documents Group Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "json: " + json);
                    if (code == 200) {
                        Log.i(TAG, "Get Documents Group successfully");
                        if (json != null) {
                            HomeStorageJsonArrayReaders nodeJsonReaders = new HomeStorageJsonArrayReaders(json);
                            groupFileInfos = nodeJsonReaders.getHomeStorageDocumentsGroupFileInfos();
                            // An empty group list stops here with a message. No file page is
                            // requested, so the previous adapter, if any, stays as it was.
                            if (groupFileInfos != null && groupFileInfos.size() > 0){
                                getAllFilesInRootFileInfoTask(activity, mUrlToGetFilesInRoot);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                displayImageView.setEnabled(true);
                                sortImageView.setEnabled(true);
                                String message1 = getResources().getString(R.string.hs_documents_group_empty);
                                Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            displayImageView.setEnabled(true);
                            sortImageView.setEnabled(true);
                            String message1 = getResources().getString(R.string.hs_http_response_message_null);
                            Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404){
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        sortImageView.setEnabled(true);
                        String error = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(activity, error + "", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + 404);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        sortImageView.setEnabled(true);
                        if (json != null) {
                            HomeStorageJsonReaders nodeJsonReaders = new HomeStorageJsonReaders(json);
                            int errorCode = nodeJsonReaders.getErrorCode();
                            String errorMessage = nodeJsonReaders.getErrorMessage();
                            Toast.makeText(activity, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    displayImageView.setEnabled(true);
                    sortImageView.setEnabled(true);
                    String message1 = getResources().getString(R.string.hs_http_response_null);
                    Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Does two jobs. While in select mode, it leaves select mode, restores the normal toolbar and
     * tells the adapter. Otherwise it opens the popup menu, passing the current mode, the storage
     * id, the file server and the literal 3.
     */
    private void select(){
        if(mInSelectState){
            mInSelectState = false;

            displayImageView.setVisibility(View.VISIBLE);
            sortImageView.setVisibility(View.VISIBLE);
            transferImageView.setVisibility(View.VISIBLE);
            deleteImageTextView.setVisibility(View.GONE);
            copyToCloudImageTextView.setVisibility(View.GONE);

            editBtn.setImageResource(R.drawable.menu_more_bg);

            if (homeStorageDocumentsRootGridViewAdapter != null){
                homeStorageDocumentsRootGridViewAdapter.setmInSelectState(mInSelectState);
            }
        } else {
            homeStoragePopupUtils.showPopup(editBtn, mGridViewStatus, mRgId, mFileServer, 3);
        }
    }

    /**
     * An empty keyword only shows a message. Otherwise the keyboard is hidden and the search
     * activity is opened with the keyword and the source flag. The storage ids and servers are
     * added only for the non-default storage.
     */
    private void startSearch(){
        String keyWord = searchEditView.getText().toString();

        if (TextUtils.isEmpty(keyWord)){
            Toast.makeText(getActivity(), R.string.hs_document_search_key_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditView.getWindowToken(),0);

        Intent intent = new Intent(getActivity(), HomeStorageDocumentsSearchActivity.class);
        intent.putExtra("search_key_word", keyWord);
        intent.putExtra("is_from_my_rg", isFromMyRG);
        if (!isFromMyRG){
            intent.putExtra("rg_id", mRgId);
            intent.putExtra("dms_server", mDmsServer);
            intent.putExtra("file_server", mFileServer);
        }
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * Shared click handler, dispatching on the view id. Ids with no case are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.menu_btn:
                    select();
                    break;
                case R.id.home_storage_tab_display_imageview:
                    displayView();
                    break;
                case R.id.home_storage_tab_sort_imageview:
                    // Opens the sort popup with the current sort choice and the literal 0. The
                    // chosen sort comes back through the sort broadcast, not through this call.
                    homeStoragePopupUtils.showPopup(view, sortByFileName, 0);
                    break;
                case R.id.home_storage_tab_transfer_imageview:
                    Intent intent = new Intent(getActivity(), HomeStorageTransferActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    break;
                case R.id.home_storage_tab_discard_imageview:
                    multiDelete();
                    break;
                case R.id.home_storage_tab_copy_to_cloud_imageview:
                    multiCopyToCloud();
                    break;
                case R.id.hs_air_beam_controller_mini_layout:
                    enterAirBeamController();
                    break;
                case R.id.search_start:
                    startSearch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches between the two modes. Grid to list shows the search bar, hides the sort button,
     * drops the grid adapter and requests the disk list. List to grid hides the search bar, shows
     * the sort button, drops the disk adapter and the group totals, and restarts the grid from its
     * first page. Both directions disable the toolbar until a callback re-enables it.
     */
    private void displayView(){
        if (mGridViewStatus){
            searchBarLayout.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.VISIBLE);
            mGridViewStatus = false;
            displayImageView.setImageResource(R.drawable.grid);
            sortImageView.setVisibility(View.GONE);
            displayImageView.setEnabled(false);
            sortImageView.setEnabled(false);
            // Paging is reset here as well, so a later return to grid mode starts from offset 0.
            needNext = true;
            startIndex = 0;
            if (homeStorageDocumentsRootGridViewAdapter != null){
                homeStorageDocumentsRootGridViewAdapter.setContentClear();
                homeStorageDocumentsRootGridViewAdapter = null;
            }
            getDiskPartitionFileInfoTask(getActivity(), mUrlToGetDiskPartitionInDMS);
        } else {
            searchBarLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            mGridViewStatus = true;
            displayImageView.setImageResource(R.drawable.list);
            sortImageView.setVisibility(View.VISIBLE);
            displayImageView.setEnabled(false);
            sortImageView.setEnabled(false);
            needNext = true;
            startIndex = 0;
            groupFileInfos = null;
            if (homeStorageDocumentsDiskListViewAdapter != null){
                homeStorageDocumentsDiskListViewAdapter.setContentClear();
                homeStorageDocumentsDiskListViewAdapter = null;
            }
            getDocumentsGroupTask(getActivity());
        }
    }

    /**
     * Returns true for every editor action, so the event is always consumed. Only the search
     * action starts a search.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    startSearch();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Works only when a grid adapter exists, and with none it does nothing. A non-empty selection
     * goes through a confirmation dialog first, and an empty one only shows a message.
     */
    private void multiDelete(){
        if(homeStorageDocumentsRootGridViewAdapter != null){
            List<Long> fileIdList = homeStorageDocumentsRootGridViewAdapter.getAllFileSelectedId();
            if (fileIdList != null && fileIdList.size() > 0){
                multiDeleteDialog(getActivity(), fileIdList);
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same checks as multiDelete, but the copy request starts straight away with no confirmation.
     */
    private void multiCopyToCloud(){
        if(homeStorageDocumentsRootGridViewAdapter != null){
            List<Long> fileIdList = homeStorageDocumentsRootGridViewAdapter.getAllFileSelectedId();
            if (fileIdList != null && fileIdList.size() > 0){
                doMultiCopyToCloudTask(getActivity(), fileIdList);
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the selected file ids to the delete endpoint with the user's credentials and storage
     * id. The callback calls select() before reading the result, which leaves select mode while it
     * is on. On success, headerRefresh reloads from offset 0 so the deleted files are no longer
     * listed.
     */
    private void doMultiDeleteTask(final Activity activity, final List<Long> List) {
        progressBar.setVisibility(View.VISIBLE);
        new HsMultiOperationTask(activity, mUrlToFileDelete, mUserToken, mUserAgent, mRgId, List) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                select();
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String json = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Delete Files Response ====");
                    Log.i(TAG, "Code: " + code);
                    if (code == 200) {
                        Log.i(TAG, "Delete Files successfully!");
                        progressBar.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.hs_delete_files_successfully);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        headerRefresh();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (json != null){
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(json);
                            int errorCode = homeStorageJsonReaders.getErrorCode();
                            String errorMessage = homeStorageJsonReaders.getErrorMessage();
                            Toast.makeText(activity, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        } else {
                            // With no error body, a generic failure message is shown instead of
                            // the server's message.
                            Toast.makeText(activity, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Sends the selected ids to the copy-to-cloud endpoint. Like delete, it calls select() first,
     * but a success does not reload, since the home listing is not changed by a copy.
     */
    private void doMultiCopyToCloudTask(final Activity activity, final List<Long> List) {
        progressBar.setVisibility(View.VISIBLE);
        new HsMultiOperationTask(activity, mUrlToCopyFilesFromHomeToCloud, mUserToken, mUserAgent, mRgId, List) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                select();
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String json = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Copy To Cloud Response ====");
                    Log.i(TAG, "Code: " + code);
                    if (code == 200) {
                        Log.i(TAG, "Multi Copy To Cloud successfully!");
                        progressBar.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.hs_copy_files_from_home_to_cloud_successfully);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (json != null){
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(json);
                            int errorCode = homeStorageJsonReaders.getErrorCode();
                            String errorMessage = homeStorageJsonReaders.getErrorMessage();
                            Toast.makeText(activity, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        } else {
                            Toast.makeText(activity, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Confirmation dialog for deletion. OK starts doMultiDeleteTask with the same id list, and
     * Cancel calls select(), which leaves select mode.
     */
    private void multiDeleteDialog(final Activity activity, final List<Long> List) {
        PureDialog.Builder builder = new PureDialog.Builder(activity);
        builder.setTitle(R.string.dialog_delete_title);
        View view = LayoutInflater.from(activity).inflate(R.layout.show_message_dialog, null, false);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(R.string.dialog_delete_message);
        builder.setView(view);
        builder.setOnCancelListener(null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                doMultiDeleteTask(activity, List);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                select();
            }
        });
        builder.create().show();
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing playback control activity to the front
     * instead of stacking a new one, if one is already in the task.
     */
    private void enterAirBeamController(){
        Intent intent = new Intent(getActivity(), HomeStorageAirBeamControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * In grid mode it fully resets, exactly like a sort change: the toolbar is disabled, paging
     * starts at 0, totals and the adapter are dropped, and the group request runs again. In list
     * mode the disk list is simply fetched again, because it has no paging.
     */
    private void headerRefresh(){
        if (mGridViewStatus) {
            sortImageView.setEnabled(false);
            displayImageView.setEnabled(false);
            needNext = true;
            startIndex = 0;
            groupFileInfos = null;
            if (homeStorageDocumentsRootGridViewAdapter != null){
                homeStorageDocumentsRootGridViewAdapter.setContentClear();
                homeStorageDocumentsRootGridViewAdapter = null;
            }
            progressBar.setVisibility(View.VISIBLE);
            getDocumentsGroupTask(getActivity());
        } else {
            sortImageView.setEnabled(false);
            displayImageView.setEnabled(false);
            if (homeStorageDocumentsDiskListViewAdapter != null) {
                homeStorageDocumentsDiskListViewAdapter.setContentClear();
                homeStorageDocumentsDiskListViewAdapter = null;
            }
            progressBar.setVisibility(View.VISIBLE);
            getDiskPartitionFileInfoTask(getActivity(), mUrlToGetDiskPartitionInDMS);
        }
    }

    /**
     * In grid mode it requests the next page at startIndex, with the sort parameters chosen from
     * sortReverse. If startIndex is 40 and the page size is 20, the request asks for offset 40 and
     * length 20. When needNext is false, only a message is shown. In list mode it behaves like
     * headerRefresh, since disks are not paged.
     */
    private void footerRefresh(){
        if (mGridViewStatus){
            if (needNext){
                progressBar.setVisibility(View.VISIBLE);
                String url;
                if (sortReverse){
                    url = HomeStorageUtils.appendUrl(mUrlToGetFiles, "sort_field", "modified_time", "sort_type", "desc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
                } else {
                    url = HomeStorageUtils.appendUrl(mUrlToGetFiles, "sort_field", "name", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
                }
                Log.i(TAG, "URL: " + url);
                getAllFilesInRootFileInfoTask(getActivity(), url);
            } else {
                String message = getResources().getString(R.string.hs_no_more_data_found);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } else {
            sortImageView.setEnabled(false);
            displayImageView.setEnabled(false);
            if (homeStorageDocumentsDiskListViewAdapter != null) {
                homeStorageDocumentsDiskListViewAdapter.setContentClear();
                homeStorageDocumentsDiskListViewAdapter = null;
            }
            progressBar.setVisibility(View.VISIBLE);
            getDiskPartitionFileInfoTask(getActivity(), mUrlToGetDiskPartitionInDMS);
        }
    }

    /**
     * Loads one page of file groups. Each group gets its total from groupFileInfos, the files on
     * the page are counted to update paging, and the page either builds a new adapter or is handed
     * to the existing one. setEmptyGridView runs after every outcome.
     */
    private void getAllFilesInRootFileInfoTask(final Activity activity, String url) {
        new HomeStorageHttpHeaderGetResponseTask(activity, url, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null){
                    int code = responseFileInfo.getCode();
                    String json = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Get All Documents Response ====");
                    Log.i(TAG, "Code: " + code);
                    if (code == 200){
                        Log.i(TAG, "Get All Documents successfully");
                        if (json != null) {
                            progressBar.setVisibility(View.GONE);
                            HomeStorageJsonArrayReaders nodeJsonReaders = new HomeStorageJsonArrayReaders(json);
                            List<HomeStorageFilesGroupFileInfo> nodeFileInfoList = nodeJsonReaders.getHomeStorageFilesGroupFileInfos();

                            // Counts the files across all groups on this page. Groups with 12 and
                            // 8 files give 20, which is compared with the page size below.
                            int count = 0;
                            for (int i = 0; i < nodeFileInfoList.size(); i++){
                                HomeStorageFilesGroupFileInfo homeStorageFilesGroupFileInfo = nodeFileInfoList.get(i);
                                count = count + homeStorageFilesGroupFileInfo.getHomeStorageFilesFileInfos().size();

                                // The child count is the server's total for the group, not the
                                // number of files on this page. If no group of the same name is
                                // known, it is 0.
                                homeStorageFilesGroupFileInfo.setChildCount(getGroupTotalCount(homeStorageFilesGroupFileInfo.getName(), groupFileInfos));
                            }

                            // A short page ends paging and leaves startIndex unchanged. A full
                            // page advances startIndex by one page, so with a page size of 20 the
                            // offset goes from 0 to 20 and then to 40. An exact multiple of the
                            // page size costs one extra request that comes back empty.
                            if (count < ONE_PAGE_COUNT){
                                needNext = false;
                            } else {
                                needNext = true;
                                startIndex = startIndex + ONE_PAGE_COUNT;
                            }

                            // With no adapter, this page becomes the start of a fresh 4-column
                            // grid, using the constructor that matches the storage source.
                            if (homeStorageDocumentsRootGridViewAdapter == null){
                                if (isFromMyRG){
                                    homeStorageDocumentsRootGridViewAdapter = new HomeStorageDocumentsRootGridViewAdapter(activity, nodeFileInfoList, mInSelectState);
                                } else {
                                    homeStorageDocumentsRootGridViewAdapter = new HomeStorageDocumentsRootGridViewAdapter(activity, nodeFileInfoList, mInSelectState, mRgId, mDmsServer, mFileServer);
                                }
                                stickyGridHeadersGridView.setNumColumns(4);
                                stickyGridHeadersGridView.setAdapter(homeStorageDocumentsRootGridViewAdapter);
                            } else {
                                // An empty later page is not handed to the adapter and only shows
                                // a "no more data" message.
                                if (count > 0){
                                    homeStorageDocumentsRootGridViewAdapter.setHomeStorageFilesGroupFileInfos(nodeFileInfoList);
                                } else {
                                    String message = getResources().getString(R.string.hs_no_more_data_found);
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            displayImageView.setEnabled(true);
                            sortImageView.setEnabled(true);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            displayImageView.setEnabled(true);
                            sortImageView.setEnabled(true);
                            String message1 = getResources().getString(R.string.hs_http_response_message_null);
                            Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404){
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        sortImageView.setEnabled(true);
                        String error = getResources().getString(R.string.hs_http_error_message_404);
                        error = error + "";
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + 404);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        sortImageView.setEnabled(true);
                        if (json != null){
                            HomeStorageJsonReaders nodeJsonReaders = new HomeStorageJsonReaders(json);
                            int errorCode = nodeJsonReaders.getErrorCode();
                            String errorMessage = nodeJsonReaders.getErrorMessage();
                            Toast.makeText(activity, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    displayImageView.setEnabled(true);
                    sortImageView.setEnabled(true);
                    String message1 = getResources().getString(R.string.hs_http_response_null);
                    Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                }
                setEmptyGridView();
            }
        }.execute();
    }

    /**
     * Shows the empty view when there is no grid adapter or the adapter has no items, and hides it
     * otherwise.
     */
    private void setEmptyGridView(){
        if (homeStorageDocumentsRootGridViewAdapter != null){
            if (homeStorageDocumentsRootGridViewAdapter.getCount() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the disk partitions and always replaces the disk adapter with a new 1-column list.
     * On success both toolbar buttons are re-enabled, while the failure paths re-enable only the
     * display button. setEmptyListView runs after every outcome.
     */
    private void getDiskPartitionFileInfoTask(final Activity activity, String url) {
        new HomeStorageHttpHeaderGetResponseTask(activity, url, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null){
                    int code = responseFileInfo.getCode();
                    String json = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Get Disks Response ====");
                    Log.i(TAG, "Code: " + code);
                    if (code == 200){
                        Log.i(TAG, "Get Disks successfully");
                        if (json != null) {
                            progressBar.setVisibility(View.GONE);
                            HomeStorageJsonArrayReaders nodeJsonReaders = new HomeStorageJsonArrayReaders(json);
                            List<HomeStorageDiskFileInfo> nodeFileInfoList = nodeJsonReaders.getHomeStorageDiskFileInfos();

                            Log.i(TAG, "Disk Count: " + nodeFileInfoList.size());
                            // Picks the adapter constructor by storage source, so the non-default
                            // storage passes its ids and servers on.
                            if (isFromMyRG){
                                homeStorageDocumentsDiskListViewAdapter = new HomeStorageDocumentsDiskListViewAdapter(activity, nodeFileInfoList);
                            } else {
                                homeStorageDocumentsDiskListViewAdapter = new HomeStorageDocumentsDiskListViewAdapter(activity, nodeFileInfoList, mRgId, mDmsServer, mFileServer);
                            }
                            stickyGridHeadersGridView.setNumColumns(1);
                            stickyGridHeadersGridView.setAdapter(homeStorageDocumentsDiskListViewAdapter);
                            displayImageView.setEnabled(true);
                            sortImageView.setEnabled(true);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            displayImageView.setEnabled(true);
                            String message1 = getResources().getString(R.string.hs_http_response_message_null);
                            Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404){
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        String error = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(activity, error + "", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + 404);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        displayImageView.setEnabled(true);
                        if (json != null){
                            HomeStorageJsonReaders nodeJsonReaders = new HomeStorageJsonReaders(json);
                            int errorCode = nodeJsonReaders.getErrorCode();
                            String errorMessage = nodeJsonReaders.getErrorMessage();
                            Toast.makeText(activity, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    displayImageView.setEnabled(true);
                    String message1 = getResources().getString(R.string.hs_http_response_null);
                    Toast.makeText(activity, message1, Toast.LENGTH_SHORT).show();
                }
                setEmptyListView();
            }
        }.execute();
    }

    /**
     * Same rule as setEmptyGridView, applied to the disk adapter: the empty view is shown when
     * there is no adapter or it is empty.
     */
    private void setEmptyListView(){
        if (homeStorageDocumentsDiskListViewAdapter != null){
            if (homeStorageDocumentsDiskListViewAdapter.getCount() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the reload and then ends the pull animation at once. The request runs on, and the
     * progress bar, not the pull header, shows that it is still loading.
     */
    @Override
    public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
        headerRefresh();
        pullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Same pattern for the footer: the next page or the disk list is requested, and the pull
     * animation ends right away.
     */
    @Override
    public void onFooterRefresh(HomeStoragePullToRefreshView view) {
        footerRefresh();
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Returns a new list with the elements in reverse order and leaves the input untouched. For
     * example, [a, b, c] gives [c, b, a], and an empty list gives an empty list.
     */
    public static List<HomeStorageDiskFileInfo> reverseList (List<HomeStorageDiskFileInfo> list){
        List<HomeStorageDiskFileInfo> newList = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--){
            newList.add(list.get(i));
        }
        return newList;
    }

    /**
     * Receivers are unregistered after super.onDestroy, while the fragment is still attached to
     * its activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBroadcast();
    }

    /**
     * Hiding clears the search text and drops the adapter of the current mode. Showing the
     * fragment again calls headerRefresh, so the content reloads from the first page each time it
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden){
            searchEditView.setText("");

            if (mGridViewStatus){
                if (homeStorageDocumentsRootGridViewAdapter != null){
                    homeStorageDocumentsRootGridViewAdapter.setContentClear();
                    homeStorageDocumentsRootGridViewAdapter = null;
                }
            } else {
                if (homeStorageDocumentsDiskListViewAdapter != null){
                    homeStorageDocumentsDiskListViewAdapter.setContentClear();
                    homeStorageDocumentsDiskListViewAdapter = null;
                }
            }

        } else {
            headerRefresh();
        }
    }

    /**
     * Finds the first group whose name equals groupName and returns its total. A null or empty
     * list, or no match, gives 0. For groups A with total 12 and B with total 5, asking for "B"
     * returns 5.
     */
    private int getGroupTotalCount(String groupName, List<HomeStorageDocumentsGroupFileInfo> groupFileInfos) {
        if (groupFileInfos != null && groupFileInfos.size() > 0){
            for (HomeStorageDocumentsGroupFileInfo groupFileInfo : groupFileInfos){
                if (groupFileInfo.getName().equals(groupName)){
                    return groupFileInfo.getTotalCount();
                }
            }
        }
        return 0;
    }
}
