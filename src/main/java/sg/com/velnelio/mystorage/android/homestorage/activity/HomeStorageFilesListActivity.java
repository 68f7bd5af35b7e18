/*
 * Android screen that browses one home-storage folder tree over HTTP, one page at a time, and runs
 * file actions on it. Three parallel lists form a breadcrumb stack whose top entry is the current
 * folder. Opening a folder pushes onto it, back pops, and the navigation broadcast truncates it.
 * Each of these rebuilds the list URL and reloads from offset 0. Each response feeds a list or
 * grid adapter, and the active adapter is dropped before a reload so the next response builds a
 * new one. Other screens drive sort, selection, copy, move, upload and download through broadcasts
 * registered in onCreate and unregistered in onDestroy.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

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
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageFilesGridViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageFilesListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageSaveDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageSaveUploadTask;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageFileDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetBooleanResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPostResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPutResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * The type Home storage files list activity.
 */
public class HomeStorageFilesListActivity extends FragmentActivity implements HomeStoragePullToRefreshView.OnFooterRefreshListener,
		HomeStoragePullToRefreshView.OnHeaderRefreshListener {
	
	private static String TAG = "HomeStorageFilesListActivity";
	/**
	 * Page size for the list endpoint. It is sent as the length parameter and compared with the
	 * number of items returned, which decides whether another page exists and how far startIndex
	 * advances.
	 */
	private final static int ONE_PAGE_COUNT = APIConstants.ONE_DOCUMENT_PAGE_LOAD_COUNT;
	/**
	 * Subdirectory name given to the image cache parameters in onCreate.
	 */
	private final static String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Thumbnail dimensions in pixels, read from dimension resources in onCreate; width and height
	 * are passed to the image fetcher as its target size.
	 */
	private int mImageThumbSizeWidth;
	private int mImageThumbSizeHeight;
	private int mImageThumbSpacing;
	/**
	 * Loads images asynchronously through a memory cache; in this screen it only fills the mini
	 * bar thumbnail.
	 */
	private HomeStorageImageFetcher mImageFetcher;

	private LayoutInflater inflater;
	private ImageView backBtn;
	private ImageView editBtn;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView mEmptyView;
	private ListView filesListView;
	private GridView filesGridView;
	private HomeStoragePullToRefreshView pullToRefreshView;
	private HomeStoragePullToRefreshView pullToRefreshViewGrid;

	private ImageView navigationImageView;
	private HomeStoragePopupUtils homeStoragePopupUtils;
	private ImageView displayImageView;
	private ImageView sortImageView;
	private ImageView transferImageView;
	private ImageTextView cancelImageTextView;
	private ImageTextView pasteImageTextView;
	private ImageTextView deleteImageTextView;
	private ImageTextView copyToCloudImageTextView;

	/**
	 * Adapters for the two layouts. Only the one matching mGridViewStatus is kept in step with the
	 * server. Reload paths set it to null so that the next list response creates a fresh adapter
	 * instead of handing a page to one that still holds old items.
	 */
	private HomeStorageFilesListViewAdapter homeStorageFilesListViewAdapter;
	private HomeStorageFilesGridViewAdapter homeStorageFilesGridViewAdapter;

	/**
	 * Mini bar at the top. One broadcast shows it with the current playback title, time and
	 * thumbnail, another hides it, and tapping it opens the playback controller.
	 */
	private LinearLayout airBeamTopbarLayout;
	private ImageView airBeamThumbnailView;
	private TextView airBeamTitleView;
	private TextView airBeamInfoView;

	/** Receivers for the broadcasts this screen listens to. */
	private GetCreateFolderResultBroadcast getCreateFolderResultBroadcast;
	private GetFileRenameResultBroadcast getFileRenameResultBroadcast;
	private GetUploadFilePathBroadcast getUploadFilePathBroadcast;
	private GetFileDeleteResultBroadcast getFileDeleteResultBroadcast;
	private GetDownloadFilePathBroadcast getDownloadFilePathBroadcast;
	private GetCopyFileBroadcast getCopyFileBroadcast;
	private GetMoveFileBroadcast getMoveFileBroadcast;
	private GetSelectFilesStatusBroadcast getSelectFilesStatusBroadcast;
	private GetNavigationPositionBroadcast getNavigationPositionBroadcast;
	private GetSortByMethodBroadcast getSortByMethodBroadcast;

	private GetNotificationInfoBroadcast getNotificationInfoBroadcast;
	private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
	private GetStopAirPlayBroadcast getStopAirPlayBroadcast;

	// Received from the starting Intent
	private int mEnterMethod = 0;
	/**
	 * Id of the folder now being listed. It starts from the parentId extra and afterwards tracks
	 * the last entry of mParentIdList. It is the parent_id for listing, pre-upload and upload
	 * requests and the target_file_id for paste.
	 */
	private long mParentFileId = 0;
	private String mParentDiskName;
	private String mParentFilePath;

	/**
	 * Breadcrumb stack held as three parallel lists: index 0 is the entry folder and the last
	 * index is the current one. Every push, pop and truncation touches all three together, so
	 * their sizes stay equal and one index names the same folder in each.
	 */
	private List<Long> mParentIdList;
	private List<String> mParentNameList;
	private List<String> mParentPathList;
	/**
	 * Active layout: false shows the list view, true shows the grid view. Only displayView toggles
	 * it.
	 */
	private Boolean mGridViewStatus = false;
	private Boolean sortReverse = false;
	/**
	 * True while items can be ticked for multi-delete or copy-to-cloud. Item clicks then flip a
	 * selection flag instead of opening the file or folder.
	 */
	private Boolean mInSelectState = false;

	/**
	 * URL for the first page of the current folder. Each assignment happens right after startIndex
	 * is reset to 0, so headerRefresh always reloads from offset 0 in the current sort order.
	 */
	private String urlToListFilesUnderParent;
	private String mUrlToGetFilesUnderFolder;
	/**
	 * Paging cursor holding the offset of the next page to request. It is reset to 0 before each
	 * fresh listing and advanced by ONE_PAGE_COUNT after every full page.
	 */
	private int startIndex = 0;
	/**
	 * Whether footerRefresh may ask for another page. It is cleared when a response holds fewer
	 * than ONE_PAGE_COUNT items.
	 */
	private Boolean needNext = true;

	private Boolean uploadLastOne = false;
	private String parentFileName;

	/**
	 * Base endpoints for the pre-upload check and for the final registration step of an upload,
	 * both set in initURL.
	 */
	private String mUrlToFilePreUpload;
	private String mUrlToFileUpload;

	/**
	 * Credentials sent with every API request. Token, agent and user name come through the
	 * encrypting preferences wrapper, and the user name also keys the saved upload and download
	 * records.
	 */
	private String mUserToken;
	private String mUserAgent;
	private String mUserName;
	private String mRgId;
	private String mFileServerUrl;

	private String urlToFilePreUpload;
	private String urlToFileUpload;

	/**
	 * Id of a file waiting to be copied or moved into whichever folder is current when paste is
	 * tapped. -1 means none. The two are kept exclusive: setting one resets the other.
	 */
	private long mCopyFileId = -1;
	private long mMoveFileId = -1;

	/**
	 * Copy and move base endpoints from initURL, plus the last full URL that paste() built from
	 * each.
	 */
	private String mUrlToFileCopy;
	private String urlToFileCopy;
	private String mUrlToFileMove;
	private String urlToFileMove;
	/**
	 * Endpoints for multi-file delete and copy-to-cloud, built when the field is initialised from
	 * the same server base that initURL uses.
	 */
	private String mUrlToFileDelete = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/delete");
	private String mUrlToCopyFilesFromHomeToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/copy/cloud");

	/**
	 * Position picked in the navigation popup and delivered by broadcast; 0 closes the screen.
	 */
	private int mNavigationPosition = 0;
	/**
	 * true sorts by name ascending, false by modified time descending. It is changed only by the
	 * sort broadcast.
	 */
	private Boolean sortByFileName = true;

	/**
	 * Whether the screen was opened from the MyRG path. It decides where rg_id and the file server
	 * come from, which constructors the popup helper and adapters use, and which extras the
	 * preview screen receives.
	 */
	private Boolean isFromMyRG = false;

	/**
	 * Set only when isFromMyRG is false, from the dms_server extra.
	 */
	private String mDmsServer = null; // Dms server
	private Boolean mFirstLoadData = true;

	/** Sometimes there are more than one files need to upload at one time, in order to show the progress. */
	private int uploadCount = 0;
	/**
	 * Counts finished uploads in the current batch. When it reaches uploadCount the batch is
	 * complete and both counters are reset.
	 */
	private int tmpUploadProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these steps matters. inflater must be set before getDataFromIntent, which
		// hands it to the popup helper. initURL must build the endpoints before initView makes the
		// first list URL. findView must run before initView touches any view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs_files_list);

		// Image thumb size setting
		mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
		mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

		// Image Cache setting
		HomeStorageImageCache.ImageCacheParams cacheParams =
				new HomeStorageImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of mem class

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);
		mImageFetcher.setLoadingImage(R.drawable.image_default);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		inflater = LayoutInflater.from(this);
		getDataFromIntent();
		initURL();
		findView();
		initView();
		registerBroadcast();
	}

	/**
	 * Reads the credentials through the encrypting preferences wrapper, then reads the starting
	 * bundle. The bundle is used without a null check, so the screen must be started with extras.
	 * rg_id and the file server come from plain preferences when is_from_my_rg is true; otherwise
	 * they come from the bundle together with dms_server.
	 */
	private void getDataFromIntent() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		AES256SharedPreferences prefs = new AES256SharedPreferences(settings);

		mUserToken = prefs.getString("user_token", null);
		mUserAgent = prefs.getString("user_agent", null);
		mUserName = prefs.getString("user_name", null);
		Log.i(TAG, "User Name: " + mUserName);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// enterMethod defaults to 0, and a missing parentId reads as 0 because Bundle.getLong
		// returns 0 for an absent key.
		mEnterMethod = bundle.getInt("enterMethod", 0);
		mParentFileId = bundle.getLong("parentId");
		mParentDiskName = bundle.getString("parentName");
		isFromMyRG = bundle.getBoolean("is_from_my_rg", false);

		if (isFromMyRG) {
			mRgId = settings.getString("rg_id", null); // get rgId from shared preferences
			mFileServerUrl = settings.getString("file_server", null); // get file server from shared preferences
			homeStoragePopupUtils = new HomeStoragePopupUtils(this, inflater);
		} else {
			mRgId = bundle.getString("rg_id"); // get rgId from bundle
			mFileServerUrl = bundle.getString("file_server"); // get file server from bundle
			mDmsServer = bundle.getString("dms_server"); // get dms server from bundle
			homeStoragePopupUtils = new HomeStoragePopupUtils(this, inflater, mRgId, mDmsServer, mFileServerUrl);
		}

		// enterMethod 1 means the caller passed a folder path in parentPath. Any other value uses
		// the disk name itself as the path, and that path later prefixes the server-side target of
		// each upload.
		if (mEnterMethod == 1) {
			mParentFilePath = bundle.getString("parentPath");
		} else {
			mParentFilePath = mParentDiskName;
		}
	}

	/**
	 * Builds the fixed endpoints for listing, pre-upload, upload, copy and move. Query parameters
	 * are added per request with HomeStorageUtils.appendUrl.
	 */
	private void initURL() {
		mUrlToGetFilesUnderFolder = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/list");
		mUrlToFilePreUpload = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/preupload");
		mUrlToFileUpload = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/upload");
		mUrlToFileCopy = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/copy");
		mUrlToFileMove = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/move");
	}

	/**
     * Find View.
     */
    private void findView() {

		backBtn = (ImageView) findViewById(R.id.back_btn);
		// The dropdown image acts as the edit button: it opens the folder menu popup, or leaves
		// selection mode when that mode is on.
		editBtn = (ImageView) findViewById(R.id.dropdown);
		titleView = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		mEmptyView = (TextView) findViewById(R.id.hs_empty_view);

		filesListView = (ListView) findViewById(R.id.file_list);
		filesGridView = (GridView) findViewById(R.id.file_grid);
		pullToRefreshView = (HomeStoragePullToRefreshView) findViewById(R.id.files_list_home_storage_pull_refresh_view);
		pullToRefreshViewGrid = (HomeStoragePullToRefreshView) findViewById(R.id.files_grid_home_storage_pull_refresh_view);

		navigationImageView = (ImageView) findViewById(R.id.home_storage_tab_navigation_imageview);
		displayImageView = (ImageView) findViewById(R.id.home_storage_tab_display_imageview);
		sortImageView = (ImageView) findViewById(R.id.home_storage_tab_sort_imageview);
		transferImageView = (ImageView) findViewById(R.id.home_storage_tab_transfer_imageview);
		cancelImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_cancel_imageview);
		pasteImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_paste_imageview);
		deleteImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_discard_imageview);
		copyToCloudImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);

		airBeamTopbarLayout = (LinearLayout) findViewById(R.id.hs_air_beam_controller_mini_layout);
		airBeamThumbnailView = (ImageView) findViewById(R.id.hs_controller_mini_thumbnail);
		airBeamTitleView = (TextView) findViewById(R.id.hs_controller_mini_item_title);
		airBeamInfoView = (TextView) findViewById(R.id.hs_controller_mini_item_info);
    }

	/**
	 * Seeds the breadcrumb stack with the entry folder, wires the listeners and starts the first
	 * page load. The tab buttons stay disabled until a list response succeeds, so a tap cannot act
	 * on a listing that has not loaded yet.
	 */
	private void initView() {
		mParentIdList = new ArrayList<Long>();
		mParentNameList = new ArrayList<String>();
		mParentPathList = new ArrayList<String>();

		backBtn.setOnClickListener(clickListener);
		// A partition entry (enterMethod 0) gets a prefixed title: a disk named "A" is shown as
		// "Partition A". Other entries use the name as given.
		if (mEnterMethod == 0) {
			StringBuilder diskName = new StringBuilder();
			diskName.append("Partition ");
			diskName.append(mParentDiskName);
			mParentNameList.add(diskName.toString());
			Log.i(TAG, "Parent Name List: " + "0" + " " + diskName.toString());
		} else {
			mParentNameList.add(mParentDiskName);
			Log.i(TAG, "Parent Name List: " + "0" + " " + mParentDiskName);
		}
		// The title is the top of the name stack, which at this point is its only entry.
		parentFileName = mParentNameList.get(mParentNameList.size() - 1);
		titleView.setText(parentFileName);
		sortImageView.setImageResource(R.drawable.sortby_asc);
		displayImageView.setImageResource(R.drawable.grid);
		displayImageView.setVisibility(View.VISIBLE);
		navigationImageView.setVisibility(View.GONE);

		// Both pull-to-refresh containers report to this activity, and the callbacks tell them
		// apart by view id.
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshViewGrid.setOnHeaderRefreshListener(this);
		pullToRefreshViewGrid.setOnFooterRefreshListener(this);

		// To forbid the tab click
		editBtn.setEnabled(false);
		navigationImageView.setEnabled(false);
		displayImageView.setEnabled(false);
		sortImageView.setEnabled(false);

		// Tab actions
		editBtn.setOnClickListener(clickListener);
		navigationImageView.setOnClickListener(clickListener);
		displayImageView.setOnClickListener(clickListener);
		sortImageView.setOnClickListener(clickListener);
		transferImageView.setOnClickListener(clickListener);
		cancelImageTextView.setOnClickListener(clickListener);
		pasteImageTextView.setOnClickListener(clickListener);
		deleteImageTextView.setOnClickListener(clickListener);
		copyToCloudImageTextView.setOnClickListener(clickListener);

		airBeamTopbarLayout.setOnClickListener(clickListener);

		// First page request. The offset is startIndex, still 0 here, and the order is name
		// ascending, matching the initial value of sortByFileName and the ascending sort icon set
		// above.
		urlToListFilesUnderParent = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id", String.valueOf(mParentFileId),
				"sort_field", "name", "sort_type", "asc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
		Log.i(TAG, "URL TO List Files Under Parent: " + urlToListFilesUnderParent);

		// The id and path pushed here pair with the name pushed above, so all three stacks start
		// at size 1. back() finishes the screen when this is the only entry left.
		mParentIdList.add(mParentFileId);
		if (mEnterMethod == 0) {
			mParentPathList.add(mParentDiskName);
		} else {
			mParentPathList.add(mParentFilePath);
		}

		// The listing loads asynchronously; its callback fills an adapter and re-enables the tabs.
		getFilesFileInfoTask(this, urlToListFilesUnderParent);
	}

	/**
	 * Registers all thirteen receivers, and unregisterBroadcast removes the same set in onDestroy,
	 * so a receiver added here needs a matching line there. Five of them (upload path, download
	 * path, copy, move and mini bar data) are registered as not exported on API 33 and later. On
	 * older versions those five require a sender permission named after the package. The other
	 * eight use the plain two-argument form.
	 */
	private void registerBroadcast() {
		IntentFilter downloadPathFilter1 = new IntentFilter("cn.com.broadcast.create.folder.result");
		getCreateFolderResultBroadcast = new GetCreateFolderResultBroadcast();
		registerReceiver(getCreateFolderResultBroadcast, downloadPathFilter1);

		IntentFilter downloadPathFilter2 = new IntentFilter("cn.com.broadcast.file.rename.result");
		getFileRenameResultBroadcast = new GetFileRenameResultBroadcast();
		registerReceiver(getFileRenameResultBroadcast, downloadPathFilter2);

		IntentFilter downloadPathFilter3 = new IntentFilter("cn.com.broadcast.upload.file.path");
		getUploadFilePathBroadcast = new GetUploadFilePathBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(getUploadFilePathBroadcast, downloadPathFilter3, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(getUploadFilePathBroadcast, downloadPathFilter3, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter downloadPathFilter4 = new IntentFilter("cn.com.broadcast.file.delete.result");
		getFileDeleteResultBroadcast = new GetFileDeleteResultBroadcast();
		registerReceiver(getFileDeleteResultBroadcast, downloadPathFilter4);

		IntentFilter downloadPathFilter5 = new IntentFilter("cn.com.broadcast.download.file.path");
		getDownloadFilePathBroadcast = new GetDownloadFilePathBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(getDownloadFilePathBroadcast, downloadPathFilter5, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(getDownloadFilePathBroadcast, downloadPathFilter5, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter downloadPathFilter6 = new IntentFilter("cn.com.broadcast.file.copy");
		getCopyFileBroadcast = new GetCopyFileBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(getCopyFileBroadcast, downloadPathFilter6, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(getCopyFileBroadcast, downloadPathFilter6, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter downloadPathFilter7 = new IntentFilter("cn.com.broadcast.file.move");
		getMoveFileBroadcast = new GetMoveFileBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(getMoveFileBroadcast, downloadPathFilter7, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(getMoveFileBroadcast, downloadPathFilter7, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter downloadPathFilter8 = new IntentFilter("cn.com.broadcast.files.select");
		getSelectFilesStatusBroadcast = new GetSelectFilesStatusBroadcast();
		registerReceiver(getSelectFilesStatusBroadcast, downloadPathFilter8);

		IntentFilter downloadPathFilter9 = new IntentFilter("cn.com.broadcast.navigation.position");
		getNavigationPositionBroadcast = new GetNavigationPositionBroadcast();
		registerReceiver(getNavigationPositionBroadcast, downloadPathFilter9);

		IntentFilter downloadPathFilter10 = new IntentFilter("cn.com.broadcast.sort.by");
		getSortByMethodBroadcast = new GetSortByMethodBroadcast();
		registerReceiver(getSortByMethodBroadcast, downloadPathFilter10);

		IntentFilter notificationBroadcast = new IntentFilter("cn.com.broadcast.send.notification.info");
		getNotificationInfoBroadcast = new GetNotificationInfoBroadcast();
		registerReceiver(getNotificationInfoBroadcast, notificationBroadcast);

		IntentFilter miniBarBroadcast = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
		getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(getMiniBarDataBroadcast, miniBarBroadcast, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(getMiniBarDataBroadcast, miniBarBroadcast, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter stopAirPlayBroadcast = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
		getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
		registerReceiver(getStopAirPlayBroadcast, stopAirPlayBroadcast);
	}

	/**
	 * The type Get create folder result broadcast.
	 */
	public class GetCreateFolderResultBroadcast extends BroadcastReceiver {

		/**
		 * On a successful create-folder result the current folder is reloaded from its first page;
		 * a failure is only logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.create.folder.result".equals(action)) {
				Boolean createFolderResult = intent.getBooleanExtra("create_folder_result", false); // create folder result
				if (createFolderResult) {
					headerRefresh(); // refresh data
				} else {
					Log.e(TAG, getResources().getString(R.string.fail_to_create_folder));
				}
			}
		}
	}

	/**
	 * Same pattern as the create-folder receiver, for rename results: success reloads through
	 * headerRefresh, failure only logs.
	 */
	public class GetFileRenameResultBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.file.rename.result".equals(action)) {
				Boolean fileRenameResult = intent.getBooleanExtra("file_rename_result", false); // file rename result
				if (fileRenameResult) {
					headerRefresh(); // refresh data
				} else {
					Log.e(TAG, getResources().getString(R.string.fail_to_rename_file));
				}
			}
		}
	}

	/**
	 * Receives three parallel arrays (local paths, names and sizes) of files to upload into the
	 * current folder. The arrays are read by the same index, so they must have equal length. A
	 * missing or empty path array is logged and nothing is sent.
	 */
	public class GetUploadFilePathBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.upload.file.path".equals(action)) {
				String[] filePaths = intent.getStringArrayExtra("upload_file_path"); // upload file path
				String[] fileNames = intent.getStringArrayExtra("upload_file_name"); // upload file name
				long[] fileSize = intent.getLongArrayExtra("upload_file_size"); // upload file size

				if ((filePaths != null) && (filePaths.length > 0)) {
					// This URL covers only the first file. doPreUpload builds its own pre-upload
					// URL for each file from mUrlToFilePreUpload.
					urlToFilePreUpload = HomeStorageUtils.appendUrl(mUrlToFilePreUpload, "parent_id", String.valueOf(mParentFileId),
							"file_name", URLEncoderUtil.encodeUFT8(fileNames[0]), "file_size",
							String.valueOf(fileSize[0]));
					Log.i(TAG, "urlToFilePreUpload(ESC): " + urlToFilePreUpload);
					uploadLastOne = false;

					// Passes the field values explicitly; the doPreUpload parameters with the same
					// names shadow those fields inside it.
					doPreUpload(HomeStorageFilesListActivity.this, urlToFilePreUpload, mUserToken, mUserAgent, mRgId, fileNames,
							fileSize, filePaths);
				} else {
					Log.e(TAG, getResources().getString(R.string.fail_to_select_local_file));
				}
			}
		}
	}

	/**
	 * Enters paste mode for a copy. It records the file id, clears any pending move and swaps the
	 * tab bar for cancel and paste buttons. Nothing is copied until paste() runs, and then the
	 * target is whichever folder is current at that moment.
	 */
	public class GetCopyFileBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.file.copy".equals(action)) {
				mCopyFileId = intent.getLongExtra("copy_file_id", -1);
				Log.i(TAG, "mCopyFileId: " + mCopyFileId);
				mMoveFileId = -1;

				editBtn.setVisibility(View.INVISIBLE);
				displayImageView.setVisibility(View.GONE);
				navigationImageView.setVisibility(View.GONE);
				sortImageView.setVisibility(View.GONE);
				transferImageView.setVisibility(View.GONE);
				cancelImageTextView.setVisibility(View.VISIBLE);
				pasteImageTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same as the copy receiver but for a move. Keeping the two ids exclusive lets paste() tell
	 * which request to send.
	 */
	public class GetMoveFileBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.file.move".equals(action)) {
				mMoveFileId = intent.getLongExtra("move_file_id", -1);
				Log.i(TAG, "mMoveFileId: " + mMoveFileId);
				mCopyFileId = -1;

				editBtn.setVisibility(View.INVISIBLE);
				displayImageView.setVisibility(View.GONE);
				navigationImageView.setVisibility(View.GONE);
				sortImageView.setVisibility(View.GONE);
				transferImageView.setVisibility(View.GONE);
				cancelImageTextView.setVisibility(View.VISIBLE);
				pasteImageTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the download URL by appending the UTF-8 encoded server-side path to the file server
	 * base. It wraps the metadata in a download record that starts with status 0 and then starts
	 * the transfer to the local path.
	 */
	public class GetDownloadFilePathBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.download.file.path".equals(action)) {
				String downloadFilePathToLocal = intent.getStringExtra("download_file_path_to_local"); // download file path
				Log.i(TAG, "downloadFilePathToLocal: " + downloadFilePathToLocal);

				String downloadFilePathInDMS = intent.getStringExtra("download_file_path_in_dms"); // download file path
				Log.i(TAG, "downloadFilePathInDMS: " + downloadFilePathInDMS);

				String urlToDownloadFile = HomeStorageUtils.getBaseUrl(mFileServerUrl, URLEncoderUtil.encodeUFT8(downloadFilePathInDMS));
				Log.i(TAG, "downloadFilePathInDMS(ESC): " + urlToDownloadFile);

				String fileName = intent.getStringExtra("download_file_name"); // file name
				String filePathInDMS = intent.getStringExtra("download_file_path_in_dms"); // file path in dms
				long fileSize = intent.getLongExtra("download_file_size", 0); // file size
				String fileExtension = intent.getStringExtra("download_file_extension"); // file extension
				String modifiedTime = intent.getStringExtra("download_file_modified_time"); // file modified time

				HomeStorageDocumentsDownloadFileInfo downloadFileInfo = new HomeStorageDocumentsDownloadFileInfo(fileName, filePathInDMS, fileSize,
						fileExtension, modifiedTime, 0); // is download status, 0: failed, 1: succeed

				// A null local path is logged instead of starting a transfer.
				if ((downloadFilePathToLocal != null) && (urlToDownloadFile != null)) {
					doDownload(HomeStorageFilesListActivity.this, downloadFilePathToLocal, urlToDownloadFile, downloadFileInfo);
				} else {
					Log.e(TAG, getResources().getString(R.string.fail_to_select_local_file));
				}
			}
		}
	}

	/**
	 * Same pattern as the create-folder receiver, for delete results: success reloads, failure
	 * only logs.
	 */
	public class GetFileDeleteResultBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.file.delete.result".equals(action)) {
				Boolean fileDeleteResult = intent.getBooleanExtra("file_delete_result", false); // file delete result
				if (fileDeleteResult) {
					headerRefresh(); // refresh data
				} else {
					Log.e(TAG, getResources().getString(R.string.fail_to_delete_file));
				}
			}
		}
	}

	/**
	 * Switches the toolbar to selection mode. The edit button changes icon and will now leave the
	 * mode, the sort, view and transfer tabs hide, and the delete and copy-to-cloud buttons
	 * appear. Only the adapter for the active layout is told to show selection state.
	 */
	public class GetSelectFilesStatusBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.files.select".equals(action)) {
				mInSelectState = intent.getBooleanExtra("files_select_status", false); // file select status
				Log.i(TAG, "mInSelectState: " + String.valueOf(mInSelectState));
				editBtn.setImageResource(R.drawable.delete);
				displayImageView.setVisibility(View.GONE);
				navigationImageView.setVisibility(View.GONE);
				sortImageView.setVisibility(View.GONE);
				transferImageView.setVisibility(View.GONE);
				deleteImageTextView.setVisibility(View.VISIBLE);
				copyToCloudImageTextView.setVisibility(View.VISIBLE);

				if (mGridViewStatus) {
					if (homeStorageFilesGridViewAdapter != null) {
						homeStorageFilesGridViewAdapter.setmInSelectState(true);
					}
				} else {
					if (homeStorageFilesListViewAdapter != null) {
						homeStorageFilesListViewAdapter.setmInSelectState(true);
					}
				}
			}
		}
	}

	/**
	 * Jumps to a breadcrumb picked in the navigation popup. Position 0 finishes the screen.
	 * Otherwise the three stacks are cut back to the chosen folder, and its id, name and path
	 * become current. Paging and the active adapter are then reset, the tabs are disabled, and the
	 * first page is requested.
	 */
	public class GetNavigationPositionBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.navigation.position".equals(action)) {
				mNavigationPosition = intent.getIntExtra("navigation_position", 0); // navigation position
				Log.i(TAG, "mInSelectState: " + String.valueOf(mInSelectState));

				// With at most seven entries, position p keeps the first p of them. Example: with
				// five entries, position 2 removes indices 4, 3 and 2, which leaves the second
				// entry as current.
				if (mParentNameList.size() <= 7) {
					// Directly find the dir and go into it
					Log.i(TAG, "mNavigationPosition: " + mNavigationPosition);
					Log.i(TAG, "mParentNameList size: " + mParentNameList.size());

					if (mNavigationPosition == 0) {
						finish(); // Go back to the root dir
						overridePendingTransition(0, R.anim.hs_out_from_left);
					} else {

						for (int i = mParentNameList.size() - 1; i > mNavigationPosition - 1; i--) {
							mParentNameList.remove(i);
							mParentIdList.remove(i);
							mParentPathList.remove(i);
						}
					}
					Log.i(TAG, "mParentNameList size: " + mParentNameList.size());
				} else {
					// The size of ParentNameList is larger than 7
					int mIndex;
					if (mNavigationPosition == 0) {
						finish(); // Go back to the root dir
						overridePendingTransition(0, R.anim.hs_out_from_left);
					} else {
						// Deeper stacks map the position through positionTransformIndex, and the
						// loop keeps indices 0 to mIndex. Example: with ten entries, position 5
						// gives index 7, so entries 9 and 8 are removed.
						mIndex = positionTransformIndex(mParentNameList.size(), mNavigationPosition);
						Log.i(TAG, "mNavigationPosition: " + mNavigationPosition);
						Log.i(TAG, "mIndex: " + mIndex);
						Log.i(TAG, "mParentNameList size: " + mParentNameList.size());

						for (int i = mParentNameList.size() - 1; i > mIndex; i--) {
							mParentNameList.remove(i);
							mParentIdList.remove(i);
							mParentPathList.remove(i);
						}
					}
					Log.i(TAG, "mParentNameList size: " + mParentNameList.size());
				}
				// Paging is reset before getParentUrl, which reads startIndex, so the new URL asks
				// for offset 0.
				startIndex = 0;
				needNext = true;
				urlToListFilesUnderParent = getParentUrl(mParentIdList.get(mParentIdList.size() - 1));
				mParentFileId = mParentIdList.get(mParentIdList.size() - 1);
				parentFileName = mParentNameList.get(mParentNameList.size() - 1);
				mParentFilePath = mParentPathList.get(mParentPathList.size() - 1);

				Log.i(TAG, "Go to Parent url: " + urlToListFilesUnderParent);
				Log.i(TAG, "Go to Parent name: " + parentFileName);
				Log.i(TAG, "Go to Parent path: " + mParentFilePath);

				titleView.setText(parentFileName);
				sortImageView.setEnabled(false);
				displayImageView.setEnabled(false);
				navigationImageView.setEnabled(false);
				editBtn.setEnabled(false);

				// Dropping the adapter makes the next list response build a new one instead of
				// handing its page to an adapter that still holds the old folder.
				if (mGridViewStatus) {
					if (homeStorageFilesGridViewAdapter != null) {
						homeStorageFilesGridViewAdapter.setContentClear();
						homeStorageFilesGridViewAdapter = null;
					}
				} else {
					if (homeStorageFilesListViewAdapter != null) {
						homeStorageFilesListViewAdapter.setContentClear();
						homeStorageFilesListViewAdapter = null;
					}
				}
				progressBar.setVisibility(View.VISIBLE);
				getFilesFileInfoTask(HomeStorageFilesListActivity.this, urlToListFilesUnderParent);
			}
		}
	}

	/**
	 * Applies a sort choice only when status_from is 1 and the choice differs from the current
	 * one. It rebuilds the first-page URL for the new order, either name ascending or modified
	 * time descending. It then reloads through headerRefresh, which also clears the adapter for
	 * the active layout.
	 */
	public class GetSortByMethodBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.sort.by".equals(action)) {
				Boolean sortByFileName = intent.getBooleanExtra("sort_by_file_name", false); // sort by file name
				int statusFrom = intent.getIntExtra("status_from", 0); // status from

				if (statusFrom == 1) {
					if (sortByFileName != HomeStorageFilesListActivity.this.sortByFileName) {
						HomeStorageFilesListActivity.this.sortByFileName = sortByFileName;

						sortImageView.setEnabled(false);
						displayImageView.setEnabled(false);
						editBtn.setEnabled(false);

						needNext = true;
						startIndex = 0;
						if (HomeStorageFilesListActivity.this.sortByFileName) {
							sortReverse = false;
						} else {
							sortReverse = true;
						}

						if (HomeStorageFilesListActivity.this.sortByFileName) {
							urlToListFilesUnderParent = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
									String.valueOf(mParentFileId), "sort_field", "name", "sort_type", "asc", "offset",
									String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
							Log.i(TAG, "URL TO List Files Under Parent: " + urlToListFilesUnderParent);
						} else {
							urlToListFilesUnderParent = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
									String.valueOf(mParentFileId), "sort_field", "modified_time", "sort_type", "desc",
									"offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
							Log.i(TAG, "URL TO List Files Under Parent: " + urlToListFilesUnderParent);
						}

						if (homeStorageFilesListViewAdapter != null) {
							homeStorageFilesListViewAdapter.setContentClear();
							homeStorageFilesListViewAdapter = null;
						}

						progressBar.setVisibility(View.VISIBLE);
						headerRefresh();
					}
				}
			}
		}
    }

	/**
	 * Shows the received text in a dialog through HomeStorageUtils, using the receiver's context.
	 */
	private class GetNotificationInfoBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.broadcast.send.notification.info".equals(action)) {

				String notificationContent = intent.getStringExtra("notification_content"); // notification content

				HomeStorageUtils.dialogDisplayNotification(context, notificationContent);
			}
		}
	}

	/**
	 * Makes the mini bar visible and fills it from the playback extras. Example: current time
	 * "1:05" and duration "3:20" produce "Now Playing 1:05/3:20". The thumbnail is loaded through
	 * the image fetcher.
	 */
	public class GetMiniBarDataBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(action)) {
				// Set topbar visible
				airBeamTopbarLayout.setVisibility(View.VISIBLE);

				String title = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
				String duration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
				String thumbnail = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
				String currentTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);

				airBeamTitleView.setText(title);
				airBeamInfoView.setText("Now Playing" + " " + currentTime + "/" + duration);
				mImageFetcher.loadImage(thumbnail, airBeamThumbnailView);
			}
		}
	}

	/**
	 * Hides the mini bar when playback stops.
	 */
	public class GetStopAirPlayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY.equals(action)) {
				// Hide the topbar
				airBeamTopbarLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * One click handler, shared by the back button, every tab and the mini bar, dispatches on view
     * id. The sort tab opens a popup with the current sort flag. The sort receiver only reacts to
     * broadcasts whose status_from is 1.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_btn:
					back();
					break;
				case R.id.dropdown:
					select();
					break;
				case R.id.home_storage_tab_cancel_imageview:
					cancelPaste();
					break;
				case R.id.home_storage_tab_paste_imageview:
					paste();
					break;
				case R.id.home_storage_tab_discard_imageview:
					multiDelete();
					break;
				case R.id.home_storage_tab_copy_to_cloud_imageview:
					multiCopyToCloud();
					break;
				case R.id.home_storage_tab_navigation_imageview:
					navigation();
					break;
				case R.id.home_storage_tab_display_imageview:
					displayView();
					break;
				case R.id.home_storage_tab_sort_imageview:
					homeStoragePopupUtils.showPopup(v, sortByFileName, 1);
					break;
				// Opens the transfer screen on top of this one without finishing it, so the
				// current folder and its stacks stay as they are.
				case R.id.home_storage_tab_transfer_imageview:
					Intent intent = new Intent(HomeStorageFilesListActivity.this, HomeStorageTransferActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
					break;
				case R.id.hs_air_beam_controller_mini_layout:
					enterAirBeamController();
					break;
			}
		}
	};

	/**
	 * On-screen back. With more than one entry it pops all three stacks together and makes the new
	 * top current. It then resets paging and the active adapter, disables the tabs and reloads
	 * from offset 0. With only the entry folder left it finishes the screen instead.
	 */
	private void back() {
		startIndex = 0;
		// Reset before getParentUrl below, which uses startIndex as the offset.
		needNext = true;

		if (mParentIdList.size() > 1) {
			mParentIdList.remove(mParentIdList.size() - 1);
			mParentNameList.remove(mParentNameList.size() - 1);
			mParentPathList.remove(mParentPathList.size() - 1);
			urlToListFilesUnderParent = getParentUrl(mParentIdList.get(mParentIdList.size() - 1));
			mParentFileId = mParentIdList.get(mParentIdList.size() - 1);
			parentFileName = mParentNameList.get(mParentNameList.size() - 1);
			mParentFilePath = mParentPathList.get(mParentPathList.size() - 1);

			Log.i(TAG, "Back url: " + urlToListFilesUnderParent);
			Log.i(TAG, "Back name: " + parentFileName);
			Log.i(TAG, "Back path: " + mParentFilePath);
			titleView.setText(parentFileName);

			sortImageView.setEnabled(false);
			displayImageView.setEnabled(false);
			navigationImageView.setEnabled(false);
			editBtn.setEnabled(false);

			if (mGridViewStatus) {
				if (homeStorageFilesGridViewAdapter != null) {
					homeStorageFilesGridViewAdapter.setContentClear();
					homeStorageFilesGridViewAdapter = null;
				}
			} else {
				if (homeStorageFilesListViewAdapter != null) {
					homeStorageFilesListViewAdapter.setContentClear();
					homeStorageFilesListViewAdapter = null;
				}
			}
			progressBar.setVisibility(View.VISIBLE);
			getFilesFileInfoTask(HomeStorageFilesListActivity.this, urlToListFilesUnderParent);
		} else {
			finish(); // Back to the previous screen
			overridePendingTransition(0, R.anim.hs_out_from_left);
		}
	}

	/**
	 * Leaves selection mode when it is on and restores the normal tab bar. When selection mode is
	 * off, it opens the folder menu popup for the current folder instead. The delete dialog's
	 * cancel button and the multi-file task callbacks call it to leave selection mode.
	 */
	private void select() {
		if (mInSelectState) {
			mInSelectState = false;
			editBtn.setImageResource(R.drawable.menu_more);
			navigationImageView.setVisibility(View.GONE);
			displayImageView.setVisibility(View.VISIBLE);
			sortImageView.setVisibility(View.VISIBLE);
			transferImageView.setVisibility(View.VISIBLE);
			deleteImageTextView.setVisibility(View.GONE);
			copyToCloudImageTextView.setVisibility(View.GONE);
			if (mGridViewStatus) {
				if (homeStorageFilesGridViewAdapter != null) {
					homeStorageFilesGridViewAdapter.setmInSelectState(false);
				}
			} else {
				if (homeStorageFilesListViewAdapter != null) {
					homeStorageFilesListViewAdapter.setmInSelectState(false);
				}
			}
		} else {
			homeStoragePopupUtils.showPopup(editBtn, mParentFileId, progressBar);
		}
	}

	/**
	 * Opens the breadcrumb popup over the current name stack.
	 */
	private void navigation() {
		homeStoragePopupUtils.showPopup(navigationImageView, mParentNameList);
	}

	/**
	 * Broadcasts the back-to-root action with back_to_grid set to false, then finishes this screen
	 * with the slide-out animation.
	 */
	private void backToRootGridView() {
		Intent intent = new Intent("cn.com.broadcast.back.to.root.grid");
		intent.putExtra("back_to_grid", false);
		sendBroadcast(intent);
		finish();
		overridePendingTransition(0, R.anim.hs_out_from_left);
	}

	/**
	 * Switches between list and grid. The view being shown gets a fresh adapter built from the
	 * items the other adapter holds, with the current selection-mode flag, so loaded pages carry
	 * over without a request. If no adapter existed yet, the view stays empty until the next load.
	 * The icon shows the layout that the next tap would switch to.
	 */
	private void displayView() {
		if (mGridViewStatus) {
			displayImageView.setImageResource(R.drawable.grid);
			mGridViewStatus = false;
			pullToRefreshView.setVisibility(View.VISIBLE);
			pullToRefreshViewGrid.setVisibility(View.GONE);
			homeStorageFilesListViewAdapter = null;
			if (homeStorageFilesGridViewAdapter != null) {
				homeStorageFilesListViewAdapter =
						new HomeStorageFilesListViewAdapter(this, homeStorageFilesGridViewAdapter.getHomeStorageFilesFileInfos(), progressBar,
								mInSelectState);
				filesListView.setAdapter(homeStorageFilesListViewAdapter);
			}
		} else {
			displayImageView.setImageResource(R.drawable.list);
			mGridViewStatus = true;
			pullToRefreshView.setVisibility(View.GONE);
			pullToRefreshViewGrid.setVisibility(View.VISIBLE);
			homeStorageFilesGridViewAdapter = null;
			if ((homeStorageFilesListViewAdapter != null) && (homeStorageFilesGridViewAdapter == null)) {
				homeStorageFilesGridViewAdapter =
						new HomeStorageFilesGridViewAdapter(this, homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos(), progressBar,
								mInSelectState);
				filesGridView.setAdapter(homeStorageFilesGridViewAdapter);
			}
		}
	}

	/**
	 * Leaves paste mode: clears both pending ids and restores the normal tab bar. paste() also
	 * calls it after every outcome, success or failure.
	 */
	private void cancelPaste() {
		mCopyFileId = -1;
		mMoveFileId = -1;
		editBtn.setVisibility(View.VISIBLE);
		navigationImageView.setVisibility(View.GONE);
		displayImageView.setVisibility(View.VISIBLE);
		sortImageView.setVisibility(View.VISIBLE);
		transferImageView.setVisibility(View.VISIBLE);
		cancelImageTextView.setVisibility(View.GONE);
		pasteImageTextView.setVisibility(View.GONE);
	}

	/**
	 * Sends a copy or move request for the pending file into the current folder. Exactly one of
	 * the two ids must be set; if neither is, only a toast is shown. HTTP 200 reloads the folder.
	 * Other codes show the server's error message when the body has one, or a fixed failure text.
	 */
	private void paste() {
		if ((mCopyFileId != -1) && (mMoveFileId == -1)) {
			progressBar.setVisibility(View.VISIBLE);
			urlToFileCopy =
					HomeStorageUtils.appendUrl(mUrlToFileCopy, "target_file_id", String.valueOf(mParentFileId), "file_id",
							String.valueOf(mCopyFileId));
			Log.i(TAG, "urlToFileCopy: " + urlToFileCopy);

			new HomeStorageHttpHeaderPostResponseTask(this, urlToFileCopy, mUserToken, mUserAgent, mRgId) {

				@Override
				protected void onPostExecute(ResponseFileInfo responseFileInfo) {
					// The edit button was hidden when paste mode began; it comes back here
					// whatever the result.
					editBtn.setVisibility(View.VISIBLE);
					if (responseFileInfo != null) {
						int code = responseFileInfo.getCode();
						String jsonString = responseFileInfo.getJsonString(); // json string
						Log.i(TAG, "==== Copy File Response ====");
						Log.i(TAG, "Code: " + code);
						if (code == 200) {
							Log.i(TAG, "Copy File successfully!");
							progressBar.setVisibility(View.GONE);
							Toast.makeText(HomeStorageFilesListActivity.this,
									getResources().getString(R.string.hs_copy_files_successfully), Toast.LENGTH_SHORT).show();
							cancelPaste();
							headerRefresh();
						} else {
							progressBar.setVisibility(View.GONE);
							cancelPaste();
							if (jsonString != null) {
								HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
								int errorCode = jsonReaders.getErrorCode();
								String errorMessage = jsonReaders.getErrorMessage();
								Toast.makeText(HomeStorageFilesListActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
								Log.e(TAG, "==== Exception ====");
								Log.e(TAG, "Error Code: " + errorCode);
								Log.e(TAG, "Message: " + errorMessage);
							} else {
								Toast.makeText(HomeStorageFilesListActivity.this,
										getResources().getString(R.string.hs_copy_files_failed), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						cancelPaste();
						Toast.makeText(HomeStorageFilesListActivity.this, getResources().getString(R.string.hs_http_response_null),
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		} else if ((mMoveFileId != -1) && (mCopyFileId == -1)) {
			progressBar.setVisibility(View.VISIBLE);
			urlToFileMove =
					HomeStorageUtils.appendUrl(mUrlToFileMove, "target_file_id", String.valueOf(mParentFileId), "file_id",
							String.valueOf(mMoveFileId));
			Log.i(TAG, "urlToFileMove: " + urlToFileMove);

			new HomeStorageHttpHeaderPostResponseTask(this, urlToFileMove, mUserToken, mUserAgent, mRgId) {

				@Override
				protected void onPostExecute(ResponseFileInfo responseFileInfo) {
					editBtn.setVisibility(View.VISIBLE);
					if (responseFileInfo != null) {
						int code = responseFileInfo.getCode();
						String jsonString = responseFileInfo.getJsonString(); // json string
						Log.i(TAG, "==== Move File Response ====");
						Log.i(TAG, "Code: " + code);
						if (code == 200) {
							Log.i(TAG, "Move File successfully");
							progressBar.setVisibility(View.GONE);
							Toast.makeText(HomeStorageFilesListActivity.this,
									getResources().getString(R.string.hs_move_files_successfully), Toast.LENGTH_SHORT).show();
							cancelPaste();
							headerRefresh();
						} else {
							progressBar.setVisibility(View.GONE);
							cancelPaste();
							if (jsonString != null) {
								HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
								int errorCode = jsonReaders.getErrorCode();
								String errorMessage = jsonReaders.getErrorMessage();
								Toast.makeText(HomeStorageFilesListActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
								Log.e(TAG, "==== Exception ====");
								Log.e(TAG, "Error Code: " + errorCode);
								Log.e(TAG, "Message: " + errorMessage);
							} else {
								Toast.makeText(HomeStorageFilesListActivity.this,
										getResources().getString(R.string.hs_move_files_failed), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						cancelPaste();
						Toast.makeText(HomeStorageFilesListActivity.this, getResources().getString(R.string.hs_http_response_null),
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		} else {
			Toast.makeText(this, getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects the ids of the ticked items from the active adapter. It relies on the adapter's
	 * item list and selection flags being parallel lists of equal length. A missing adapter or a
	 * length mismatch is only logged. With at least one id it asks for confirmation before
	 * deleting.
	 */
	private void multiDelete() {
		List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList = null;
		List<Boolean> mFileSelected = null;

		if (mGridViewStatus) {
			if (homeStorageFilesGridViewAdapter != null) {
				homeStorageFilesFileInfoList = homeStorageFilesGridViewAdapter.getHomeStorageFilesFileInfos();
				mFileSelected = homeStorageFilesGridViewAdapter.getmFileSelected();
			} else {
				Log.e(TAG, "Adapter is null");
			}
		} else {
			if (homeStorageFilesListViewAdapter != null) {
				homeStorageFilesFileInfoList = homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos();
				mFileSelected = homeStorageFilesListViewAdapter.getmFileSelected();
			} else {
				Log.e(TAG, "Adapter is null");
			}
		}

		if ((homeStorageFilesFileInfoList != null) && (mFileSelected != null)
				&& (homeStorageFilesFileInfoList.size() == mFileSelected.size())) {

			List<Long> idList = new ArrayList<Long>();
			for (int i = 0; i < mFileSelected.size(); i++) {
				// Example: flags [true, false, true] over items with ids 7, 8 and 9 give idList
				// [7, 9].
				if (mFileSelected.get(i)) {
					idList.add(homeStorageFilesFileInfoList.get(i).getId());
				}
			}

			if (idList.size() == 0) {
				Toast.makeText(this, getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
			} else {
				multiDeleteDialog(this, idList);
			}
		} else {
			Log.e(TAG, "Data is error: length");
		}
	}

	/**
	 * Confirmation dialog: OK sends the delete request, and Cancel calls select(), which leaves
	 * selection mode when it is on.
	 */
	private void multiDeleteDialog(final Activity context, final List<Long> list) {
		PureDialog.Builder dialog = new PureDialog.Builder(context);

		dialog.setTitle(R.string.dialog_delete_title);

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.show_message_dialog, null, false);
		TextView message = (TextView) layout.findViewById(R.id.message);
		message.setText(R.string.dialog_delete_message);
		dialog.setView(layout);
		dialog.setOnCancelListener(null);

		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doMultiDeleteTask(context, list);
			}
		});

		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				select();
			}
		});
		dialog.create().show();
	}

    /**
     * Posts all ids in one request. The callback first calls select() to restore the toolbar. HTTP
     * 200 then reloads the folder. Errors show the server message when the body has one, or else a
     * generic failure text.
     */
    private void doMultiDeleteTask(final Activity context, final List<Long> list) {
		progressBar.setVisibility(View.VISIBLE);
		new HsMultiOperationTask(context, mUrlToFileDelete, mUserToken, mUserAgent, mRgId, list) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				select();
				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString(); // json string
					Log.i(TAG, "==== Multi Delete Files Response ====");
					Log.i(TAG, "Code: " + code);
					if (code == 200) {
						Log.i(TAG, "Delete Files successfully!");
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, getResources().getString(R.string.hs_delete_files_successfully), Toast.LENGTH_SHORT).show();
						headerRefresh();
					} else {
						progressBar.setVisibility(View.GONE);
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						} else {
							Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Same request pattern as doMultiDeleteTask, against the copy-to-cloud endpoint. Success only
	 * shows a toast and, unlike delete, does not reload the listing.
	 */
	private void doMultiCopyToCloudTask(final Activity context, final List<Long> list) {
		progressBar.setVisibility(View.VISIBLE);
		new HsMultiOperationTask(context, mUrlToCopyFilesFromHomeToCloud, mUserToken, mUserAgent, mRgId, list) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				select();
				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString(); // json string
					Log.i(TAG, "==== Multi Copy To Cloud Response ====");
					Log.i(TAG, "Code: " + code);
					if (code == 200) {
						Log.i(TAG, "Multi Copy To Cloud successfully!");
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, getResources().getString(R.string.hs_copy_files_from_home_to_cloud_successfully),
								Toast.LENGTH_SHORT).show();
					} else {
						progressBar.setVisibility(View.GONE);
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						} else {
							Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Like multiDelete, but folders (type 0, the type that item clicks open as folders) may not be
	 * sent. The first ticked folder stops the scan, and the whole request is refused with a toast
	 * rather than sending the files gathered before it.
	 */
	private void multiCopyToCloud() {
		List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList = null;
		List<Boolean> mFileSelected = null;

		if (mGridViewStatus) {
			if (homeStorageFilesGridViewAdapter != null) {
				homeStorageFilesFileInfoList = homeStorageFilesGridViewAdapter.getHomeStorageFilesFileInfos();
				mFileSelected = homeStorageFilesGridViewAdapter.getmFileSelected();
			} else {
				Log.e(TAG, "adpter is null");
			}
		} else {
			if (homeStorageFilesListViewAdapter != null) {
				homeStorageFilesFileInfoList = homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos();
				mFileSelected = homeStorageFilesListViewAdapter.getmFileSelected();
			} else {
				Log.e(TAG, "adpter is null");
			}
		}

		if ((homeStorageFilesFileInfoList != null) && (mFileSelected != null)
				&& (homeStorageFilesFileInfoList.size() == mFileSelected.size())) {
			List<Long> idList = new ArrayList<Long>();
			Boolean swapFile = false; // true: contain folder, false: no folder
			for (int i = 0; i < mFileSelected.size(); i++) {
				if (mFileSelected.get(i)) {
					if (homeStorageFilesFileInfoList.get(i).getType() == 0) {
						swapFile = true;
						break;
					}
					idList.add(homeStorageFilesFileInfoList.get(i).getId());
				}
			}

			if (swapFile) {
				Toast.makeText(this, getResources().getString(R.string.hs_cannot_select_folder), Toast.LENGTH_SHORT).show();
			} else {
				if (idList.size() == 0) {
					Toast.makeText(this, getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
				} else {
					doMultiCopyToCloudTask(this, idList);
				}
			}
		} else {
			Log.e(TAG, "Data is error: length");
		}
	}

	/**
	 * Opens the playback controller with FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in
	 * the task is brought forward instead of a new one being created.
	 */
	private void enterAirBeamController() {
		Intent intent = new Intent(this, HomeStorageAirBeamControlActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Maps a popup position to a stack index when the stack has more than seven entries. Positions
	 * 1 to 3 give indices 0 to 2. Positions 4, 5 and 6 give size-4, size-3 and size-2. Example:
	 * size 12 and position 4 give index 8. Any other input, including a size of 7 or less, yields
	 * 0.
	 */
	private int positionTransformIndex(int size, int position) {
		int mIndex = 0;
		// Shifted down by one because the caller handles position 0, which closes the screen,
		// before calling.
		int mPosition = position - 1;
		if (size > 7) {
			if (mPosition <= 2) {
				mIndex = mPosition;
			} else {
				if (mPosition == 3) {
					mIndex = size - 4;
				} else if (mPosition == 4) {
					mIndex = size - 3;
				} else if (mPosition == 5) {
					mIndex = size - 2;
				}
			}
		}
		return mIndex;
	}

    /**
     * Requests one page of a folder listing and, in the UI-thread callback, gives it to the
     * adapter for the active layout. setEmptyView runs after every outcome. The tabs are
     * re-enabled only on a 200 response with a body, so a failed load leaves them disabled until a
     * later load succeeds.
     */
    private void getFilesFileInfoTask(final Activity context, String urlIn) {
		new HomeStorageHttpHeaderGetResponseTask(context, urlIn, mUserToken, mUserAgent, mRgId) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString(); // json string
					Log.i(TAG, "==== Files List Response ====");
					Log.i(TAG, "Code: " + code);
					if (code == 200) {
						Log.i(TAG, "Files List successfully");
						if (jsonString != null) {
							progressBar.setVisibility(View.GONE);
							HomeStorageJsonArrayReaders jsonArrayReaders = new HomeStorageJsonArrayReaders(jsonString);
							List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList = jsonArrayReaders.getHomeStorageFilesFileInfoList();

							int fileCount = homeStorageFilesFileInfoList.size();
							Log.i(TAG, "==== Files Count ====");
							Log.i(TAG, String.valueOf(fileCount));
							// Paging rule: a short page marks the end. Example with a page size of
							// 20: a response of 20 items moves startIndex from 0 to 20 and keeps
							// needNext true. A later response of 5 items sets needNext false and
							// leaves startIndex at 20.
							if (fileCount < ONE_PAGE_COUNT) {
								needNext = false;
							} else {
								needNext = true;
								startIndex += ONE_PAGE_COUNT;
							}
							if (mGridViewStatus) {
								// No adapter means a fresh listing, so this page becomes the
								// adapter's initial content. The non-MyRG constructor also
								// receives the rg id, dms server and file server.
								if (homeStorageFilesGridViewAdapter == null) {
									if (isFromMyRG) {
										homeStorageFilesGridViewAdapter = new HomeStorageFilesGridViewAdapter(context, homeStorageFilesFileInfoList,
												progressBar, mInSelectState);
									} else {
										homeStorageFilesGridViewAdapter = new HomeStorageFilesGridViewAdapter(context, homeStorageFilesFileInfoList,
												progressBar, mInSelectState, mRgId, mDmsServer, mFileServerUrl);
									}

									filesGridView.setAdapter(homeStorageFilesGridViewAdapter);
								} else {
									// An existing adapter means a page past the first, which is
									// handed to setHomeStorageFilesFileInfos. An empty further
									// page only shows a toast.
									if (fileCount > 0) {
										homeStorageFilesGridViewAdapter.setHomeStorageFilesFileInfos(homeStorageFilesFileInfoList);
									} else {
										Toast.makeText(context, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								if (homeStorageFilesListViewAdapter == null) {
									if (isFromMyRG) {
										homeStorageFilesListViewAdapter = new HomeStorageFilesListViewAdapter(context, homeStorageFilesFileInfoList,
												progressBar, mInSelectState);
									} else {
										homeStorageFilesListViewAdapter = new HomeStorageFilesListViewAdapter(context, homeStorageFilesFileInfoList,
												progressBar, mInSelectState, mRgId, mDmsServer, mFileServerUrl);
									}

									filesListView.setAdapter(homeStorageFilesListViewAdapter);
								} else {
									if (fileCount > 0) {
										homeStorageFilesListViewAdapter.setHomeStorageFilesFileInfos(homeStorageFilesFileInfoList);
									} else {
										Toast.makeText(context, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
									}
								}
							}

							editBtn.setEnabled(true);
							navigationImageView.setEnabled(true);
							displayImageView.setEnabled(true);
							sortImageView.setEnabled(true);

							// ListView item click event
							filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// The click listeners are set again after each successful load and
								// read the adapter when the click happens. In selection mode a
								// click flips the item's selection flag. Otherwise a folder (type
								// 0) is pushed onto the stacks and listed from offset 0, and any
								// other item opens the preview screen with its id, path, size,
								// name and extension.
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos()
											.get(position); // get files file info at position

									String parentNameInGoing = homeStorageFilesFileInfo.getName(); // get files file name
									long parentIdInGoing = homeStorageFilesFileInfo.getId(); // get files file id
									String parentPathInGoing = homeStorageFilesFileInfo.getPath(); // get files file path
									String extension = homeStorageFilesFileInfo.getExtension(); // get files file extension
									long size = homeStorageFilesFileInfo.getSize(); // get files file size
									int fileType = homeStorageFilesFileInfo.getType(); // get files file type

									if (mInSelectState) {
										if (homeStorageFilesListViewAdapter != null) {
											if (homeStorageFilesListViewAdapter.getmFileSelected().get(position)) {
												homeStorageFilesListViewAdapter.setFileSelected(position, false);
											} else {
												homeStorageFilesListViewAdapter.setFileSelected(position, true);
											}
										}
									} else {
										if (fileType == 0) {
											// The name is pushed here and the id and path below,
											// which keeps the three stacks the same size.
											mParentNameList.add(parentNameInGoing);
											Log.i(TAG, "Parent Name List: " + parentNameInGoing);

											mParentFileId = homeStorageFilesFileInfo.getId();
											mParentFilePath = homeStorageFilesFileInfo.getPath();
											// Reset before the URL is built, so the opened folder
											// is requested from offset 0 in the current sort
											// order.
											startIndex = 0;
											needNext = true;

											parentFileName = mParentNameList.get(mParentNameList.size() - 1);
											titleView.setText(parentFileName);

											if (sortByFileName) {
												urlToListFilesUnderParent =
														HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
																String.valueOf(mParentFileId), "sort_field", "name", "sort_type", "asc", "offset",
																String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
											} else {
												urlToListFilesUnderParent =
														HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
																String.valueOf(mParentFileId), "sort_field", "modified_time", "sort_type", "desc",
																"offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
											}

											mParentIdList.add(mParentFileId);
											mParentPathList.add(mParentFilePath);

											Log.i(TAG, "Parent Id List: " + mParentFileId);
											Log.i(TAG, "Parent Path List: " + mParentFilePath);
											Log.i(TAG, "Parent Name List: " + parentFileName);
											Log.i(TAG, "Parent Id List Size: " + mParentIdList.size());
											Log.i(TAG, "Parent Name List Size: " + mParentNameList.size());

											// Clearing the adapter makes the coming response start
											// a new list for the opened folder.
											if (homeStorageFilesListViewAdapter != null) {
												homeStorageFilesListViewAdapter.setContentClear();
												homeStorageFilesListViewAdapter = null;
											}
											progressBar.setVisibility(View.VISIBLE);
											getFilesFileInfoTask(context, urlToListFilesUnderParent);
										} else {
											Intent intent = new Intent();
											intent.setClass(HomeStorageFilesListActivity.this, HomeStorageDocumentsPreviewActivity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean("is_from_my_rg", isFromMyRG);

											// The rg id, dms server and file server are passed
											// only when isFromMyRG is false.
											if (!isFromMyRG) {
												bundle.putString("rg_id", mRgId);
												bundle.putString("dms_server", mDmsServer);
												bundle.putString("file_server", mFileServerUrl);
											}
											bundle.putLong("file_id", parentIdInGoing);
											bundle.putString("file_path", parentPathInGoing);
											bundle.putLong("file_size", size);
											bundle.putString("file_name", parentNameInGoing);
											bundle.putString("file_extension", extension);
											intent.putExtras(bundle);
											startActivity(intent);
											overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
										}
									}
								}
							});

							// GridView item click event
							filesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// Same as the list click handler, but it reads from and clears the
								// grid adapter.
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesGridViewAdapter.
											getHomeStorageFilesFileInfos().get(position); // get files file info at position

									String parentNameInGoing = homeStorageFilesFileInfo.getName(); // get files file name
									long parentIdInGoing = homeStorageFilesFileInfo.getId(); // get files file id
									String parentPathInGoing = homeStorageFilesFileInfo.getPath(); // get files file path
									String extension = homeStorageFilesFileInfo.getExtension(); // get files file extension
									long size = homeStorageFilesFileInfo.getSize(); // get files file size
									int fileType = homeStorageFilesFileInfo.getType(); // get files file type

									if (mInSelectState) {
										if (homeStorageFilesGridViewAdapter != null) {
											if (homeStorageFilesGridViewAdapter.getmFileSelected().get(position)) {
												homeStorageFilesGridViewAdapter.setFileSelected(position, false);
											} else {
												homeStorageFilesGridViewAdapter.setFileSelected(position, true);
											}
										}
									} else {
										if (fileType == 0) {
											mParentNameList.add(parentNameInGoing);
											Log.i(TAG, "Parent Name List: " + parentNameInGoing);

											mParentFileId = homeStorageFilesFileInfo.getId();
											mParentFilePath = homeStorageFilesFileInfo.getPath();
											startIndex = 0;
											needNext = true;

											parentFileName = mParentNameList.get(mParentNameList.size() - 1);
											titleView.setText(parentFileName);

											if (sortByFileName) {
												urlToListFilesUnderParent =
														HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
																String.valueOf(mParentFileId), "sort_field", "name", "sort_type", "asc", "offset",
																String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
											} else {
												urlToListFilesUnderParent =
														HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id",
																String.valueOf(mParentFileId), "sort_field", "modified_time", "sort_type", "desc",
																"offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
											}

											mParentIdList.add(mParentFileId);
											mParentPathList.add(mParentFilePath);

											Log.i(TAG, "Parent Id List: " + mParentFileId);
											Log.i(TAG, "Parent Path List: " + mParentFilePath);
											Log.i(TAG, "Parent Name List: " + parentFileName);
											Log.i(TAG, "Parent Id List Size: " + mParentIdList.size());
											Log.i(TAG, "Parent Name List Size: " + mParentNameList.size());

											if (homeStorageFilesGridViewAdapter != null) {
												homeStorageFilesGridViewAdapter.setContentClear();
												homeStorageFilesGridViewAdapter = null;
											}
											progressBar.setVisibility(View.VISIBLE);
											getFilesFileInfoTask(context, urlToListFilesUnderParent);
										} else {
											Intent intent = new Intent();
											intent.setClass(HomeStorageFilesListActivity.this, HomeStorageDocumentsPreviewActivity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean("is_from_my_rg", isFromMyRG);

											if (!isFromMyRG) {
												bundle.putString("rg_id", mRgId);
												bundle.putString("dms_server", mDmsServer);
												bundle.putString("file_server", mFileServerUrl);
											}
											bundle.putLong("file_id", parentIdInGoing);
											bundle.putString("file_path", parentPathInGoing);
											bundle.putLong("file_size", size);
											bundle.putString("file_name", parentNameInGoing);
											bundle.putString("file_extension", extension);
											intent.putExtras(bundle);
											startActivity(intent);
											overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
										}
									}
								}
							});
						} else {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(context, getResources().getString(R.string.hs_http_response_message_null),
									Toast.LENGTH_SHORT).show();
						}
					} else if (code == 404) {
						// 404 shows a fixed not-found message. Other failure codes show the
						// server's error message only when a body is present.
						progressBar.setVisibility(View.GONE);
						String errorMessage = getResources().getString(R.string.hs_http_error_message_404);
						Toast.makeText(HomeStorageFilesListActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "==== Exception ====");
						Log.e(TAG, "Error Code: " + 404);
						Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
					} else {
						progressBar.setVisibility(View.GONE);
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(HomeStorageFilesListActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						}
					}
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
				}
				// Runs after every outcome, so a failed first load, which leaves the adapter null,
				// shows the empty view.
				setEmptyView(); // set empty view
			}
		}.execute();
	}

	/**
	 * Shows the empty text when the active layout has no adapter or an adapter with zero items,
	 * and hides it otherwise.
	 */
	private void setEmptyView() {
		if (mGridViewStatus) {
			if (homeStorageFilesGridViewAdapter != null) {
				if (homeStorageFilesGridViewAdapter.getCount() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (homeStorageFilesListViewAdapter != null) {
				if (homeStorageFilesListViewAdapter.getCount() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Full reload of the current folder. It disables the tabs until the response arrives, resets
	 * paging, discards the active adapter and requests urlToListFilesUnderParent at offset 0. Used
	 * by pull-down, sort changes, successful create, rename, delete, copy and move, and the end of
	 * each upload batch.
	 */
	private void headerRefresh() {
		sortImageView.setEnabled(false);
		displayImageView.setEnabled(false);
		navigationImageView.setEnabled(false);
		editBtn.setEnabled(false);

		startIndex = 0;
		needNext = true;
		mFirstLoadData = true;

		if (mGridViewStatus) {
			if (homeStorageFilesGridViewAdapter != null) {
				homeStorageFilesGridViewAdapter.setContentClear();
				homeStorageFilesGridViewAdapter = null;
			}
		} else {
			if (homeStorageFilesListViewAdapter != null) {
				homeStorageFilesListViewAdapter.setContentClear();
				homeStorageFilesListViewAdapter = null;
			}
		}

		progressBar.setVisibility(View.VISIBLE);
		getFilesFileInfoTask(HomeStorageFilesListActivity.this, urlToListFilesUnderParent);
	}

	/**
	 * Loads the next page when needNext allows, building the URL from the current startIndex and
	 * sort order. The response goes to the existing adapter and advances startIndex. When no page
	 * is left it only shows a toast.
	 */
	private void footerRefresh() {
		if (needNext) {
			progressBar.setVisibility(View.VISIBLE);

			String urlToLoadMoreData = null;
			if (sortByFileName) {
				urlToLoadMoreData = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id", String.valueOf(mParentFileId), "sort_field",
						"name", "sort_type", "asc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
			} else {
				urlToLoadMoreData = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id", String.valueOf(mParentFileId), "sort_field",
						"modified_time", "sort_type", "desc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
			}

			Log.i(TAG, "FOOTER REFRESH URL: " + urlToLoadMoreData);
			getFilesFileInfoTask(this, urlToLoadMoreData);
		} else {
			Toast.makeText(this, getResources().getString(R.string.hs_no_more_data_found), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a list URL for any folder id in the current sort order. It reads startIndex, so
	 * callers reset that to 0 first when they need the first page.
	 */
	private String getParentUrl(long parentId) {
		String parentUrl = null;
		if (sortByFileName) {
			parentUrl = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id", String.valueOf(parentId), "sort_field", "name",
					"sort_type", "asc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
			Log.i(TAG, "Parent Url: " + parentUrl);
		} else {
			parentUrl = HomeStorageUtils.appendUrl(mUrlToGetFilesUnderFolder, "parent_id", String.valueOf(parentId), "sort_field", "modified_time",
					"sort_type", "desc", "offset", String.valueOf(startIndex), "length", String.valueOf(ONE_PAGE_COUNT));
			Log.i(TAG, "Parent Url: " + parentUrl);
		}
		return parentUrl;
	}

	/**
	 * Downloads one file with a Bearer header built from device_token, which is read from plain
	 * default preferences rather than through the encrypting wrapper. Every outcome saves a
	 * download record for the current user. Only HTTP 200 sets status 1 before saving, so failed
	 * attempts are stored with status 0.
	 */
	private void doDownload(final Activity context, String downloadFilePathToLocal, String urlToDownloadFile, final HomeStorageDocumentsDownloadFileInfo downloadFileInfo) {
		progressBar.setVisibility(View.VISIBLE);
		// Get Authorization
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String mDeviceTokenStr = "Bearer " + settings.getString("device_token", null);
		Log.i(TAG, "==== Authorization ====");

        new HomeStorageFileDownloadTask(context, downloadFilePathToLocal, urlToDownloadFile, mDeviceTokenStr) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString(); // json string
					Log.i(TAG, "==== File Download Response ====");
					Log.i(TAG, "Code: " + code);
					if (code == 200) {
						Log.i(TAG, "File Download successfully");
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, getResources().getString(R.string.hs_download_file_successfully), Toast.LENGTH_SHORT).show();
						// Set before the save task is created, so the stored record shows success.
						downloadFileInfo.setDownloadStatus(1);

						new HomeStorageSaveDownloadTask(context, mUserName, downloadFileInfo) {
							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									Log.i(TAG, "Download Record Saved");
								} else {
									Log.e(TAG, "Failed to Save Download Record!");
								}
							}
						}.execute();
					} else if (code == 404) {
						progressBar.setVisibility(View.GONE);
						new HomeStorageSaveDownloadTask(context, mUserName, downloadFileInfo) {
							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									Log.i(TAG, "Download Record Saved");
								} else {
									Log.e(TAG, "Failed to Save Download Record!");
								}
							}
						}.execute();

						String errorMessage = getResources().getString(R.string.hs_documents_download_error_404);
						Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "==== Exception ====");
						Log.e(TAG, "Error Code: " + 404);
						Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
					} else {
						progressBar.setVisibility(View.GONE);
						new HomeStorageSaveDownloadTask(context, mUserName, downloadFileInfo) {
							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									Log.i(TAG, "Download Record Saved");
								} else {
									Log.e(TAG, "Failed to Save Download Record!");
								}
							}
						}.execute();

						if (jsonString != null) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						} else {
							Toast.makeText(context, getResources().getString(R.string.hs_download_file_error), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					progressBar.setVisibility(View.GONE);
					new HomeStorageSaveDownloadTask(context, mUserName, downloadFileInfo) {
						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								Log.i(TAG, "Download Record Saved");
							} else {
								Log.e(TAG, "Failed to Save Download Record!");
							}
						}
					}.execute();
					Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
				}

            }
        }.execute();
	}

	/**
	 * Starts one request chain per file: the pre-upload check here, then the PUT of the file
	 * content and the POST that registers it, both in doUpload. uploadCount is set to the batch
	 * size so that printUploadProgress can tell when every chain has ended. Each chain calls
	 * printUploadProgress exactly once, at whichever step it ends.
	 */
	private void doPreUpload(final Activity context, String urlIn, String mUserToken, String mUserAgent, String mRgId, String[] fileName,
			long[] fileSize, final String[] filePath) {
		uploadCount = fileName.length;

		for (int i = 0; i < fileName.length; i++) {
			progressBar.setVisibility(View.VISIBLE);

			if (i == fileName.length - 1) {
				uploadLastOne = true;
			} else {
				uploadLastOne = false;
			}

			// Copied into final locals so that each callback captures its own file's values; count
			// is the index used to read the arrays again on success.
			final String mfileName = fileName[i];
			final String mfilePath = filePath[i];
			final long mfileSize = fileSize[i];
			final String mfileType = Utils.getFileNameSuffix(mfileName);
			// The record's creation time is taken when the request is queued, and its status 0 is
			// changed to 1 only by a completed registration.
			final long mCreateTime = System.currentTimeMillis();
			final int count = i;

			final HomeStorageDocumentsUploadFileInfo uploadFileInfo =
					new HomeStorageDocumentsUploadFileInfo(mfileName, mfilePath, mfileSize, mfileType, mCreateTime, 0);

			// Per-file pre-upload query: target folder id, UTF-8 encoded file name and size.
			String fileUrlIn = HomeStorageUtils.appendUrl(mUrlToFilePreUpload, "parent_id", String.valueOf(mParentFileId),
					"file_name", URLEncoderUtil.encodeUFT8(mfileName), "file_size", String.valueOf(mfileSize));
			new HomeStorageHttpHeaderGetBooleanResponseTask(context, fileUrlIn, mUserToken, mUserAgent, mRgId) {

				@Override
				protected void onPostExecute(ResponseFileInfo responseFileInfo) {
					if (responseFileInfo != null) {
						int code = responseFileInfo.getCode();
						String jsonString = responseFileInfo.getJsonString(); // json string
						Log.i(TAG, "==== Pre Upload Response ====");
						Log.i(TAG, "Code: " + code);
						if (code == 200) {
							Log.i(TAG, "Pre upload successfully!");
							Log.i(TAG, "File " + count + " Pre upload successfully!");

							// The server-side target is the current folder path, then "/", then
							// the file name, read when this response arrives.
							StringBuilder builder = new StringBuilder();
							builder.append(mParentFilePath);
							builder.append("/");
							builder.append(fileName[count]);
							Log.i(TAG, "==== Original URL ====");
							Log.i(TAG, builder.toString());
							// Encode the path as UTF-8, keeping slashes and using %20 for spaces
							String paramsURI = null;
							try {
								paramsURI = URLEncoder.encode(builder.toString(), "UTF-8");
								// Example: "Docs/My File.txt" encodes to "Docs%2FMy+File.txt" and
								// ends as "Docs/My%20File.txt".
								paramsURI = StringUtils.replace(paramsURI, "+", "%20");
								paramsURI = StringUtils.replace(paramsURI, "%2F", "/");
								paramsURI = StringUtils.replace(paramsURI, "%2f", "/");
								Log.i(TAG, "==== Parse URL ====");
								Log.i(TAG, paramsURI);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String uploadUrl = HomeStorageUtils.getBaseUrl(mFileServerUrl, paramsURI);
							Log.i(TAG, "uploadUrl(ESC): " + uploadUrl);

							// Hands over the file's local path, name and size, the current folder
							// id and its upload record.
							doUpload(context, uploadUrl, mUserToken, mUserAgent, mRgId, filePath[count], fileName[count], fileSize[count],
									mParentFileId, uploadFileInfo);
						} else if (code == 404) {
							Log.e(TAG, "Failed to Pre Upload...");
							// A failure ends this file's chain: the record is saved with status 0
							// and the batch counter advances.
							saveUploadRecord(context, mUserName, uploadFileInfo);
							printUploadProgress(code);

							String errorMessage = getResources().getString(R.string.hs_http_error_message_404);
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + 404);
							Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
						} else {
							Log.e(TAG, "Failed to Pre Upload...");
							saveUploadRecord(context, mUserName, uploadFileInfo);
							printUploadProgress(0);

							if (jsonString != null) {
								HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
								int errorCode = jsonReaders.getErrorCode();
								String errorMessage = jsonReaders.getErrorMessage();
								Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
								Log.e(TAG, "==== Exception ====");
								Log.e(TAG, "Error Code: " + errorCode);
								Log.e(TAG, "Message: " + errorMessage);
							} else {
								Toast.makeText(HomeStorageFilesListActivity.this, getResources().getString(R.string.hs_pre_upload_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Log.e(TAG, "Failed to Pre Upload...");
						saveUploadRecord(context, mUserName, uploadFileInfo);
						printUploadProgress(0);
						Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

	/**
	 * Steps two and three of an upload. The PUT sends the local file to the file server URL, and
	 * only 201 continues to a POST on the upload endpoint with parent id, encoded name and size.
	 * Only a 200 from that POST marks the record uploaded. Every end state saves the record and
	 * calls printUploadProgress once.
	 */
	private void doUpload(final Activity context, String urlIn, String mUserToken, String mUserAgent, String mRgId, String filePath,
			final String localFileName, final long localFileSize, final long parentFileId, final HomeStorageDocumentsUploadFileInfo uploadFileInfo) {
		new HomeStorageHttpHeaderPutResponseTask(context, urlIn, mUserToken, mUserAgent, mRgId, filePath) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString(); // json string
					Log.i(TAG, "==== Upload(Step 2) Response ====");
					Log.i(TAG, "Code: " + code);
					if (code == 201) {
						Log.i(TAG, "Upload(Step 2) successfully!");

						urlToFileUpload =
								HomeStorageUtils.appendUrl(mUrlToFileUpload, "parent_id", String.valueOf(parentFileId), "file_name",
										URLEncoderUtil.encodeUFT8(localFileName), "size", String.valueOf(localFileSize));
						Log.i(TAG, "urlToFileUpload(ESC): " + urlToFileUpload);

						new HomeStorageHttpHeaderPostResponseTask(HomeStorageFilesListActivity.this, urlToFileUpload, mUserToken, mUserAgent, mRgId) {

							@Override
							protected void onPostExecute(ResponseFileInfo responseFileInfo) {
								if (responseFileInfo != null) {
									int code = responseFileInfo.getCode();
									String jsonString = responseFileInfo.getJsonString(); // json string
									Log.i(TAG, "==== Upload File (Step 3) Response ====");
									Log.i(TAG, "Code: " + code);
									if (code == 200) {
										Log.i(TAG, "Upload File (Step 3) successfully");
										uploadFileInfo.setUploadStatus(1);
										saveUploadRecord(context, mUserName, uploadFileInfo);
										// Passing 200 lets the batch's success toast appear if
										// this file is the last one to finish.
										printUploadProgress(code);
									} else if (code == 404) {
										saveUploadRecord(context, mUserName, uploadFileInfo);
										printUploadProgress(code);

										String errorMessage = getResources().getString(R.string.hs_http_error_message_404);
										Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
										Log.e(TAG, "==== Exception ====");
										Log.e(TAG, "Error Code: " + 404);
										Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
									} else {
										saveUploadRecord(context, mUserName, uploadFileInfo);
										printUploadProgress(0);

										if (jsonString != null) {
											HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
											int errorCode = jsonReaders.getErrorCode();
											String errorMessage = jsonReaders.getErrorMessage();
											Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
											Log.e(TAG, "==== Exception ====");
											Log.e(TAG, "Error Code: " + errorCode);
											Log.e(TAG, "Message: " + errorMessage);
										} else {
											Toast.makeText(HomeStorageFilesListActivity.this,
													getResources().getString(R.string.hs_upload_file_error), Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									saveUploadRecord(context, mUserName, uploadFileInfo);
									printUploadProgress(0);
									Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
					} else if (code == 404) {
						saveUploadRecord(context, mUserName, uploadFileInfo);
						printUploadProgress(code);

						String errorMessage = getResources().getString(R.string.hs_http_error_message_404);
						Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "==== Exception ====");
						Log.e(TAG, "Error Code: " + 404);
						Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
					} else if (code == 409) {
						// This is the only branch here that hides the progress bar itself; in the
						// other branches initUpload hides it when the batch ends.
						progressBar.setVisibility(View.GONE);
						saveUploadRecord(context, mUserName, uploadFileInfo);
						printUploadProgress(code);

						String errorMessage = getResources().getString(R.string.hs_error_upload_to_rg_409);
						Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "==== Exception ====");
						Log.e(TAG, "Error Code: " + 409);
						Log.e(TAG, "Message: " + getResources().getString(R.string.hs_error_upload_to_rg_409));
					} else {
						saveUploadRecord(context, mUserName, uploadFileInfo);
						printUploadProgress(0);
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						} else {
							Toast.makeText(HomeStorageFilesListActivity.this, getResources().getString(R.string.hs_upload_file_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					saveUploadRecord(context, mUserName, uploadFileInfo);
					printUploadProgress(0);
					Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Stores an upload record for the given user in the background; the result is only logged.
	 */
	private void saveUploadRecord(Activity context, String userName, HomeStorageDocumentsUploadFileInfo uploadFileInfo) {
		new HomeStorageSaveUploadTask(context, userName, uploadFileInfo) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Log.i(TAG, "Upload Record Saved");
				} else {
					Log.e(TAG, "Failed to Save Upload Record!");
				}
			}
		}.execute();
	}

	/**
	 * Pull-down on either container starts a full reload. The container's refresh state is closed
	 * at once, while the request is still running; the progress bar stays visible until the
	 * response arrives.
	 */
	@Override
	public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
		switch (view.getId()) {
			case R.id.files_list_home_storage_pull_refresh_view:

				headerRefresh(); // refresh data
				pullToRefreshView.onHeaderRefreshComplete(); // refresh complete
				break;
			case R.id.files_grid_home_storage_pull_refresh_view:

				headerRefresh(); // refresh data
				pullToRefreshViewGrid.onHeaderRefreshComplete(); // refresh complete
				break;
		}
	}

	/**
	 * Pull-up on either container requests the next page, or shows a toast when none is left.
	 */
	@Override
	public void onFooterRefresh(HomeStoragePullToRefreshView view) {
		switch (view.getId()) {
			case R.id.files_list_home_storage_pull_refresh_view:

				footerRefresh(); // refresh data
				pullToRefreshView.onFooterRefreshComplete(); // refresh complete
				break;
			case R.id.files_grid_home_storage_pull_refresh_view:

				footerRefresh(); // refresh data
				pullToRefreshViewGrid.onFooterRefreshComplete(); // refresh complete
				break;
		}
	}

	/**
	 * Ends a batch: sets both counters to zero and hides the progress bar.
	 */
	private void initUpload() {
		uploadCount = 0;
		tmpUploadProgress = 0;
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Counts one finished file. When the count equals uploadCount it reloads the folder and resets
	 * the batch. The success toast depends only on the code passed by the last file to finish.
	 * Example: with three files, a last finisher with 200 shows the toast on the third call even
	 * if an earlier file failed; a last finisher with 404 shows none.
	 */
	private void printUploadProgress(int code) {
		tmpUploadProgress++;
		Log.i(TAG, "==== Upload Progress ====" + tmpUploadProgress);
		if (tmpUploadProgress == uploadCount) {
			if (code == 200) {
				Toast.makeText(this, getResources().getString(R.string.hs_upload_file_successfully), Toast.LENGTH_SHORT).show(); // Upload successful
			}
			headerRefresh(); // refresh data
			initUpload(); // init upload task
			Log.i(TAG, "Upload completely.");
		}
	}

	/**
	 * The receivers registered in onCreate are removed here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcast();
	}

	/**
	 * Unregisters the same thirteen receivers that registerBroadcast registers.
	 */
	private void unregisterBroadcast() {
		super.unregisterReceiver(getCreateFolderResultBroadcast);
		super.unregisterReceiver(getFileRenameResultBroadcast);
		super.unregisterReceiver(getUploadFilePathBroadcast);
		super.unregisterReceiver(getFileDeleteResultBroadcast);
		super.unregisterReceiver(getDownloadFilePathBroadcast);
		super.unregisterReceiver(getCopyFileBroadcast);
		super.unregisterReceiver(getMoveFileBroadcast);
		super.unregisterReceiver(getSelectFilesStatusBroadcast);
		super.unregisterReceiver(getNavigationPositionBroadcast);
		super.unregisterReceiver(getSortByMethodBroadcast);

		super.unregisterReceiver(getNotificationInfoBroadcast);
		super.unregisterReceiver(getMiniBarDataBroadcast);
		super.unregisterReceiver(getStopAirPlayBroadcast);
	}

	/**
	 * The hardware back key, on its first press rather than a repeat, closes the whole screen.
	 * Unlike the on-screen back button, it does not pop a folder off the stack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(0, R.anim.hs_out_from_left);
		}
		return super.onKeyDown(keyCode, event);
	}
}
