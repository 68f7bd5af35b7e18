/*
 * Shows the home-storage music library as a grid of tracks grouped under artist headers, and lets
 * the user search, sort, page through it, delete tracks, copy them to the cloud and cast them to a
 * renderer. Loading is a chain of AsyncTasks: a server-list request picks one media server, an
 * artists request returns each artist with its track count, and a music-info task streams groups
 * into the adapter through onProgressUpdate. The current stage of that chain is kept in loadTask
 * so that a new listing can cancel it. Paging state lives in four int fields that
 * sendCurrentTitleFileInfo and sendNextTitleFileInfo advance, so refresh and a sort change must
 * reset them before the chain restarts. Selection mode, sort direction, now-playing data and
 * stopping playback arrive as broadcasts that are registered in onCreateView and removed in
 * onDestroy.
 */
package sg.com.velnelio.mystorage.android.homestorage.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageSearchResultActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageTransferActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageMusicHeadersListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageArtistFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageServerFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsHttpGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetArtistsTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetMusicFileInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * The fragment is its own pull-to-refresh listener, so dragging the header reloads from the first
 * page and dragging the footer requests the next page from the paging cursor.
 */
public class HomeStorageMusicGroupFragment extends Fragment implements HomeStoragePullToRefreshView.OnFooterRefreshListener, HomeStoragePullToRefreshView.OnHeaderRefreshListener {

    private static final String TAG = "HomeStorageMusicGroupFragment";

    private LinearLayout hsMusicLayout;

    private LinearLayout searchBarLayout;
    private EditText searchEditView;
    private Button searchStartBtn;
    private ImageView clearView;

    private TextView mEmptyView;

    private ImageView toggleBtn;

    private TextView titleView;
    private ImageView editBtn;
    private ImageView displayImageView;

    private ProgressBar progressBar;

    private HomeStoragePullToRefreshView pullToRefreshView;
    private StickyGridHeadersGridView stickyGridHeadersGridView;

    /**
     * Grid or list display flag handed to every adapter this fragment creates; nothing in this
     * class changes it from false.
     */
    private Boolean mGridViewStatus = false;

    /**
     * Artists from the last successful artists request, in server order; when sortReverse is set,
     * the first page and onFooterRefresh work on a reversed copy, so this list itself keeps server
     * order.
     */
    private List<HomeStorageArtistFileInfo> artistFileInfoList;
    /**
     * Backing list given to the adapter when it is first created; groups that arrive after that go
     * through the adapter instead of this list.
     */
    private List<HomeStorageMusicGroupFileInfo> musicGroupFileInfoList;

    /**
     * Number of tracks per page; the paging methods cut the artist list so that each request
     * covers this many tracks, except a final page that runs out of artists.
     */
    private static final int ONE_PAGE_COUNT = APIConstants.ONE_MUSIC_PAGE_LOAD_COUNT;

    /**
     * Paging cursor shared by sendCurrentTitleFileInfo, sendNextTitleFileInfo and the fetch tasks.
     * lastNeedCount is how many tracks the last page took from its last artist when that artist
     * was cut, and 0 when the page ended on an artist boundary; lastArtistIndex is the position of
     * that last artist in the ordered list.
     */
    private int lastNeedCount = 0;
    private int lastArtistIndex = 0;

    /**
     * currentStartIndex is the track offset inside the first artist of the page being requested;
     * nextStartIndex is the offset the following page must start from. refresh and the sort
     * receiver reset all four cursor fields to 0.
     */
    private int currentStartIndex = 0;
    private int nextStartIndex = 0;
    /** The listing's running load; a new listing cancels it. */
    private AsyncTask<?, ?, ?> loadTask;

    /**
     * Created when the first group is streamed in, and cleared and set to null whenever the
     * listing restarts or the fragment is hidden; null is shown as an empty list by setEmptyView.
     */
    private HomeStorageMusicHeadersListViewAdapter musicHeadersListViewAdapter;

    /**
     * Derived from sortByAsc by the sort receiver: ascending keeps server order, descending walks
     * the artists in reverse.
     */
    private Boolean sortReverse = false;
    private ImageView sortImageView;
    private ImageView transferImageView;
    private ImageTextView discardImageTextView;
    private ImageTextView copyToCloudImageTextView;
    private ImageTextView airBeamImageTextView;

    /**
     * True while the user is picking files; the select-files receiver sets it, and select() and
     * initSelect() clear it.
     */
    private Boolean mInSelectState = false;

    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSpacing;
    private int mImageThumbSizeWidth;
    private int mImageThumbSizeHeight;
    private HomeStorageImageFetcher mImageFetcher;

    private GetSortByStatusBroadcast getSortByStatusBroadcast;
    private GetSelectFilesStatusBroadcast getSelectFilesStatusBroadcast;
    private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
    private GetStopAirPlayBroadcast getStopAirPlayBroadcast;
    private HomeStoragePopupUtils homeStoragePopupUtils;

    private String mServerIpAddress = null;
    private String mUrlToGetServer = null;

    /**
     * Group id, token and user agent are sent with every delete and copy request.
     */
    private String mRgId;
    private String mUserToken;
    private String mUserAgent;
    private String mUrlToGetRenderer = null;
    private String mUrlToClearRenderer = null;
    /**
     * Total of the child counts of all artists from the last artists request; onFooterRefresh
     * compares it with the adapter's item count.
     */
    private int musicSum = 0;

    /**
     * The delete and copy endpoints each come in a single-file form and a multi-file form;
     * doMultiDeleteTask and doMultiCopyToCloudTask pick one by the number of bookmarks.
     */
    private String mUrlToFileDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/file/delete");
    private String mUrlToFilesDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/files/delete");
    private String mUrlToCopyFilesFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/files/copy/cloud");
    private String mUrlToCopyFileFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/file/copy/cloud");
    /**
     * Body type sent with every delete and copy request.
     */
    private static String BODY_TYPE = "book_mark";
    /**
     * Search type passed to the search result screen.
     */
    private static final String type = "musicItem";

    /**
     * True when the fragment was created without arguments and reads its group id and servers from
     * preferences. When false, those values are forwarded explicitly to the search screen, the
     * cast controller and the adapter.
     */
    private Boolean isFromMyRG = false;
    private String mFileServer = null;
    /**
     * Current sort direction; it is handed to the sort popup, and the sort receiver only reloads
     * when a broadcast value differs from it.
     */
    private Boolean sortByAsc = true;

