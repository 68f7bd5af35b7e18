/*
 * Shows document search results from a home storage server page by page, with pull-to-refresh to
 * restart the search or load the next page, and a mini player bar driven by broadcasts. onCreate
 * loads the user token and agent from encrypted preferences, takes the resource group and server
 * details from the intent or from preferences depending on is_from_my_rg, binds the views and runs
 * the first search for the keyword it was given. doSearch and footerRefresh send an async GET with
 * offset startIndex and length ONE_PAGE_COUNT. A 200 response either builds a new adapter, when
 * the adapter field is null, or hands the page to the existing one. startIndex, needNext and the
 * adapter field are the paging state that startSearch, headerRefresh and the response handlers
 * share. Three receivers registered in onCreate and released in onDestroy start downloads and show
 * or hide the mini bar.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsSearchResultAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageSearchFilesJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageFileDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * A header pull restarts the current keyword from offset zero with a fresh adapter. A footer pull
 * asks for the next page only while needNext is true.
 */
public class HomeStorageDocumentsSearchActivity extends FragmentActivity implements HomeStoragePullToRefreshView.OnFooterRefreshListener,HomeStoragePullToRefreshView.OnHeaderRefreshListener{

    /**
     * Log tag used by every log call here, including those inside the anonymous tasks and
     * receivers.
     */
    private static String TAG = "HomeStorageDocumentsSearchActivity";

    private ImageView backBtn,selectBtn;
    private TextView titleView,mEmptyView;
    private LinearLayout bottomBarLayout;
    private EditText searchEditView;
    private Button searchStartBtn;
    private ImageView clearView;
    private HomeStoragePullToRefreshView pullToRefreshView;

    /**
     * Page size. It is sent as the length parameter and compared with the number of items
     * returned. A page shorter than this marks the end of the results. For example, with a size of
     * 20, a page of 20 moves startIndex from 0 to 20, while a page of 7 sets needNext to false and
     * leaves startIndex at 0.
     */
    private static final int ONE_PAGE_COUNT = APIConstants.ONE_SEARCH_RESULT_PAGE_LOAD_COUNT;

    private ListView searchResultListView;
    /**
     * Offset of the next page to request. It moves forward by ONE_PAGE_COUNT only after a full
     * page arrives, and startSearch and headerRefresh set it back to 0.
     */
    private int startIndex = 0;
    /**
     * Whether another page may exist. footerRefresh checks it before making a request and shows a
     * no-more-data toast instead when it is false.
     */
    private Boolean needNext = true;

    /**
     * Set only when the activity is not opened from the user's own resource group. Otherwise it
     * stays null and is passed on only in the branches that use the other source.
     */
    private String mDmsServer = null;

    private ProgressBar progressBar;

    private String searchKeyWord;
    /**
     * Chooses where the resource group id and file server come from, which adapter constructor is
     * used, and whether those values are added as extras when opening a folder or preview.
     */
    private Boolean isFromMyRG = false;

    private String mRgId;//resource group id
    private String mUserToken, mUserAgent;//security info authorization and user-agent
    /**
     * mUrlToGetSearchFiles is the bare search endpoint. mUrlToGetSearchFilesInRoot holds the full
     * query URL built by the latest doSearch call.
     */
    private String mUrlToGetSearchFilesInRoot, mUrlToGetSearchFiles;

    /**
     * Base URL that GetDownloadFilePathBroadcast joins with the encoded server path to form the
     * download address.
     */
    private String mFileServerUrl;

    private HomeStoragePopupUtils homeStoragePopupUtils;

    /**
     * download file path in android mobile device
     */
    private GetDownloadFilePathBroadcast getDownloadFilePathBroadcast;
    /**
     * info on mini-bar
     */
    private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
    private GetStopAirPlayBroadcast getStopAirPlayBroadcast;

    private LinearLayout airBeamTopbarLayout;
    private ImageView airBeamThumbnailView;
    private TextView airBeamTitleView,airBeamInfoView;
    /**
     * Loads the mini bar thumbnail, scaled to the thumbnail width and height read in onCreate.
     */
    private HomeStorageImageFetcher mImageFetcher;
    private int mImageThumbSpacing;
    private int mImageThumbSizeWidth, mImageThumbSizeHeight;
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Null means the next successful page response builds a new adapter and sets it on the list.
     * Non-null means the page goes to the existing adapter. The search button, the keyboard search
     * action and headerRefresh null it to begin a new result set.
     */
    private HomeStorageDocumentsSearchResultAdapter homeStorageDocumentsSearchResultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView looks up the view ids.
        setContentView(R.layout.hs_search_result);

        mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
        mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // Gives a quarter of the app's memory cache budget to thumbnails for this fetcher.
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        // Attaching the cache through the support fragment manager lets the fetcher keep its cache
        // in a fragment tied to this activity.
        mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);

        // Order matters here. Credentials and server values must be loaded, and views found,
        // before initView, because initView starts the first search, which reads the token, agent
        // and rg id and shows the progress bar.
        getDataFromIntent();
        initURL();
        findView();
        initView();
        registerBroadcast();
    }

    /**
     * get data from intent
     */
    private void getDataFromIntent() {
        // Token and agent are read through the AES256 wrapper. In the my-RG branch, rg_id and
        // file_server come straight from the plain preferences. A missing key yields null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageDocumentsSearchActivity.this);
        AES256SharedPreferences preferences = new AES256SharedPreferences(sharedPreferences);

        mUserToken = preferences.getString("user_token", null);
        mUserAgent = preferences.getString("user_agent", null);

        Intent intent = getIntent();
        searchKeyWord = intent.getStringExtra("search_key_word");
        isFromMyRG = intent.getBooleanExtra("is_from_my_rg", false);

        // From the user's own resource group, the group and file server come from stored
        // preferences and the popup helper gets no server details. Otherwise all three values come
        // from intent extras and are handed to the popup helper.
        if(isFromMyRG){
            homeStoragePopupUtils = new HomeStoragePopupUtils(this,LayoutInflater.from(this));
            mRgId = sharedPreferences.getString("rg_id", null);
            mFileServerUrl = sharedPreferences.getString("file_server", null);
        }else{
            mRgId = intent.getStringExtra("rg_id");
            mDmsServer = intent.getStringExtra("dms_server");
            mFileServerUrl = intent.getStringExtra("file_server");
            homeStoragePopupUtils = new HomeStoragePopupUtils(this,LayoutInflater.from(this),
                                        mRgId,mDmsServer,mFileServerUrl);
        }
    }

    /**
     * get URL from SERVERS_URL in APIConstants
     */
    private void initURL(){
        // Only the endpoint is fixed here. Each request adds its own keyword, sort and paging
        // query parameters on top of this base.
        mUrlToGetSearchFiles = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL,
                "/2/home/files/search");
    }

    /**
     * find views
     */
    private void findView() {

        // Each id must exist in hs_search_result with the type being cast to, or initView will
        // fail when it first touches that view.
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        selectBtn = (ImageView) findViewById(R.id.dropdown);
        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mEmptyView = (TextView) findViewById(R.id.hs_empty_view);
        searchEditView = (EditText) findViewById(R.id.search_edit);
        searchStartBtn =  (Button)findViewById(R.id.search_start);
        clearView =  (ImageView) findViewById(R.id.clear);
        pullToRefreshView = (HomeStoragePullToRefreshView) findViewById(R.id.search_result_home_storage_pull_refresh_view);
        bottomBarLayout = (LinearLayout) findViewById(R.id.file_tab_group_parent);
        airBeamTopbarLayout = (LinearLayout) findViewById(R.id.hs_air_beam_controller_mini_layout);
        airBeamThumbnailView = (ImageView) findViewById(R.id.hs_controller_mini_thumbnail);
        airBeamTitleView = (TextView) findViewById(R.id.hs_controller_mini_item_title);
        airBeamInfoView = (TextView) findViewById(R.id.hs_controller_mini_item_info);
    }

    /**
     * initial view
     */
    private void initView() {

        backBtn.setOnClickListener(clickListener);

        titleView.setText(getResources().getString(R.string.hs_search_result_title));

        // The dropdown keeps its space but is hidden. The bottom tab bar is removed from the
        // layout because this screen does not use it.
        selectBtn.setVisibility(View.INVISIBLE);

        bottomBarLayout.setVisibility(View.GONE);

        // Shown right away because initView starts the first search a few steps later.
        progressBar.setVisibility(View.VISIBLE);

        searchEditView.setText(searchKeyWord);
        // Puts the cursor at the end of the prefilled keyword. The selection step is skipped when
        // the text is empty.
        int index = searchEditView.length();
        if(index > 0){
            Selection.setSelection(searchEditView.getText(), index);
        }
        searchEditView.requestFocus();
        // The clear icon starts visible. The text watcher below hides it only after the text next
        // changes to empty.
        clearView.setVisibility(View.VISIBLE);
        searchEditView.setHint(getResources().getString(R.string.hs_msg_search_hint_documents));

        // The first search uses the keyword from the intent directly. It skips startSearch's empty
        // check and keyboard hiding, and it runs with startIndex 0 and a null adapter.
        doSearch(this, this.searchKeyWord);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text only fires the watcher, which hides this icon. It neither
                // searches nor clears the results shown.
                searchEditView.setText("");
            }
        });

        searchEditView.setOnEditorActionListener(onEditorActionListener);

        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyWord = searchEditView.getText().toString();
                // Visibility is changed only when it differs from the wanted state, so typing
                // further characters does not reset the view each time.
                if (!TextUtils.isEmpty(keyWord) && clearView.getVisibility() != View.VISIBLE) {
                    clearView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(keyWord) && clearView.getVisibility() != View.INVISIBLE) {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old results are cleared and the adapter dropped before startSearch checks the
                // keyword, so this happens even when the search is then refused for empty text.
                if(homeStorageDocumentsSearchResultAdapter!=null){
                    homeStorageDocumentsSearchResultAdapter.setContentClear();
                }
                homeStorageDocumentsSearchResultAdapter = null;
                startSearch();
            }
        });

        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        airBeamTopbarLayout.setOnClickListener(clickListener);
    }

    /**
     * register Broadcast
     */
    private void registerBroadcast() {
        // From API 33 the receiver is registered as not exported. On older versions it is guarded
        // by a permission named after this package, so only senders holding that permission can
        // deliver to it. The null handler means delivery on the main thread.
        IntentFilter downloadFilter = new IntentFilter("cn.com.broadcast.download.file.path");
        getDownloadFilePathBroadcast = new GetDownloadFilePathBroadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getDownloadFilePathBroadcast, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(getDownloadFilePathBroadcast, downloadFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Same registration pattern as the download receiver, for the mini bar data sent by the
        // air beam control screen.
        IntentFilter miniDataFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
        getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getMiniBarDataBroadcast, miniDataFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(getMiniBarDataBroadcast, miniDataFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        IntentFilter stopAirPlayFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
        getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
        // Registered with the plain two-argument form, without the flag or permission used for the
        // other two receivers.
        registerReceiver(getStopAirPlayBroadcast,stopAirPlayFilter);

    }

    /**
     * view click event
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.back_btn:
                    onBack();
                    break;
                case R.id.hs_air_beam_controller_mini_layout:
                    enterAirBeamController();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the keyboard's search action starts a new search, doing the same adapter reset as the
     * search button. Returning true marks every editor action as handled, not just search.
     */
    private TextView.OnEditorActionListener onEditorActionListener= new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Same reset-then-search sequence as the search button, so a keyboard search also
            // starts with a new adapter.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if(homeStorageDocumentsSearchResultAdapter!=null){
                    homeStorageDocumentsSearchResultAdapter.setContentClear();
                }
                homeStorageDocumentsSearchResultAdapter = null;
                startSearch();
            }
            return true;
        }
    };

    /**
     * go to airbeam-controller page
     */
    private void enterAirBeamController(){
        Intent intent = new Intent(HomeStorageDocumentsSearchActivity.this, HomeStorageAirBeamControlActivity.class);
        // REORDER_TO_FRONT brings an existing control screen instance to the front instead of
        // stacking a new one on top of this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * go back to previous page
     */
    private void onBack() {
        // The exit animation must be set right after finish so the slide-out applies to this
        // close.
        this.finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * start search
     */
    private void startSearch() {

        // The keyboard is hidden before validation, so it closes even when the empty-keyword toast
        // is shown.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);

        String searchKeyString = searchEditView.getText().toString();
        if (TextUtils.isEmpty(searchKeyString)) {
            Toast.makeText(this, R.string.hs_document_search_key_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Paging restarts at offset 0. The keyword is stored so headerRefresh and footerRefresh
        // reuse it rather than reading the edit field again.
        startIndex = 0;
        needNext = true;
        searchKeyWord = searchKeyString;
        doSearch(this, searchKeyWord);
    }


    /**
     * search handlers
     */
    private void doSearch(Activity context, String keyWord) {

        // Builds the query from the base endpoint. The parameters are the URL-encoded keyword,
        // name sorting in ascending order, the current startIndex as the offset, and
        // ONE_PAGE_COUNT as the length. On a new search the offset is 0.
        mUrlToGetSearchFilesInRoot = HomeStorageUtils.appendUrl(mUrlToGetSearchFiles,
                "file_name", URLEncoderUtil.encodeUFT8(keyWord),
                "sort_field", "name",
                "sort_type", "asc",
                "offset", String.valueOf(startIndex),
                "length", String.valueOf(ONE_PAGE_COUNT));

        progressBar.setVisibility(View.VISIBLE);

        // The request carries the user token, user agent and resource group id loaded in
        // getDataFromIntent. All handling of the answer happens in onPostExecute.
        new HomeStorageHttpHeaderGetResponseTask(context, mUrlToGetSearchFilesInRoot, mUserToken, mUserAgent, mRgId) {
            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(final ResponseFileInfo result) {
                // A null result means no response object came back. The else branch at the end
                // only hides the progress bar and shows a toast.
                if (result != null) {
                    int httpResponseCode = result.getCode();
                    String responseMessage = result.getJsonString();
                    Log.i(TAG, "==== Files Search Response ====");
                    Log.i(TAG, "Code: " + httpResponseCode);

                    switch (httpResponseCode) {
                        case 200://成功找到目标文件并响应
                            Log.i(TAG, "Files Search successfully!");
                            if (responseMessage != null) {
                                progressBar.setVisibility(View.GONE);

                                HomeStorageSearchFilesJsonReaders homeStorageSearchFilesJsonReaders = new HomeStorageSearchFilesJsonReaders(responseMessage);

                                List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos = homeStorageSearchFilesJsonReaders.getHomeStorageFilesFileInfoList();
                                List<String> filePathList = homeStorageSearchFilesJsonReaders.getParentPathList();

                                // Decides paging from the size of this page. A full page advances
                                // startIndex for the next footer pull, and a short page, including
                                // an empty one, ends paging.
                                int listsize = homeStorageFilesFileInfos.size();
                                if (listsize < ONE_PAGE_COUNT) {
                                    needNext = false;
                                } else {
                                    needNext = true;
                                    startIndex += ONE_PAGE_COUNT;
                                }

                                // With no adapter, the page becomes the new list even when it is
                                // empty, and setEmptyView then shows the empty view. With an
                                // adapter, an empty page only shows a no-more-data toast.
                                if(homeStorageDocumentsSearchResultAdapter == null){

                                    if(isFromMyRG){
                                        homeStorageDocumentsSearchResultAdapter = new HomeStorageDocumentsSearchResultAdapter(context,
                                                homeStorageFilesFileInfos,filePathList,progressBar);
                                    }else{
                                        homeStorageDocumentsSearchResultAdapter = new HomeStorageDocumentsSearchResultAdapter(context,
                                                homeStorageFilesFileInfos,filePathList,progressBar,
                                                mRgId,mDmsServer, mFileServerUrl);
                                    }

                                    searchResultListView.setAdapter(homeStorageDocumentsSearchResultAdapter);
                                }else{
                                    if (listsize > 0) {
                                        // Hands the new page and its parent paths to the current
                                        // adapter instead of building a new one.
                                        homeStorageDocumentsSearchResultAdapter.setHomeStorageFilesFileInfos(homeStorageFilesFileInfos, filePathList);
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.hs_no_more_data_found),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Set again after every successful doSearch. The item is looked up
                                // by position in the adapter field's list at click time, so clicks
                                // follow whichever adapter is current.
                                searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                                        HomeStorageFilesFileInfo homeStorageFilesFileInfo = (HomeStorageFilesFileInfo) homeStorageDocumentsSearchResultAdapter.getHomeStorageFilesFileInfos().get(position);
                                        String fileName = homeStorageFilesFileInfo.getName();
                                        long parentId = homeStorageFilesFileInfo.getId();
                                        String parentPath = homeStorageFilesFileInfo.getPath();
                                        String fileExtension = homeStorageFilesFileInfo.getExtension();
                                        long fileSize = homeStorageFilesFileInfo.getSize();
                                        int fileType = homeStorageFilesFileInfo.getType();

                                        // Type 0 opens the folder in the file list screen. Any
                                        // other type opens the document preview.
                                        if (fileType == 0) {
                                            // it is folder
                                            Intent intent = new Intent();
                                            intent.setClass(context, HomeStorageFilesListActivity.class);
                                            Bundle bundle = new Bundle();
                                            // enterMethod 1, the folder id, path and name tell the
                                            // file list which folder to open.
                                            bundle.putInt("enterMethod", 1);
                                            bundle.putLong("parentId", parentId);
                                            bundle.putString("parentPath", parentPath);
                                            bundle.putString("parentName", fileName);

                                            bundle.putBoolean("is_from_my_rg",isFromMyRG);
                                            // Matches getDataFromIntent: the group and server
                                            // extras are added only in the branch where this
                                            // activity took them from its own intent.
                                            if(!isFromMyRG){
                                                bundle.putString("rg_id", mRgId);
                                                bundle.putString("dms_server",mDmsServer);
                                                bundle.putString("file_server",mFileServerUrl);
                                            }

                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                            context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);

                                        } else {
                                            // it is a file, open the document preview

                                            Intent intent = new Intent();
                                            intent.setClass(HomeStorageDocumentsSearchActivity.this, HomeStorageDocumentsPreviewActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("is_from_my_rg",isFromMyRG);
                                            if(!isFromMyRG){
                                                bundle.putString("rg_id", mRgId);
                                                bundle.putString("dms_server",mDmsServer);
                                                bundle.putString("file_server",mFileServerUrl);
                                            }

                                            // The file's id, path, size, name and extension are
                                            // what the preview screen receives to open the
                                            // document.
                                            bundle.putLong("file_id", parentId);
                                            bundle.putString("file_path", parentPath);
                                            bundle.putLong("file_size", fileSize);
                                            bundle.putString("file_name", fileName);
                                            bundle.putString("file_extension", fileExtension);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                                        }
                                    }
                                });

                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(HomeStorageDocumentsSearchActivity.this, getResources().getString(R.string.hs_http_response_message_null),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // For 404 the toast shows a fixed local message, not a message from the
                        // server's body.
                        case 404:
                            progressBar.setVisibility(View.GONE);

                            String errorMessage = getResources().getString(R.string.hs_http_error_message_404);

                            Toast.makeText(HomeStorageDocumentsSearchActivity.this, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: 404");
                            Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                            break;
                        // For other codes, the error code and message are read from the server's
                        // JSON body and shown. When the body is null, only the progress bar is
                        // hidden.
                        default:
                            progressBar.setVisibility(View.GONE);
                            if (responseMessage != null) {
                                HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(responseMessage);
                                int errCodeFromServer = homeStorageJsonReaders.getErrorCode();
                                String errMessageFromServer = homeStorageJsonReaders.getErrorMessage();

                                Toast.makeText(HomeStorageDocumentsSearchActivity.this, "" + errMessageFromServer,
                                        Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: " + errCodeFromServer);
                                Log.e(TAG, "Message: " + errMessageFromServer);
                            }

                            break;
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
                // Runs after every outcome, including errors and a null result, so the empty view
                // always reflects the adapter's current state.
                setEmptyView();
            }
        }.execute();

    }

    /**
     * The empty view shows when there is no adapter or when the adapter has no rows, and is hidden
     * only when at least one row exists.
     */
    private void setEmptyView(){
        if(homeStorageDocumentsSearchResultAdapter!=null){
            if(homeStorageDocumentsSearchResultAdapter.getCount()==0){
                mEmptyView.setVisibility(View.VISIBLE);
            }else{
                mEmptyView.setVisibility(View.GONE);
            }
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param localPath the folder paths of Android client on mobile.
     * @param dmsPath   the file URL on the DMS server.
     */
    private void doDownload(Activity context, String localPath, String dmsPath) {

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String authorization = "Bearer " + sharedPreferences.getString("device_token", null);
        // Only a header line is logged. The token value itself is never written to the log.
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageFileDownloadTask(context, localPath, dmsPath, authorization) {

            @Override
            protected void onPostExecute(final ResponseFileInfo result) {
                if (result != null) {
                    int httpResponseCode = result.getCode();
                    String responseMessage = result.getJsonString();
                    Log.i(TAG, "==== File Download Response ====");
                    Log.i(TAG, "Code: " + httpResponseCode);

                    // 200 shows a success toast. 404 shows a download-specific message but logs
                    // the generic 404 text. Other codes show the server's message, or a generic
                    // download error when the body is null.
                    switch (httpResponseCode) {
                        case 200://it is ok! get back the content.
                            Log.i(TAG, "File Download successfully");

                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, getResources().getString(R.string.hs_download_file_successfully),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 404:
                            progressBar.setVisibility(View.GONE);

                            String errorMessage = getResources().getString(R.string.hs_documents_download_error_404);

                            Toast.makeText(context, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + httpResponseCode);
                            Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                            break;
                        default:
                            progressBar.setVisibility(View.GONE);
                            if (responseMessage != null) {
                                HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(responseMessage);
                                int errCodeFromServer = homeStorageJsonReaders.getErrorCode();
                                String errMessageFromServer = homeStorageJsonReaders.getErrorMessage();

                                Toast.makeText(context, "" + errMessageFromServer,
                                        Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: " + errCodeFromServer);
                                Log.e(TAG, "Message: " + errMessageFromServer);
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.hs_download_file_error), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Restarts paging and drops the adapter so the next response replaces the list. It searches
     * the stored keyword, so unsubmitted text in the edit field is ignored.
     */
    private void headerRefresh() {
        startIndex = 0;
        needNext = true;
        if (homeStorageDocumentsSearchResultAdapter != null) {
            homeStorageDocumentsSearchResultAdapter.setContentClear();
            homeStorageDocumentsSearchResultAdapter = null;
        }
        progressBar.setVisibility(View.VISIBLE);
        doSearch(this, searchKeyWord);
    }

    /**
     * Loads the next page using the same query and paging rules as doSearch. The URL is kept in a
     * local variable, the item click listener is not set again, and setEmptyView is not called.
     */
    private void footerRefresh(Activity context) {
        if (needNext) {
            // The offset is the startIndex left by the last full page. For example, with a page
            // size of 20, after two full pages the request asks for items starting at 40.
            String urlToGetSearchFiles = HomeStorageUtils.appendUrl(mUrlToGetSearchFiles,
                    "file_name", URLEncoderUtil.encodeUFT8(searchKeyWord),
                    "sort_field", "name",
                    "sort_type", "asc",
                    "offset", String.valueOf(startIndex),
                    "length", String.valueOf(ONE_PAGE_COUNT));

            Log.i(TAG, "FOOTER REFRESH URL: " + urlToGetSearchFiles);

            progressBar.setVisibility(View.VISIBLE);

            new HomeStorageHttpHeaderGetResponseTask(context, urlToGetSearchFiles, mUserToken, mUserAgent, mRgId) {
                @Override
                protected void onPostExecute(final ResponseFileInfo result) {
                    if (result != null) {
                        int httpResponseCode = result.getCode();
                        String responseMessage = result.getJsonString();
                        Log.i(TAG, "==== Footer Refresh Response ====");
                        Log.i(TAG, "Code: " + httpResponseCode);

                        switch (httpResponseCode) {
                            case 200://成功找到目标文件并响应
                                Log.i(TAG, "Footer Refresh successfully");

                                if (responseMessage != null) {
                                    progressBar.setVisibility(View.GONE);

                                    HomeStorageSearchFilesJsonReaders homeStorageSearchFilesJsonReaders = new HomeStorageSearchFilesJsonReaders(responseMessage);

                                    List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos = homeStorageSearchFilesJsonReaders.getHomeStorageFilesFileInfoList();
                                    List<String> filePathList = homeStorageSearchFilesJsonReaders.getParentPathList();

                                    int listsize = homeStorageFilesFileInfos.size();
                                    if (listsize < ONE_PAGE_COUNT) {
                                        needNext = false;
                                    } else {
                                        needNext = true;
                                        startIndex += ONE_PAGE_COUNT;
                                    }

                                    // An adapter can still be null here when the earlier search
                                    // failed or was reset, so this branch builds it the same way
                                    // doSearch does.
                                    if(homeStorageDocumentsSearchResultAdapter == null){
                                        if(isFromMyRG){
                                            homeStorageDocumentsSearchResultAdapter = new HomeStorageDocumentsSearchResultAdapter(context,
                                                    homeStorageFilesFileInfos,filePathList,progressBar);
                                        }else{
                                            homeStorageDocumentsSearchResultAdapter = new HomeStorageDocumentsSearchResultAdapter(context,
                                                    homeStorageFilesFileInfos,filePathList,progressBar,
                                                    mRgId,mDmsServer, mFileServerUrl);
                                        }

                                        searchResultListView.setAdapter(homeStorageDocumentsSearchResultAdapter);
                                    }else{
                                        // An empty page after a full one ends paging and shows the
                                        // no-more-data toast without touching the adapter.
                                        if (listsize > 0) {
                                            homeStorageDocumentsSearchResultAdapter.setHomeStorageFilesFileInfos(homeStorageFilesFileInfos, filePathList);
                                        } else {
                                            Toast.makeText(context, getResources().getString(R.string.hs_no_more_data_found),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(HomeStorageDocumentsSearchActivity.this, getResources().getString(R.string.hs_http_response_message_null),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 404:
                                progressBar.setVisibility(View.GONE);
                                String errorMessage = getResources().getString(R.string.hs_http_error_message_404);

                                Toast.makeText(HomeStorageDocumentsSearchActivity.this, "" + errorMessage,
                                        Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: 404");
                                Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                                break;
                            default:
                                progressBar.setVisibility(View.GONE);
                                if (responseMessage != null) {
                                    HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(responseMessage);
                                    int errCodeFromServer = homeStorageJsonReaders.getErrorCode();
                                    String errMessageFromServer = homeStorageJsonReaders.getErrorMessage();

                                    Toast.makeText(HomeStorageDocumentsSearchActivity.this, "" + errMessageFromServer,
                                            Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "==== Exception ====");
                                    Log.e(TAG, "Error Code: " + errCodeFromServer);
                                    Log.e(TAG, "Message: " + errMessageFromServer);
                                }
                                break;
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();

        } else {
            // Without sending a request, tells the user the last page has already arrived.
            Toast.makeText(this, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pull indicator is closed right after the request starts, not when data arrives. The
     * progress bar shows the loading state instead.
     */
    @Override
    public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
        headerRefresh();
        pullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(HomeStoragePullToRefreshView view) {
        // As with the header, completion is signalled immediately. The async response updates the
        // list later.
        footerRefresh(this);
        pullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the three receivers registered in onCreate. Each must be unregistered exactly
        // once, so they stay paired with that registration.
        unregisterBroadcast();
    }

    private void unregisterBroadcast() {
        super.unregisterReceiver(getDownloadFilePathBroadcast);
        super.unregisterReceiver(getMiniBarDataBroadcast);
        super.unregisterReceiver(getStopAirPlayBroadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back key event, with a repeat count of 0, finishes with the slide-out
        // animation. The event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);

    }

    //自定义广播接收器
    public class GetDownloadFilePathBroadcast extends BroadcastReceiver {

        /**
         * The download URL is the file server base joined with the URL-encoded server path. The
         * download starts only when both the local path and that URL are non-null; otherwise an
         * error is logged and nothing is downloaded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.broadcast.download.file.path".equals(action)) {
                //得到路径
                String localPath = intent.getStringExtra("download_file_path_to_local");
                String dmsFilePath = intent.getStringExtra("download_file_path_in_dms");

                String dmsPath = HomeStorageUtils.getBaseUrl(mFileServerUrl, URLEncoderUtil.encodeUFT8(dmsFilePath));

                if (localPath != null && dmsPath != null) {
                    doDownload(HomeStorageDocumentsSearchActivity.this, localPath, dmsPath);
                } else {
                    Log.e(TAG, getResources().getString(R.string.fail_to_select_local_file));
                }

            }
        }
    }

    /**
     * Hides the mini player bar when the control screen reports that playback stopped.
     */
    public class GetStopAirPlayBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY.equals(action)){
                airBeamTopbarLayout.setVisibility(View.GONE);
            }
        }
    }

    public class GetMiniBarDataBroadcast extends BroadcastReceiver{

        /**
         * Shows the mini bar and fills it from the extras. A current time of 1:05 and a duration
         * of 4:30 give Now Playing 1:05/4:30. A missing extra appears as null through string
         * concatenation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(action)){
                airBeamTopbarLayout.setVisibility(View.VISIBLE);

                String fileTitle = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
                String fileDuration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
                String fileThumbNail = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
                String playCurrentTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);

                airBeamTitleView.setText(fileTitle);
                airBeamInfoView.setText("Now Playing "+ playCurrentTime + "/" + fileDuration);
                // The thumbnail goes through the shared image fetcher, so it uses the thumbs cache
                // set up in onCreate and shows the default image while loading.
                mImageFetcher.loadImage(fileThumbNail, airBeamThumbnailView);
            }
        }
    }

}