    /**
     * The order of steps matters: preferences and arguments are read before initURL builds URLs
     * from the server address, views are found before initView wires them, and initView already
     * starts the first load, so the URLs must exist by then. The image fetcher is set up first
     * because the adapter created later receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hs_music, container, false);
        mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
        mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);
        // Thumbnail cache in the thumbs directory, with a memory share of 0.25 set through
        // setMemCacheSizePercent.
        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
        mImageFetcher = new HomeStorageImageFetcher(getActivity(), mImageThumbSizeWidth, mImageThumbSizeHeight);
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        getDataFromIntent();
        initURL();
        findView(v);
        initView();
        // The receivers update views, so they are registered only after findView has bound them.
        registerBroadcast();
        // Created last; only the click handlers use it, and they cannot fire before this view has
        // been returned.
        homeStoragePopupUtils = new HomeStoragePopupUtils(getActivity(), inflater);
        return v;
    }

    /**
     * The token and user agent are read through the AES256SharedPreferences wrapper. The group id
     * and the server addresses come either from the plain default preferences, when there are no
     * arguments, or from the fragment arguments.
     */
    private void getDataFromIntent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AES256SharedPreferences sharedPreferences = new AES256SharedPreferences(preferences);
        mUserToken = sharedPreferences.getString("user_token", "");
        mUserAgent = sharedPreferences.getString("user_agent", "");
        Bundle bundle = getArguments();
        // Without arguments this is the user's own group, so the values come from preferences and
        // are null if they were never stored.
        if (null == bundle){
            isFromMyRG = true;
            mRgId = preferences.getString("rg_id", null);
            mServerIpAddress = preferences.getString("dms_url", null);
            mFileServer = preferences.getString("file_server", null);
        } else{
            isFromMyRG = false;
            mRgId = bundle.getString("rg_id");
            mServerIpAddress = bundle.getString("dms_server");
            mFileServer = bundle.getString("file_server");
        }
        // A missing address and the literal text "null" both produce the same toast; set-up
        // carries on either way.
        if (mServerIpAddress == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), Toast.LENGTH_SHORT).show();
        } else if (mServerIpAddress.equals("null")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the base host: the server address from login when APIConstants.getDmsUrlByLogin is
     * set, otherwise the fixed APIConstants.SERVERS_IP_ADDRESS. The server and renderer URLs get
     * fmt=json appended through appendUrl; the clear-renderer URL does not.
     */
    private void initURL() {
        if (APIConstants.getDmsUrlByLogin){
            mUrlToGetServer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SERVERS_URL_DEV), "fmt", "json");
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.RENDERERS_URL_DEV), "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CLEAR_RENDERER_URL_DEV);
        } else {
            mUrlToGetServer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SERVERS_URL_DEV), "fmt", "json");
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.RENDERERS_URL_DEV), "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.CLEAR_RENDERER_URL_DEV);
        }
    }

    /**
     * Only looks views up; listeners are attached later in initView. The cast button is hidden
     * here, and nothing in this class makes it visible again.
     */
    public void findView(View v) {
        hsMusicLayout = (LinearLayout) v.findViewById(R.id.hs_music_layout);

        toggleBtn = (ImageView) v.findViewById(R.id.toggle_btn);

        titleView = (TextView) v.findViewById(R.id.title);
        editBtn = (ImageView) v.findViewById(R.id.menu_btn);

        searchBarLayout = (LinearLayout) v.findViewById(R.id.search_bar);
        searchEditView = (EditText) v.findViewById(R.id.search_edit);
        searchStartBtn = (Button) v.findViewById(R.id.search_start);
        clearView = (ImageView) v.findViewById(R.id.clear);

        mEmptyView = (TextView) v.findViewById(R.id.hs_empty_view);

        displayImageView = (ImageView) v.findViewById(R.id.home_storage_tab_display_imageview);

        pullToRefreshView = (HomeStoragePullToRefreshView) v.findViewById(R.id.music_home_storage_pull_refresh_view);
        stickyGridHeadersGridView = (StickyGridHeadersGridView) v.findViewById(R.id.headers_gridview);

        sortImageView = (ImageView) v.findViewById(R.id.home_storage_tab_sort_imageview);
        transferImageView = (ImageView) v.findViewById(R.id.home_storage_tab_transfer_imageview);

        discardImageTextView = (ImageTextView) v.findViewById(R.id.home_storage_tab_discard_imageview);
        copyToCloudImageTextView = (ImageTextView) v.findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);
        airBeamImageTextView = (ImageTextView) v.findViewById(R.id.home_storage_tab_air_beam_imageview);

        progressBar = (ProgressBar) v.findViewById(R.id.loading_progressbar);

        // The mini bar fields are declared beside refreshAirBeamMiniPlayView but must be bound
        // here, before initView attaches the click listener to airBeamTopbarLayout.
        airBeamTopbarLayout = (LinearLayout) v.findViewById(R.id.hs_air_beam_controller_mini_layout);
        airBeamThumbnailView = (ImageView) v.findViewById(R.id.hs_controller_mini_thumbnail);
        airBeamTitleView = (TextView) v.findViewById(R.id.hs_controller_mini_item_title);
        airBeamInfoView = (TextView) v.findViewById(R.id.hs_controller_mini_item_info);

        airBeamImageTextView.setVisibility(View.GONE);
    }

    /**
     * Wires the listeners, replaces both lists with new empty ones and starts the first listing.
     * Sort and cast stay disabled until the first music group arrives in getMusicFileInfoTask.
     */
    public void initView() {
        // Touching the layout shows the search bar while the finger is down and hides it again on
        // release; see onTouchListener.
        hsMusicLayout.setOnTouchListener(onTouchListener);
        sortImageView.setImageResource(R.drawable.sortby_desc);
        artistFileInfoList = new ArrayList<>();
        musicGroupFileInfoList = new ArrayList<>();

        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first. The host activity must be a SlidingMenuActivity,
                // otherwise the cast on the next line throws ClassCastException.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
                ((SlidingMenuActivity) getActivity()).toggle();
            }
        });

        titleView.setText(getActivity().getResources().getString(R.string.my_home_storage_music));
        searchEditView.setHint(getActivity().getResources().getString(R.string.hs_msg_search_hint_music));

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditView.setText("");
            }
        });
        searchEditView.setOnEditorActionListener(onEditorActionListener);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchValue = searchEditView.getText().toString();
                // The clear button's visibility is only changed when it differs from the wanted
                // state: visible while there is text, invisible when the field is empty.
                if (!TextUtils.isEmpty(searchValue) && clearView.getVisibility() != View.VISIBLE) {
                    clearView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(searchValue) && clearView.getVisibility() != View.INVISIBLE) {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Sort and cast start disabled because the list is still empty; getMusicFileInfoTask
        // enables them once an adapter exists.
        displayImageView.setVisibility(View.GONE);
        sortImageView.setEnabled(false);
        displayImageView.setEnabled(false);
        airBeamImageTextView.setEnabled(false);

        editBtn.setOnClickListener(clickListener);
        sortImageView.setOnClickListener(clickListener);
        airBeamImageTextView.setOnClickListener(clickListener);
        transferImageView.setOnClickListener(clickListener);
        discardImageTextView.setOnClickListener(clickListener);
        copyToCloudImageTextView.setOnClickListener(clickListener);
        airBeamTopbarLayout.setOnClickListener(clickListener);

        stickyGridHeadersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes on any other scroll state, so
                // thumbnails are not fetched while rows fly past.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // The spinner is hidden by whichever stage ends the load chain: an error path, an empty
        // artist list, or the first streamed group.
        progressBar.setVisibility(View.VISIBLE);
        getArtistsFileInfoListTask(getActivity(), mUrlToGetServer);
    }

    /**
     * Registers four receivers on the host activity. onDestroy unregisters these same instances,
     * so the fields must not be replaced in between.
     */
    private void registerBroadcast(){
        IntentFilter sortByFilter = new IntentFilter("cn.com.broadcast.sort.by.artist");
        getSortByStatusBroadcast = new GetSortByStatusBroadcast();
        getActivity().registerReceiver(getSortByStatusBroadcast, sortByFilter);
        IntentFilter selectFilesFilter = new IntentFilter("cn.com.broadcast.files.select.music");
        getSelectFilesStatusBroadcast = new GetSelectFilesStatusBroadcast();
        getActivity().registerReceiver(getSelectFilesStatusBroadcast, selectFilesFilter);
        IntentFilter sendMiniDataFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
        getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
        // From API 33 the mini-bar receiver is registered with RECEIVER_NOT_EXPORTED; on older
        // versions it requires a permission named after the package, so only senders holding that
        // permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(getMiniBarDataBroadcast, sendMiniDataFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(getMiniBarDataBroadcast, sendMiniDataFilter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        IntentFilter stopAirPlayDataFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
        getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
        getActivity().registerReceiver(getStopAirPlayBroadcast, stopAirPlayDataFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must run exactly once for each registerBroadcast call.
     */
    private void unregisterBroadcast(){
        (super.getActivity()).unregisterReceiver(getSortByStatusBroadcast);
        (super.getActivity()).unregisterReceiver(getSelectFilesStatusBroadcast);
        (super.getActivity()).unregisterReceiver(getMiniBarDataBroadcast);
        (super.getActivity()).unregisterReceiver(getStopAirPlayBroadcast);
    }

    /**
     * One listener serves every toolbar button and the mini bar, dispatched by view id; any other
     * id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_btn:
                    select();
                    break;
                case R.id.home_storage_tab_sort_imageview:
                    // A direction chosen later is applied by GetSortByStatusBroadcast, which
                    // reloads only when the value differs from sortByAsc.
                    homeStoragePopupUtils.showPopup(v, 0, sortByAsc);
                    break;
                case R.id.home_storage_tab_air_beam_imageview:
                    airBeam();
                    break;
                case R.id.home_storage_tab_transfer_imageview:
                    Intent transferIntent = new Intent(getActivity(), HomeStorageTransferActivity.class);
                    startActivity(transferIntent);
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
            }
        }
    };

    /**
     * Works as a toggle on the edit button. In selection mode it restores the normal toolbar,
     * clears the flag and tells the adapter; otherwise it opens the edit popup anchored on
     * editBtn. The operation callbacks call it as well, so the current mode decides which of the
     * two happens.
     */
    private void select() {
        if (mInSelectState) {
            sortImageView.setVisibility(View.VISIBLE);
            transferImageView.setVisibility(View.VISIBLE);
            discardImageTextView.setVisibility(View.GONE);
            copyToCloudImageTextView.setVisibility(View.GONE);
            airBeamImageTextView.setVisibility(View.GONE);
            editBtn.setImageResource(R.drawable.menu_more_bg);

            mInSelectState = false;

            if (musicHeadersListViewAdapter != null) {
                musicHeadersListViewAdapter.setmInSelectState(mInSelectState);
            }
        } else {
            homeStoragePopupUtils.showPopup(editBtn, true, mRgId, mFileServer, 2);
        }
    }

    /**
     * Casts the selected tracks: it fetches the renderer list with the device token, then lets the
     * user pick a renderer in dialogChooseRenderer. With no adapter, or with nothing selected, the
     * spinner is hidden and no request is made.
     */
    private void airBeam() {
        progressBar.setVisibility(View.VISIBLE);

        if (musicHeadersListViewAdapter != null) {
            final List<HomeStorageMusicFileInfo> musicFileInfoList = musicHeadersListViewAdapter.getMusicFileInfoList();
            if (musicFileInfoList != null && musicFileInfoList.size() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String rgAuthenticateToken = preferences.getString("device_token", null);
                // Every request in this class sends the stored device token as a Bearer header; if
                // no token is stored, the string concatenation produces the text "Bearer null".
                final String authorizationValue = "Bearer " + rgAuthenticateToken;
                Log.i(TAG, "==== Authorization ====");
                // The activity is captured now, so that the callback uses this same instance for
                // the dialog and the toasts.
                final Activity activity = getActivity();
                HomeStorageGetRendererTask task = new HomeStorageGetRendererTask(getActivity(), mUrlToGetRenderer, authorizationValue) {
                    @Override
                    protected void onPostExecute(List<HomeStorageRendererFileInfo> rendererFileInfoList) {
                        // select() runs before the result is checked, so the toolbar mode changes
                        // whether or not any renderers were found.
                        select();
                        if (rendererFileInfoList != null && rendererFileInfoList.size() > 0) {
                            progressBar.setVisibility(View.GONE);
                            dialogChooseRenderer(activity, rendererFileInfoList, musicFileInfoList);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(activity, activity.getResources().getString(R.string.hs_renderer_null), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                task.execute();
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard, rejects an empty key with a toast, then resolves the media server and
     * opens the search screen with the key; the search itself does not run here.
     */
    public void startSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
        progressBar.setVisibility(View.VISIBLE);
        final String key = searchEditView.getText().toString();
        if (TextUtils.isEmpty(key)) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.hs_music_search_key_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        getServerFileInfoTask(getActivity(), mUrlToGetServer, key);
    }

    /**
     * Makes the same server lookup as getArtistsFileInfoListTask, but the task is not stored in
     * loadTask, so a new listing does not cancel it.
     */
    private void getServerFileInfoTask(Activity activity, String urlToGetServer, final String key) {
        Log.i(TAG, "urlToGetServer: " + urlToGetServer);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rgAuthenticateToken = preferences.getString("device_token", null);
        final String authorizationValue = "Bearer " + rgAuthenticateToken;
        Log.i(TAG, "==== Authorization ====");
        HsHttpGetResponseTask getResponseTask = new HsHttpGetResponseTask(activity, urlToGetServer, authorizationValue) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if(null != responseFileInfo){
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    String exceptionMsg = responseFileInfo.getExceptionMessage();
                    Log.i(TAG, "CODE: " + code);
                    // On 200, the server chosen by parseToServerInfo supplies the bookmark the
                    // search screen needs; if no server matches, the empty view is shown instead.
                    if(code == 200){
                        HomeStorageServerFileInfo serverFileInfo = parseToServerInfo(jsonString);
                        if (serverFileInfo != null){
                            progressBar.setVisibility(View.GONE);
                            Log.i(TAG, "Server: " + serverFileInfo.getServerTitle());
                            String serverBookmark = serverFileInfo.getServerBookmark();
                            Intent serverResultListIntent = new Intent(activity, HomeStorageSearchResultActivity.class);
                            serverResultListIntent.putExtra("server_bookmark", serverBookmark);
                            serverResultListIntent.putExtra("search_key_word", key);
                            serverResultListIntent.putExtra("search_type", type);
                            serverResultListIntent.putExtra("is_from_my_rg", isFromMyRG);
                            // The group id and servers are forwarded only for another user's
                            // group; for the user's own group just is_from_my_rg is set.
                            if(!isFromMyRG){
                                serverResultListIntent.putExtra("rg_id", mRgId);
                                serverResultListIntent.putExtra("dms_server", mServerIpAddress);
                                serverResultListIntent.putExtra("file_server", mFileServer);
                            }
                            activity.startActivity(serverResultListIntent);
                            activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                        } else {
                            displayEmptyView();
                            Log.e(TAG, "No data in Server, please connect Jungle...");
                        }
                    } else  if (code == 404){
                        displayEmptyView();
                        Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
                    } else  if (code == 503){
                        displayEmptyView();
                        Toast.makeText(activity, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
                    } else {
                        displayEmptyView();
                        Toast.makeText(activity, exceptionMsg, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    displayEmptyView();
                    Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
                }
            }
        };
        getResponseTask.execute();
    }

    /**
     * Collects the bookmark of each selected track and asks for confirmation. With nothing
     * selected it shows a toast, and with no adapter it does nothing.
     */
    private void multiDelete(){
        if (musicHeadersListViewAdapter != null) {
            final List<HomeStorageMusicFileInfo> musicFileInfoList = musicHeadersListViewAdapter.getMusicFileInfoList();
            if(musicFileInfoList != null && musicFileInfoList.size() > 0){
                List<String> bookmarkList = new ArrayList<>();
                for(int i=0; i<musicFileInfoList.size();i++){
                    bookmarkList.add(musicFileInfoList.get(i).getMusicBookmark());
                }
                if (bookmarkList.size() > 0){
                    multiDeleteDialog(getActivity(), bookmarkList);
                }
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects bookmarks the same way as multiDelete, but starts the copy at once, without a
     * confirmation dialog.
     */
    private void multiCopyToCloud() {
        if (musicHeadersListViewAdapter != null) {
            final List<HomeStorageMusicFileInfo> musicFileInfoList = musicHeadersListViewAdapter.getMusicFileInfoList();
            if(musicFileInfoList != null && musicFileInfoList.size() > 0){
                List<String> bookmarkList = new ArrayList<>();
                for(int i=0; i<musicFileInfoList.size();i++){
                    bookmarkList.add(musicFileInfoList.get(i).getMusicBookmark());
                    Log.i(TAG, "Music Name: " + musicFileInfoList.get(i).getMusicTitle());
                }
                if (bookmarkList.size() > 0){
                    doMultiCopyToCloudTask(getActivity(), bookmarkList);
                }
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirmation for a delete: OK runs doMultiDeleteTask with the collected bookmarks, and
     * Cancel calls select().
     */
    private void multiDeleteDialog(final Activity activity, final List<String> bookmarkList) {
        PureDialog.Builder dialogBuilder = new PureDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.dialog_delete_title);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.show_message_dialog, null, false);
        ((TextView) textEntryView.findViewById(R.id.message)).setText(R.string.dialog_delete_message);
        dialogBuilder.setView(textEntryView);
        dialogBuilder.setOnCancelListener(null);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doMultiDeleteTask(activity, bookmarkList);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                select();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Sends the bookmarks together with the token, user agent and group id. A single bookmark goes
     * to the single-file endpoint and two or more go to the multi-file one; for example, three
     * selected tracks use the files/delete URL.
     */
    private void doMultiDeleteTask(final Activity activity, final List<String> body) {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        if(body.size() == 1){
            url = mUrlToFileDeleteInDMS;
        } else {
            url = mUrlToFilesDeleteInDMS;
        }
        HsMultiOperationTask task = new HsMultiOperationTask(activity, url, mUserToken, mUserAgent, mRgId, body, BODY_TYPE) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                // select() runs first on every outcome, before the response code is read.
                select();
                if(null != responseFileInfo){
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Delete Files Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if(code == 200){
                        Log.i(TAG, "Delete Files successfully!");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getResources().getString(R.string.hs_delete_files_successfully), Toast.LENGTH_SHORT).show();
                        // After a successful delete, refresh reloads the whole listing from page
                        // one and resets the paging cursor.
                        refresh(activity);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // On failure, the server's JSON error message is shown when a body came
                        // back, and a generic message is shown otherwise.
                        if(jsonString != null){
                            String errorMessage = new HomeStorageJsonReaders(jsonString).getErrorMessage();
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Message: " + errorMessage);
                        } else {
                            Toast.makeText(activity, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Follows doMultiDeleteTask but uses the copy endpoints; a successful copy shows a toast and
     * does not reload the listing.
     */
    private void doMultiCopyToCloudTask(final Activity activity, final List<String> body) {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        if(body.size() == 1){
            url = mUrlToCopyFileFromDMSToCloud;
        } else {
            url = mUrlToCopyFilesFromDMSToCloud;
        }
        HsMultiOperationTask task = new HsMultiOperationTask(activity, url, mUserToken, mUserAgent,  mRgId, body, BODY_TYPE) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                select();
                if(null != responseFileInfo){
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Multi Copy To Cloud Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if(code == 200){
                        Log.i(TAG, "Multi Copy To Cloud successfully!");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getResources().getString(R.string.hs_copy_files_from_home_to_cloud_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if(jsonString != null){
                            String errorMessage = new HomeStorageJsonReaders(jsonString).getErrorMessage();
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Message: " + errorMessage);
                        } else {
                            Toast.makeText(activity, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    private void enterAirBeamController(){
        Intent airBeamIntent = new Intent(getActivity(), HomeStorageAirBeamControlActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing controller activity forward instead of
        // starting a second one.
        airBeamIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(airBeamIntent);
        getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * Restarts the listing from page one. It resets all four paging fields, which must happen
     * because sendCurrentTitleFileInfo reads nextStartIndex. It clears and drops the adapter so
     * the next streamed group creates a new one, disables sort and cast until then, and reruns the
     * load chain.
     */
    private void refresh(Activity activity) {
        sortImageView.setEnabled(false);
        airBeamImageTextView.setEnabled(false);
        lastNeedCount = 0;
        lastArtistIndex = 0;
        currentStartIndex = 0;
        nextStartIndex = 0;
        if (musicHeadersListViewAdapter != null) {
            musicHeadersListViewAdapter.setContentClear();
            musicHeadersListViewAdapter = null;
        }

        progressBar.setVisibility(View.VISIBLE);
        getArtistsFileInfoListTask(activity, mUrlToGetServer);
    }

    /**
     * First stage of the load chain: fetches the server list, picks the media server and hands its
     * artists URL to getArtistsFileInfoTask.
     */
    private void getArtistsFileInfoListTask(final Activity activity, String urlToGetServer) {
        Log.i(TAG, "urlToGetServer: " + urlToGetServer);
        // Cancelling the stored stage stops an older chain. A cancelled AsyncTask skips
        // onPostExecute and onProgressUpdate, so it neither starts its next stage nor pushes
        // groups into the new adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rgAuthenticateToken = preferences.getString("device_token", null);
        final String authorizationValue = "Bearer " + rgAuthenticateToken;
        Log.i(TAG, "==== Authorization ====");
        HsHttpGetResponseTask getResponseTask = new HsHttpGetResponseTask(activity, urlToGetServer, authorizationValue) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if(null != responseFileInfo){
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    String exceptionMsg = responseFileInfo.getExceptionMessage();
                    Log.i(TAG, "CODE: " + code);
                    if(code == 200){
                        HomeStorageServerFileInfo serverFileInfo = parseToServerInfo(jsonString);
                        if (serverFileInfo != null){

                            // The artists URL is the server URL followed by a fixed path, with
                            // fmt=json appended.
                            String urlToGetArtistsJungle = HomeStorageUtils.appendUrl(serverFileInfo.getServerUrl() + "%243/IB.,music/artists", "fmt", "json");
                            getArtistsFileInfoTask(activity, urlToGetArtistsJungle);
                        } else {
                            displayEmptyView();
                            Log.e(TAG, "No data in Server, please connect Jungle...");
                        }
                    } else if (code == 404){
                        displayEmptyView();
                        Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
                    } else  if (code == 503){
                        displayEmptyView();
                        Toast.makeText(activity, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
                    } else {
                        displayEmptyView();
                        Toast.makeText(activity, exceptionMsg, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    displayEmptyView();
                    Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // execute() returns the task itself, so loadTask now points at this stage; each later
        // stage overwrites it with itself.
        loadTask = getResponseTask.execute();
    }

    /**
     * Second stage: stores the artists, totals their tracks into musicSum and starts the first
     * page.
     */
    private void getArtistsFileInfoTask(final Activity activity, String urlToGetArtists) {
        Log.i(TAG, "urlToGetArtists: " + urlToGetArtists);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rgAuthenticateToken = preferences.getString("device_token", null);
        final String authorizationValue = "Bearer " + rgAuthenticateToken;
        Log.i(TAG, "==== Authorization ====");
        HomeStorageGetArtistsTask task = new HomeStorageGetArtistsTask(activity, urlToGetArtists, authorizationValue) {
            @Override
            protected void onPostExecute(final List<HomeStorageArtistFileInfo> artistFileInfoList) {
                if (artistFileInfoList != null && artistFileInfoList.size() > 0) {
                    // The field is cleared and refilled rather than replaced, so onFooterRefresh
                    // keeps working on the same list object.
                    HomeStorageMusicGroupFragment.this.artistFileInfoList.clear();
                    HomeStorageMusicGroupFragment.this.artistFileInfoList.addAll(artistFileInfoList);
                    List<HomeStorageArtistFileInfo> artistFileInfoListTmp;
                    // When sortReverse is set, the page is cut from a reversed copy.
                    // onFooterRefresh rebuilds the same copy, so the paging indexes refer to the
                    // same order.
                    if (sortReverse) {
                        artistFileInfoListTmp = reverseList(HomeStorageMusicGroupFragment.this.artistFileInfoList);
                    } else {
                        artistFileInfoListTmp = HomeStorageMusicGroupFragment.this.artistFileInfoList;
                    }
                    if (artistFileInfoListTmp != null && artistFileInfoListTmp.size() > 0) {
                        musicSum = 0;
                        for (int i=0; i<artistFileInfoListTmp.size(); i++) {
                            HomeStorageArtistFileInfo artistFileInfo = artistFileInfoListTmp.get(i);
                            // With child counts of 8, 7 and 10, musicSum becomes 25.
                            // Integer.parseInt throws NumberFormatException if a count is not a
                            // number.
                            musicSum = musicSum + Integer.parseInt(artistFileInfo.getChildCount());
                        }

                        getMusicFileInfoTask(activity, artistFileInfoListTmp);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getResources().getString(R.string.hs_artist_null), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getResources().getString(R.string.hs_artist_null), Toast.LENGTH_SHORT).show();
                }
                // Runs on every outcome; right after a refresh the adapter is still null, so the
                // empty view stays up until the first group arrives.
                setEmptyView();
            }
        };
        loadTask = task.execute();
    }

    private void displayEmptyView() {
        progressBar.setVisibility(View.GONE);
        setEmptyView();
    }

    /**
     * Third stage: sendCurrentTitleFileInfo picks the artists for page one and updates the cursor.
     * Only after that are currentStartIndex and lastNeedCount read for the task, so the call must
     * stay ahead of building the task.
     */
    private void getMusicFileInfoTask(final Activity activity, List<HomeStorageArtistFileInfo> artistFileInfoList) {
        List<HomeStorageArtistFileInfo> sendArtistFileInfoList = sendCurrentTitleFileInfo(artistFileInfoList);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rgAuthenticateToken = preferences.getString("device_token", null);
        final String authorizationValue = "Bearer " + rgAuthenticateToken;
        Log.i(TAG, "==== Authorization ====");
        // The task receives the page's artists, currentStartIndex (offset into the first artist)
        // and lastNeedCount (tracks to take from the last artist, 0 when it is taken whole); this
        // handler uses only values[0] of each progress update.
        HomeStorageGetMusicFileInfoTask task = new HomeStorageGetMusicFileInfoTask(activity, sendArtistFileInfoList, currentStartIndex, lastNeedCount, authorizationValue) {
            @Override
            protected void onProgressUpdate(HomeStorageMusicGroupFileInfo... values) {
                // The first group creates the adapter on top of musicGroupFileInfoList and
                // attaches it to the grid; every later group is appended through the adapter.
                if (musicHeadersListViewAdapter == null) {
                    addMusicGroupFileInfo(values[0]);
                    Log.i(TAG, values[0].getArtist());
                    if(isFromMyRG){
                        // An adapter for the user's own group takes no ids; for another user's
                        // group, the group id and both servers are passed along.
                        musicHeadersListViewAdapter = new HomeStorageMusicHeadersListViewAdapter(activity, getMusicGroupFileInfoList(), mImageFetcher, mGridViewStatus, mInSelectState);
                    } else{
                        musicHeadersListViewAdapter = new HomeStorageMusicHeadersListViewAdapter(activity, getMusicGroupFileInfoList(), mImageFetcher, mGridViewStatus, mInSelectState, mRgId, mServerIpAddress, mFileServer);
                    }
                    stickyGridHeadersGridView.setAdapter(musicHeadersListViewAdapter);
                } else {
                    Log.i(TAG, values[0].getArtist());
                    musicHeadersListViewAdapter.setMusicGroupFileInfoList(values[0]);
                }
                progressBar.setVisibility(View.GONE);
                // Sort and cast become usable as soon as an adapter exists.
                if (musicHeadersListViewAdapter != null) {
                    sortImageView.setEnabled(true);
                    airBeamImageTextView.setEnabled(true);
                }

                setEmptyView();
            }
        };
        loadTask = task.execute();
    }

    /**
     * Shows the empty text when there is no adapter or the adapter has no items, and hides it
     * otherwise.
     */
    private void setEmptyView() {
        if (musicHeadersListViewAdapter != null) {
            if (musicHeadersListViewAdapter.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private LinearLayout airBeamTopbarLayout;
    private ImageView airBeamThumbnailView;
    private TextView airBeamTitleView;
    private TextView airBeamInfoView;
    /**
     * Fills the mini bar from the controller's broadcast: the title, the text "Now Playing"
     * followed by the current time and duration, and a thumbnail loaded through the grid's image
     * fetcher. The bar stays visible until the stop broadcast hides it.
     */
    private void refreshAirBeamMiniPlayView(String title, String duration, String currentTime, String url){
        airBeamTopbarLayout.setVisibility(View.VISIBLE);
        airBeamTitleView.setText(title);
        airBeamInfoView.setText("Now Playing " + currentTime + "/" + duration);
        mImageFetcher.loadImage(url, airBeamThumbnailView);
    }

    /**
     * Shows one radio button per renderer; tapping a button closes the dialog and starts
     * clearRendererToAddPlay with that renderer and its position in the list. The dialog is
     * created before the buttons so that each listener can dismiss it.
     */
    public void dialogChooseRenderer(final Activity activity, final List<HomeStorageRendererFileInfo> rendererFileInfoList, final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View view = factory.inflate(R.layout.hs_dialog_choose_renderer, null);
        RadioGroup rendererRadioGroup = (RadioGroup) view.findViewById(R.id.choose_renderer_radio_group);
        rendererRadioGroup.setOrientation(LinearLayout.VERTICAL);
        dialogBuilder.setTitle(activity.getResources().getString(R.string.hs_choose_renderer));
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        // An empty list leaves the dialog without buttons; airBeam calls this only when there is
        // at least one renderer.
        if (rendererFileInfoList.size() != 0) {
            RadioButton[] rb = new RadioButton[rendererFileInfoList.size()];
            for (int i = 0; i < rendererFileInfoList.size(); i++) {
                final HomeStorageRendererFileInfo rendererFileInfo = rendererFileInfoList.get(i);
                rb[i] = new RadioButton(activity);
                rb[i].setText(rendererFileInfo.getRendererTitle());
                rb[i].setTextColor(activity.getResources().getColor(R.color.hs_white));
                // The loop index is copied into a final local so that each button's listener keeps
                // its own position.
                final int mIndex = i;
                rb[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        progressBar.setVisibility(View.VISIBLE);
                        clearRendererToAddPlay(activity, rendererFileInfo.getRendererBookmark(), rendererFileInfo.getRendererUrl(), mIndex, musicFileInfoList);
                    }
                });
                rendererRadioGroup.addView(rb[i]);

            }
        }
        dialog.show();
    }

    /**
     * Asks the server to clear the chosen renderer, then opens the controller; if clearing fails,
     * the spinner is hidden and a toast is shown.
     */
    private void clearRendererToAddPlay(final Activity activity, final String rendererBookmark, final String rendererUrl, final int mIndex, final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rgAuthenticateToken = preferences.getString("device_token", null);
        final String authorizationValue = "Bearer " + rgAuthenticateToken;
        Log.i(TAG, "==== Authorization ====");
        HomeStorageClearRendererTask task = new HomeStorageClearRendererTask(getActivity(), mUrlToClearRenderer, rendererBookmark, authorizationValue) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    openRemoteController(activity, rendererBookmark, rendererUrl, mIndex, musicFileInfoList);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getResources().getString(R.string.hs_clear_renderer_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Sends the finish-activity broadcast before starting the new controller. It then passes the
     * renderer, its list position and the selected tracks as a parcelable list; the group id and
     * servers are added only for another user's group.
     */
    private void openRemoteController(final Activity activity, final String rendererBookmark, final String rendererUrl, final int mIndex, final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        progressBar.setVisibility(View.GONE);
        activity.sendBroadcast(new Intent(HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY));
        final Intent intent = new Intent();
        intent.setClass(activity, HomeStorageAirBeamControlActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putBoolean(HomeStorageAirBeamControlActivity.RG_FROM, isFromMyRG);
        bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK, rendererBookmark);
        bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_URL, rendererUrl);
        bundle.putInt(HomeStorageAirBeamControlActivity.RENDERER_POSITION_IN_LIST, mIndex);
        if(!isFromMyRG){
            bundle.putString(HomeStorageAirBeamControlActivity.RG_ID, mRgId);
            bundle.putString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL, mServerIpAddress);
            bundle.putString(HomeStorageAirBeamControlActivity.FILE_SERVER_URL, mFileServer);
        }
        bundle.putParcelableArrayList(HomeStorageAirBeamControlActivity.MEDIA_INFO_LIST, HomeStorageUtils.convertToMusicArrayList(musicFileInfoList));
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * Pulling down restarts from page one; the header is marked complete straight away while the
     * reload continues in the background.
     */
    @Override
    public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
        refresh(getActivity());
        pullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Pulling up loads the next page from the cursor left by the previous page. It rebuilds the
     * same artist order as the first page, and when the last artist has been reached and taken
     * whole it only reports that there is no more data.
     */
    @Override
    public void onFooterRefresh(HomeStoragePullToRefreshView view) {
        progressBar.setVisibility(View.VISIBLE);
        final FragmentActivity activity = getActivity();

        List<HomeStorageArtistFileInfo> artistFileInfoListTmp;
        if (sortReverse) {
            artistFileInfoListTmp = reverseList(artistFileInfoList);
        } else {
            artistFileInfoListTmp = artistFileInfoList;
        }

        // Example with a page size of 20 and two artists of 8 and 7 tracks: page one takes both,
        // lastArtistIndex is 1, which equals size - 1, and lastNeedCount is 0, so no request is
        // made. Had the last artist been cut, lastNeedCount would be non-zero and the rest of its
        // tracks would still be fetched.
        if (lastArtistIndex == artistFileInfoListTmp.size() - 1) {
            if (lastNeedCount == 0) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hs_pull_to_refresh_no_data), Toast.LENGTH_SHORT).show();
            } else {
                List<HomeStorageArtistFileInfo> sendArtistFileInfoList = sendNextTitleFileInfo(artistFileInfoListTmp);
                if(musicHeadersListViewAdapter != null){
                    // When the adapter already holds musicSum items the spinner is hidden at once,
                    // but the request is still sent.
                    if(musicHeadersListViewAdapter.getCount() == musicSum){
                        progressBar.setVisibility(View.GONE);
                    }
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String rgAuthenticateToken = preferences.getString("device_token", null);
                final String authorizationValue = "Bearer " + rgAuthenticateToken;
                Log.i(TAG, "==== Authorization ====");
                HomeStorageGetMusicFileInfoTask task ;
                task = new HomeStorageGetMusicFileInfoTask(activity, sendArtistFileInfoList, currentStartIndex, lastNeedCount, authorizationValue) {
                    @Override
                    protected void onProgressUpdate(HomeStorageMusicGroupFileInfo... values) {
                        // Groups from later pages are appended only when an adapter exists; unlike
                        // page one, this handler never creates the adapter and never updates the
                        // empty view.
                        if (musicHeadersListViewAdapter != null) {
                            musicHeadersListViewAdapter.setMusicGroupFileInfoList(values[0]);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                };
                loadTask = task.execute();
            }
        } else {
            List<HomeStorageArtistFileInfo> sendArtistFileInfoList = sendNextTitleFileInfo(artistFileInfoListTmp);
            if(musicHeadersListViewAdapter != null){
                if(musicHeadersListViewAdapter.getCount() == musicSum){
                    progressBar.setVisibility(View.GONE);
                }
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String rgAuthenticateToken = preferences.getString("device_token", null);
            final String authorizationValue = "Bearer " + rgAuthenticateToken;
            Log.i(TAG, "==== Authorization ====");
            HomeStorageGetMusicFileInfoTask task ;
            task = new HomeStorageGetMusicFileInfoTask(activity, sendArtistFileInfoList, currentStartIndex, lastNeedCount, authorizationValue) {
                @Override
                protected void onProgressUpdate(HomeStorageMusicGroupFileInfo... values) {
                    if (musicHeadersListViewAdapter != null) {
                        musicHeadersListViewAdapter.setMusicGroupFileInfoList(values[0]);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            };
            loadTask = task.execute();
        }
        // Runs as soon as the request has been started, not when it finishes.
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Takes artists from the start until their track counts reach one page, and records where the
     * page stopped. Example with a page size of 20 and counts 8, 7, 10: the totals 8 and 15
     * continue, then 25 passes 20, so lastNeedCount = 20 - 15 = 5, currentStartIndex = 0,
     * nextStartIndex = 5 and lastArtistIndex = 2, and all three artists are returned. If the
     * counts never reach a page, the loop ends on the last artist and the other cursor fields keep
     * their values.
     */
    public List<HomeStorageArtistFileInfo> sendCurrentTitleFileInfo(List<HomeStorageArtistFileInfo> resultsList) {
        List<HomeStorageArtistFileInfo> sendList = new ArrayList<>();
        int currentIndex = 0;
        for (int i = 0; i < resultsList.size(); i++) {
            // Updated before the checks, so it always names the last artist added to the page.
            lastArtistIndex = i;
            HomeStorageArtistFileInfo artistFileInfo = resultsList.get(i);
            sendList.add(artistFileInfo);
            String childCount = artistFileInfo.getChildCount();
            int count = Integer.parseInt(childCount);
            currentIndex = currentIndex + count;
            if (currentIndex < ONE_PAGE_COUNT) {
                continue;
            } else if (currentIndex == ONE_PAGE_COUNT) {
                lastNeedCount = 0;
                // Current Fragment:
                currentStartIndex = nextStartIndex;
                // Next Fragment:
                nextStartIndex = 0;
            } else {
                // The last artist overflows the page, so only the tracks still needed to fill it
                // are taken, and the next page starts at that offset inside the same artist.
                lastNeedCount = ONE_PAGE_COUNT - (currentIndex - count);
                // Current Fragment:
                currentStartIndex = nextStartIndex;
                // Next Fragment:
                nextStartIndex = lastNeedCount;
            }
            break;
        }
        return sendList;
    }

    /**
     * Builds the next page from the cursor. With lastNeedCount at 0 the previous page ended on a
     * boundary, so it starts at the following artist; otherwise it starts again at the cut artist
     * and counts only that artist's remaining tracks. In both cases a page ends when it reaches
     * the page size or the last artist.
     */
    public List<HomeStorageArtistFileInfo> sendNextTitleFileInfo(List<HomeStorageArtistFileInfo> resultsList) {
        List<HomeStorageArtistFileInfo> sendList = new ArrayList<>();
        if (lastNeedCount == 0) {
            int currentIndex = 0;
            // Starts with the artist after the one that ended the previous page.
            for (int i = lastArtistIndex + 1; i < resultsList.size(); i++) {
                lastArtistIndex = i;
                HomeStorageArtistFileInfo artistFileInfo = resultsList.get(i);
                sendList.add(artistFileInfo);
                String childCount = artistFileInfo.getChildCount();
                int count = Integer.parseInt(childCount);
                currentIndex = currentIndex + count;
                if (currentIndex < ONE_PAGE_COUNT) {
                    // The list ran out before the page was full, so this is the final page and the
                    // cursor marks it as taken whole.
                    if (i == resultsList.size() - 1) {
                        lastNeedCount = 0;
                        // Current Fragment:
                        currentStartIndex = nextStartIndex;
                        // Next Fragment:
                        nextStartIndex = 0;
                    } else {
                        continue;
                    }
                } else if (currentIndex == ONE_PAGE_COUNT) {
                    lastNeedCount = 0;
                    // Current Fragment:
                    currentStartIndex = nextStartIndex;
                    // Next Fragment:
                    nextStartIndex = 0;
                } else {
                    // Same overflow rule as the first page: with 20 per page, a running total of
                    // 12 and a 14-track artist that brings it to 26, lastNeedCount = 20 - 12 = 8,
                    // and the next page starts 8 tracks into that artist.
                    lastNeedCount = ONE_PAGE_COUNT - (currentIndex - count);
                    // Current Fragment:
                    currentStartIndex = nextStartIndex;
                    // Next Fragment:
                    nextStartIndex = lastNeedCount;
                }
                break;
            }
        } else {
            int currentIndex = 0;
            // Starts again with the artist the previous page cut.
            for (int i = lastArtistIndex; i < resultsList.size(); i++) {
                // Holds the starting artist on the first pass and i - 1 on later passes, because
                // lastArtistIndex is moved to i further down.
                int lastArtist = lastArtistIndex;
                HomeStorageArtistFileInfo artistFileInfo = resultsList.get(i);
                sendList.add(artistFileInfo);
                String childCount = artistFileInfo.getChildCount();
                int count = Integer.parseInt(String.valueOf(childCount));
                // Only the starting artist has been partly consumed: nextStartIndex of its tracks
                // went out on earlier pages, so only the remainder counts. For example, 10 tracks
                // with nextStartIndex 5 count as 5.
                if (i == lastArtistIndex) {
                    count = Integer.parseInt(childCount) - nextStartIndex;
                }
                // Must come after the check above; moving it earlier would make that check true
                // for every artist.
                lastArtistIndex = i;
                currentIndex = currentIndex + count;
                if (currentIndex < ONE_PAGE_COUNT) {
                    if (i == resultsList.size() - 1) {
                        lastNeedCount = 0;
                        // Current Fragment:
                        currentStartIndex = nextStartIndex;
                        // Next Fragment:
                        nextStartIndex = 0;
                    } else {
                        continue;
                    }
                } else if (currentIndex == ONE_PAGE_COUNT) {
                    lastNeedCount = 0;
                    // Current Fragment:
                    currentStartIndex = nextStartIndex;
                    // Next Fragment:
                    nextStartIndex = 0;
                } else {
                    // Worked cases with 20 per page, continuing a page that took 5 of artist 2's
                    // 10 tracks (nextStartIndex 5). Artist 2 counts 5, and a 30-track artist 3
                    // brings the total to 35, so lastNeedCount = 15, currentStartIndex = 5, and
                    // because the page ends in artist 3, nextStartIndex = 15. If artist 2 had 50
                    // tracks instead, it counts 45, so lastNeedCount = 20, currentStartIndex = 5
                    // and nextStartIndex = 25 inside the same artist.
                    lastNeedCount = ONE_PAGE_COUNT - (currentIndex - count);
                    // Current Fragment:
                    currentStartIndex = nextStartIndex;
                    // Next Fragment:
                    nextStartIndex = currentStartIndex + lastNeedCount;

                    // The page ends inside a different artist than the one it started in
                    if (i != lastArtist) {
                        nextStartIndex = lastNeedCount;
                    }
                }
                break;
            }
        }
        return sendList;
    }

    /**
     * Used only before the adapter exists, to seed the list the adapter is built on.
     */
    public void addMusicGroupFileInfo(HomeStorageMusicGroupFileInfo musicGroupFileInfo) {
        musicGroupFileInfoList.add(musicGroupFileInfo);
    }

    public List<HomeStorageMusicGroupFileInfo> getMusicGroupFileInfoList() {
        return musicGroupFileInfoList;
    }

    /**
     * Returns a new list in reverse order and leaves the input unchanged; an empty input gives an
     * empty list.
     */
    public static List<HomeStorageArtistFileInfo> reverseList(List<HomeStorageArtistFileInfo> oriList) {
        List<HomeStorageArtistFileInfo> reverseList = new ArrayList<>();
        for (int i = oriList.size() - 1; i >= 0; i--) {
            reverseList.add(oriList.get(i));
        }
        return reverseList;
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    searchBarLayout.setVisibility(View.VISIBLE);
                    break;// 手指压下屏幕
                case MotionEvent.ACTION_UP:
                    searchBarLayout.setVisibility(View.GONE);
                    break;// 手指离开屏幕
                default:
                    break;
            }
            // Returns false, so the touch is not consumed here.
            return false;
        }
    };

    /**
     * Hiding clears the search text and drops the adapter; showing again reloads from page one and
     * leaves selection mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "hidden: " + hidden);
        if (hidden){
            searchEditView.setText("");
            if (musicHeadersListViewAdapter != null) {
                musicHeadersListViewAdapter.setContentClear();
                musicHeadersListViewAdapter = null;
            }
        } else {
            refresh(getActivity());
            initSelect();
        }
    }

    /**
     * Performs the same restore as the first branch of select(), but does nothing when selection
     * mode is already off, so it never opens the popup.
     */
    private void initSelect() {
        if (mInSelectState) {
            sortImageView.setVisibility(View.VISIBLE);
            transferImageView.setVisibility(View.VISIBLE);
            discardImageTextView.setVisibility(View.GONE);
            copyToCloudImageTextView.setVisibility(View.GONE);
            airBeamImageTextView.setVisibility(View.GONE);
            editBtn.setImageResource(R.drawable.menu_more_bg);

            mInSelectState = false;

            if (musicHeadersListViewAdapter != null) {
                musicHeadersListViewAdapter.setmInSelectState(mInSelectState);
            }
        }
    }

    /**
     * Removes the receivers that were registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    /**
     * Picks the media server from the server-list JSON. The title, URL and bookmark lists must all
     * exist, be non-empty and have the same length, otherwise null is returned. When
     * APIConstants.IS_LOCAL_SERVER is set it returns the first entry whose local-device flag is
     * "true"; otherwise it returns the first entry whose title equals the fixed router title. The
     * result always carries that fixed title, and no match also returns null.
     */
    private HomeStorageServerFileInfo parseToServerInfo(String jsonString){
        HomeStorageJsonReaders mJsonReaders = new HomeStorageJsonReaders(jsonString);
        List<String> serverList = mJsonReaders.getItemTitle();
        List<String> listUrl = mJsonReaders.getItemUrl();
        List<String> deviceList = mJsonReaders.getItemIsLocalDevice();
        List<String> bookmarkList = mJsonReaders.getItemBookmark();
        if(serverList == null || listUrl == null || bookmarkList == null || serverList.size() != listUrl.size() || serverList.size() != bookmarkList.size() || serverList.size() <= 0 ){
            Log.e(TAG, "ERROR: some field are null after json read");
            return  null;
        } else {
            for(int i = 0; i< serverList.size(); i++){
                if(APIConstants.IS_LOCAL_SERVER){
                    if(deviceList.get(i).equals("true")){
                        return new HomeStorageServerFileInfo("Fennofen Router", listUrl.get(i), bookmarkList.get(i));
                    }
                } else {
                    if(serverList.get(i).equals("Fennofen Router")){
                        return new HomeStorageServerFileInfo("Fennofen Router", listUrl.get(i), bookmarkList.get(i));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts a search on the keyboard's search action; it returns true for every action, so the
     * editor's default handling never runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch();
            }
            return true;
        }
    };


    /**
     * Applies a sort direction. A value equal to the current one is ignored; a new one flips
     * sortReverse and the icon, resets the cursor and the adapter as refresh does, and reloads. A
     * missing extra counts as descending, since the default is false.
     */
    private class GetSortByStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.sort.by.artist".equals(intent.getAction())) {
                Boolean mSortAsc = intent.getBooleanExtra("sort_by_artist_asc", false);
                if (mSortAsc != sortByAsc) {
                    sortByAsc = mSortAsc;
                    // Ascending keeps server order, with sortReverse false and the sortby_desc
                    // icon; descending reverses the artists and shows the sortby_asc icon.
                    if (sortByAsc) {
                        sortImageView.setImageResource(R.drawable.sortby_desc);
                        sortReverse = false;
                    } else {
                        sortImageView.setImageResource(R.drawable.sortby_asc);
                        sortReverse = true;
                    }
                    sortImageView.setEnabled(false);
                    airBeamImageTextView.setEnabled(false);
                    lastNeedCount = 0;
                    lastArtistIndex = 0;
                    currentStartIndex = 0;
                    nextStartIndex = 0;
                    if (musicHeadersListViewAdapter != null) {
                        musicHeadersListViewAdapter.setContentClear();
                        musicHeadersListViewAdapter = null;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    getArtistsFileInfoListTask(getActivity(), mUrlToGetServer);
                }
            }
        }
    }
    /**
     * Enters selection mode: swaps sort and transfer for discard and copy, shows the delete icon
     * on the edit button and tells the adapter; mInSelectState is true after this receiver runs.
     */
    public class GetSelectFilesStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.broadcast.files.select.music".equals(intent.getAction())) {
                mInSelectState = intent.getBooleanExtra("files_select_status", false);
                sortImageView.setVisibility(View.GONE);
                transferImageView.setVisibility(View.GONE);
                discardImageTextView.setVisibility(View.VISIBLE);
                copyToCloudImageTextView.setVisibility(View.VISIBLE);
                airBeamImageTextView.setVisibility(View.GONE);
                editBtn.setImageResource(R.drawable.delete);
                mInSelectState = true;

                if (musicHeadersListViewAdapter != null) {
                    musicHeadersListViewAdapter.setmInSelectState(mInSelectState);
                }
            }
        }
    }

    /**
     * Receives now-playing updates from the controller activity and passes them to
     * refreshAirBeamMiniPlayView.
     */
    public class GetMiniBarDataBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(intent.getAction())) {
                String title = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
                String duration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
                String thumbnailUrl = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
                String currentTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);
                refreshAirBeamMiniPlayView(title, duration, currentTime, thumbnailUrl);
            }
        }
    }
    /**
     * Hides the mini bar when playback stops.
     */
    public class GetStopAirPlayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY.equals(intent.getAction())) {
                airBeamTopbarLayout.setVisibility(View.GONE);
            }
        }
    }
}
