/*
 * Shows the photos on a home-storage media server as a grid under sticky month headers, loads them
 * page by page, and lets the user delete them, copy them to the cloud or cast them to a renderer.
 * Loading is a chain of async tasks. The server list yields a server URL, that server's year list
 * fills homeStorageYearFileInfoList, each year in turn yields its month headers, and those headers
 * are cut into pages of image groups that feed the adapter. The paging fields are shared by the
 * chain, the pull-to-refresh callbacks and the sort receiver, and refresh resets them all before
 * restarting the chain. Four receivers registered in onCreateView and removed in onDestroy switch
 * select mode, re-sort the photos, and show or hide the mini playback bar.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageAirBeamControlImageActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageTransferActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStoragePhotoHeadersGridViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageServerFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageYearFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageYearMonthFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsHttpGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageAddImagesToRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetCanPlayImagesFileInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetImagesFileInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetMonthTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePlayMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Acts as both the header and the footer listener of its pull-to-refresh view. A header pull
 * reloads everything from the server list; a footer pull loads the next page of the current year,
 * or the next year.
 */
public class HomeStorageImagesGroupFragment extends Fragment implements 
		HomeStoragePullToRefreshView.OnFooterRefreshListener, 
		HomeStoragePullToRefreshView.OnHeaderRefreshListener {

	private static String TAG = HomeStorageImagesGroupFragment.class.getSimpleName();

	private ImageView toggleBtn;
	private TextView titleView;
	private ImageView editBtn;

	/**
	 * True means a 4-column grid and false a 1-column list. displayView flips it and passes it to
	 * the adapter, and each new adapter is created with the current value.
	 */
	private Boolean mGridViewStatus = true;

	/**
	 * Subdirectory name handed to the image cache params for stored thumbnails.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int mImageThumbSizeWidth;
	private int mImageThumbSizeHeight;
	private int mImageThumbSpacing;
	private HomeStorageImageFetcher mImageFetcher;

	private HomeStoragePullToRefreshView pullToRefreshView;
	private StickyGridHeadersGridView stickyGridHeadersGridView;

	private ImageView displayImageView;
	private ImageView sortImageView;
	private ImageView transferImageView;
	private ImageTextView discardImageTextView;
	private ImageTextView copyToCloudImageTextView;
	private ImageTextView airBeamImageTextView;

	private TextView mEmptyView;
	private ProgressBar progressBar;

	private HomeStoragePopupUtils homeStoragePopupUtils;

	/**
	 * Null until the first image group of a load arrives. Refresh, a sort change and hiding the
	 * fragment set it back to null, and much of the code reads null as nothing shown yet.
	 */
	private HomeStoragePhotoHeadersGridViewAdapter photoHeadersGridViewAdapter;

	/**
	 * Years of the current load in display order. getYearFileInfoTask appends to it, and
	 * getMonthTask walks it using yearPosition.
	 */
	private List<HomeStorageYearFileInfo> homeStorageYearFileInfoList;
	/**
	 * Month headers of the year most recently loaded by getMonthTask, replaced as a whole for each
	 * year. The paging indexes below are positions in this list.
	 */
	private List<HomeStorageYearMonthFileInfo> yearMonthFileInfoList;
	/**
	 * Image groups handed to a newly created adapter; addImageGroupFileInfo appends to it only
	 * while no adapter exists.
	 */
	private List<HomeStorageImageGroupFileInfo> imageGroupFileInfos;

	// to determine if the needed items are displayed on screen
	private int lastNeedCount = 0;
	/**
	 * Index in yearMonthFileInfoList of the last header taken into the most recent page.
	 */
	private int lastHeaderIndex = 0;
	/**
	 * Offset inside the first header of the page being loaded where that page's images start; it
	 * is passed to the images task.
	 */
	private int currentStartIndex = 0;
	/**
	 * Offset inside the last header where the following page will resume, or zero when the page
	 * ended on a header boundary.
	 */
	private int nextStartIndex = 0;
	private static final int ONE_PAGE_COUNT = APIConstants.ONE_PHOTO_PAGE_LOAD_COUNT;

	/**
	 * When true, the year list is reversed after it arrives and the month task is told to reverse
	 * as well. The sort receiver sets it when the broadcast asks for ascending order.
	 */
	private Boolean sortReverse = false;
	/**
	 * Whether photos are being picked for a bulk action. It is mirrored into the adapter and
	 * decides which toolbar buttons are visible.
	 */
	private Boolean mInSelectState = false;

	/**
	 * The receivers are kept in fields so that unregisterBroadcast removes the same instances that
	 * were registered.
	 */
	private GetSortByStatusBroadcast getSortByStatusBroadcast;
	private GetSelectFilesStatusBroadcast getSelectFilesStatusBroadcast;
	
	private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
	private GetStopAirPlayBroadcast getStopAirPlayBroadcast;

	/**
	 * Media-server address taken from preferences or arguments; initURL builds on it, and it is
	 * forwarded to the adapter and to the control screen.
	 */
	private String mServerIpAddress = null;
	private String mUrlToGetServer = null;
	private String mUrlToGetRenderer = null;

	/**
	 * Renderer endpoints built once by initURL and used by the cast chain.
	 */
	private String mUrlToCanPlay = null;
	private String mUrlToClearRenderer = null;
	private String mUrlToAddFilesToRenderer = null;
	private String mUrlToPlayInRenderer = null;

	/**
	 * Sum of the child counts of the current year's month headers; onFooterRefresh compares the
	 * adapter's count against it to hide the progress bar.
	 */
	private int imagesSum = 0;

	private String mUserAgent;
	/**
	 * Body type sent with every bulk delete and copy request.
	 */
	private static String BODY_TYPE = "book_mark";

	/**
	 * The delete and copy endpoints are built on the fixed APIConstants.SERVERS_URL base rather
	 * than on the media-server address. Each has a single-file form and a multi-file form.
	 */
	private String mUrlToFilesDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, 
			"/2/dms/files/delete");
	private String mUrlToFileDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, 
			"/2/dms/file/delete");
	private String mUrlToCopyFilesFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, 
			"/2/dms/files/copy/cloud");
	private String mUrlToCopyFileFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, 
			"/2/dms/file/copy/cloud");

	/**
	 * True when the fragment was created without arguments and so read its group and server
	 * details from preferences. It picks the adapter constructor and decides whether those details
	 * are forwarded to the playback screen.
	 */
	private Boolean isFromMyRG = false;
	private String mUserToken;
	private String mRgId;
	private String mFileServer = null;
	
	/**
	 * Sort direction from the last sort broadcast. It starts false, so a broadcast triggers a
	 * reload only when it asks for the other direction.
	 */
	private Boolean sortByAsc = false;
	/**
	 * Index of the next year in homeStorageYearFileInfoList that getMonthTask will load; each call
	 * moves it on by one.
	 */
	private int yearPosition = 0;
	/**
	 * Adapter item count recorded when the last images task finished, used to measure how many
	 * items a page added.
	 */
	private int itemsCount = 0;
	/**
	 * False while an images task is running or about to start. onFooterRefresh refuses a new page
	 * until it turns true again.
	 */
	private boolean taskComplete = false;
	/**
	 * The load chain's running step; a new load cancels it.
	 */
	private AsyncTask<?, ?, ?> loadTask;

	private ImageView airBeamThumbnailView;
	private TextView airBeamTitleView;
	private TextView airBeamInfoView;
	private LinearLayout airBeamTopbarLayout;

	/**
	 * Sets up the thumbnail fetcher with a memory-cache share of 0.25, then runs the setup steps
	 * in the order they depend on. getDataFromIntent supplies the address that initURL needs, and
	 * findView fills the view fields that initView uses. initView already starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.hs_photos,
				container, false);

		mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
		mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);

		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

		HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

		mImageFetcher = new HomeStorageImageFetcher(getActivity(), mImageThumbSizeWidth, mImageThumbSizeHeight);
		mImageFetcher.setLoadingImage(R.drawable.image_default);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

		// Must come before initURL, which reads mServerIpAddress.
		getDataFromIntent();
		initURL();
		findView(view);
		initView();
		registerBroadcast();

		homeStoragePopupUtils = new HomeStoragePopupUtils(getActivity(), inflater);

		return view;
	}

	/**
	 * Reads the user token and agent through the AES256SharedPreferences wrapper. The group id,
	 * server address and file server come from plain preference values when there are no fragment
	 * arguments, and from the arguments otherwise.
	 */
	private void getDataFromIntent() {

		SharedPreferences dataSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		AES256SharedPreferences dataSharedPreferences = new AES256SharedPreferences(dataSP);
		mUserToken = dataSharedPreferences.getString("user_token", null);
		mUserAgent = dataSharedPreferences.getString("user_agent", null);

		Bundle bundle = getArguments();
		if (bundle == null) {
			isFromMyRG = true;
			mRgId = dataSP.getString("rg_id", null);
			mServerIpAddress = dataSP.getString("dms_url", null);
			mFileServer = dataSP.getString("file_server", null);
		}
		else {
			isFromMyRG = false;
			mRgId = bundle.getString("rg_id");
			mServerIpAddress = bundle.getString("dms_server");
			mFileServer = bundle.getString("file_server");
		}
		
		// A missing address, or the literal text null, only produces a toast; the URLs are still
		// built and the load still starts.
		if (mServerIpAddress == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), 
					Toast.LENGTH_SHORT).show();
		}
		else {
			if (mServerIpAddress.equals("null")) {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds every media-server URL on one of two bases: the address from getDataFromIntent when
	 * APIConstants.getDmsUrlByLogin is set, or the fixed APIConstants.SERVERS_IP_ADDRESS. Only the
	 * server and renderer list URLs get the fmt=json parameter; the other four carry just the base
	 * path.
	 */
	private void initURL() {

		if (APIConstants.getDmsUrlByLogin) {
			this.mUrlToGetServer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.SERVERS_URL_DEV), "fmt", "json");
			this.mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.RENDERERS_URL_DEV), "fmt", "json");

			this.mUrlToCanPlay = HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.CAN_PLAY_URL_DEV);
			this.mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.CLEAR_RENDERER_URL_DEV);
			this.mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.ADD_TO_RENDERER_URL_DEV);
			this.mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, 
					APIConstants.PLAY_IN_RENDERER_URL_DEV);
		}
		else {
			this.mUrlToGetServer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.SERVERS_URL_DEV), "fmt", "json");
			this.mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.RENDERERS_URL_DEV), "fmt", "json");

			this.mUrlToCanPlay = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.CAN_PLAY_URL_DEV);
			this.mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.CLEAR_RENDERER_URL_DEV);
			this.mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.ADD_TO_RENDERER_URL_DEV);
			this.mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, 
					APIConstants.PLAY_IN_RENDERER_URL_DEV);
		}
	}

	/**
	 * Binds the view fields that initView and the rest of the fragment use; it must run before
	 * initView.
	 */
	private void findView(View view) {

		toggleBtn = (ImageView) view.findViewById(R.id.toggle_btn);
		titleView = (TextView) view.findViewById(R.id.title);
		editBtn = (ImageView) view.findViewById(R.id.menu_btn);

		pullToRefreshView = (HomeStoragePullToRefreshView) view.findViewById(R.id.photos_home_storage_pull_refresh_view);
		stickyGridHeadersGridView = (StickyGridHeadersGridView) view.findViewById(R.id.headers_gridview);

		displayImageView = (ImageView) view.findViewById(R.id.home_storage_tab_display_imageview);
		sortImageView = (ImageView) view.findViewById(R.id.home_storage_tab_sort_imageview);
		transferImageView = (ImageView) view.findViewById(R.id.home_storage_tab_transfer_imageview);
		discardImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_discard_imageview);
		copyToCloudImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);
		airBeamImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_air_beam_imageview);

		progressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		mEmptyView = (TextView) view.findViewById(R.id.hs_empty_view);
		
		airBeamTopbarLayout = (LinearLayout)view.findViewById(R.id.hs_air_beam_controller_mini_layout);
		airBeamThumbnailView = (ImageView)view.findViewById(R.id.hs_controller_mini_thumbnail);
		airBeamTitleView = (TextView)view.findViewById(R.id.hs_controller_mini_item_title);
		airBeamInfoView = (TextView)view.findViewById(R.id.hs_controller_mini_item_info);

		// The cast button stays hidden outside select mode, and it is enabled only once images
		// have arrived.
		airBeamImageTextView.setVisibility(View.GONE);
	}

	/**
	 * Creates the three data lists, wires the toolbar and starts the first load with the progress
	 * bar showing. The sort, display and cast controls begin disabled, and the first image group
	 * to arrive in getImagesFileInfoTask enables them.
	 */
	private void initView() {

		homeStorageYearFileInfoList = new ArrayList<HomeStorageYearFileInfo>();
		yearMonthFileInfoList = new ArrayList<HomeStorageYearMonthFileInfo>();
		imageGroupFileInfos = new ArrayList<HomeStorageImageGroupFileInfo>();

		toggleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingMenuActivity) getActivity()).toggle();
			}
		});
		titleView.setText(getActivity().getResources().getString(R.string.my_home_storage_photo));
		editBtn.setImageResource(R.drawable.menu_more_bg);

		stickyGridHeadersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Any state other than a fling, including touch scrolling and idle, lets thumbnail
				// loading resume.
				if (scrollState == SCROLL_STATE_FLING) {
					// Fling event--pause image fetcher's work
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// The display icon shows the layout the button switches to, so the starting grid mode
		// shows the list icon.
		displayImageView.setImageResource(R.drawable.list);
		sortImageView.setEnabled(false);
		sortImageView.setImageResource(R.drawable.sortby_asc);
		displayImageView.setEnabled(false);
		airBeamImageTextView.setEnabled(false);

		editBtn.setOnClickListener(clickListener);
		displayImageView.setOnClickListener(clickListener);
		sortImageView.setOnClickListener(clickListener);
		transferImageView.setOnClickListener(clickListener);
		airBeamImageTextView.setOnClickListener(clickListener);
		discardImageTextView.setOnClickListener(clickListener);
		copyToCloudImageTextView.setOnClickListener(clickListener);
		
		airBeamTopbarLayout.setOnClickListener(clickListener);
		
		progressBar.setVisibility(View.VISIBLE);
		getYearMonthFileInfoListTask(getActivity(), mUrlToGetServer);
	}
	
	/**
	 * Registers four receivers on the hosting activity; unregisterBroadcast in onDestroy must
	 * remove each of them.
	 */
	private void registerBroadcast() {
		
		IntentFilter sortByDateIntentFilter = new IntentFilter("cn.com.broadcast.sort.by.date");
		getSortByStatusBroadcast = new GetSortByStatusBroadcast();
		getActivity().registerReceiver(getSortByStatusBroadcast, sortByDateIntentFilter);
		
		IntentFilter selectFilesIntentFilter = new IntentFilter("cn.com.broadcast.files.select.photos");
		getSelectFilesStatusBroadcast = new GetSelectFilesStatusBroadcast();
		getActivity().registerReceiver(getSelectFilesStatusBroadcast, selectFilesIntentFilter);
		
		IntentFilter miniBarDataIntentFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
		getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
		// On Android 13 and later the mini-bar receiver is registered as not exported. On older
		// versions it instead requires senders to hold a permission named after the app package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(getMiniBarDataBroadcast, miniBarDataIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(getMiniBarDataBroadcast, miniBarDataIntentFilter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		
		IntentFilter stopAirPlayIntentFilter = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
		getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
		getActivity().registerReceiver(getStopAirPlayBroadcast, stopAirPlayIntentFilter);
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this must run once for each registerBroadcast call.
	 */
	private void unregisterBroadcast() {
		
		super.getActivity().unregisterReceiver(getSortByStatusBroadcast);
		super.getActivity().unregisterReceiver(getSelectFilesStatusBroadcast);
		super.getActivity().unregisterReceiver(getMiniBarDataBroadcast);
		super.getActivity().unregisterReceiver(getStopAirPlayBroadcast);
	}


	/**
	 * Sends every toolbar click and the mini playback bar click to its handler by view id; ids not
	 * listed are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.menu_btn: {
				select();
				break;
			}

			case R.id.home_storage_tab_display_imageview: {
				displayView();
				break;
			}

			case R.id.home_storage_tab_sort_imageview: {
				
				// The order itself is not changed here; only GetSortByStatusBroadcast reloads with
				// a new order.
				homeStoragePopupUtils.showPopup(v, 2, sortByAsc);
				break;
			}

			case R.id.home_storage_tab_transfer_imageview: {
				Intent intent = new Intent(getActivity(), HomeStorageTransferActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
				break;
			}

			case R.id.home_storage_tab_air_beam_imageview: {
				airBeam();
				break;
			}

			case R.id.home_storage_tab_discard_imageview: {
				multiDelete();
				break;
			}

			case R.id.home_storage_tab_copy_to_cloud_imageview: {
				multiCopyToCloud();
				break;
			}
			
			case R.id.hs_air_beam_controller_mini_layout: {
				enterAirBeamController();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Works as a toggle on the edit button. In select mode it restores the normal toolbar and
	 * tells the adapter to leave select mode; otherwise it opens the menu popup. The bulk-action
	 * callbacks and the cancel button of the delete dialog call it to leave select mode.
	 */
	private void select() {
		
		if (mInSelectState) {
			displayImageView.setVisibility(View.VISIBLE);
			sortImageView.setVisibility(View.VISIBLE);
			transferImageView.setVisibility(View.VISIBLE);
			discardImageTextView.setVisibility(View.GONE);
			copyToCloudImageTextView.setVisibility(View.GONE);
			airBeamImageTextView.setVisibility(View.GONE);
			editBtn.setImageResource(R.drawable.menu_more_bg);

			mInSelectState = false;
			if (photoHeadersGridViewAdapter != null) {
				photoHeadersGridViewAdapter.setmInSelectState(mInSelectState);
			}
		}
		else {
			homeStoragePopupUtils.showPopup(editBtn, Boolean.valueOf(true),
					mRgId, mFileServer, 0);
		}
	}

	/**
	 * Switches the grid view between 4 columns and 1 column and tells the adapter, if there is
	 * one. When there is none yet, the next adapter picks up the new mode from mGridViewStatus.
	 */
	private void displayView() {
		if(mGridViewStatus) {
			displayImageView.setImageResource(R.drawable.grid);
			stickyGridHeadersGridView.setNumColumns(1);
			mGridViewStatus = false;
			if (photoHeadersGridViewAdapter != null) {
				photoHeadersGridViewAdapter.setGridStatus(mGridViewStatus);
			}
		} 
		else {
			displayImageView.setImageResource(R.drawable.list);
			stickyGridHeadersGridView.setNumColumns(4);
			mGridViewStatus = true;
			if (photoHeadersGridViewAdapter != null) {
				photoHeadersGridViewAdapter.setGridStatus(mGridViewStatus);
			}
		}
	}
	
	private void enterAirBeamController () {
		
		Intent intent = new Intent(getActivity(), HomeStorageAirBeamControlActivity.class);
		// REORDER_TO_FRONT brings an existing control activity to the front instead of stacking
		// another instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Leaves select mode, then casts the adapter's image list. It fetches the renderers and, if
	 * there are any, lets the user choose one in dialogChooseRenderer, which starts the can-play,
	 * clear, add and play chain. An empty list or a null adapter ends with the progress bar
	 * hidden.
	 */
	private void airBeam() {

		mInSelectState = false;
		editBtn.setImageResource(R.drawable.menu_more_bg);

		displayImageView.setVisibility(View.VISIBLE);
		sortImageView.setVisibility(View.VISIBLE);
		transferImageView.setVisibility(View.VISIBLE);
		discardImageTextView.setVisibility(View.GONE);
		copyToCloudImageTextView.setVisibility(View.GONE);
		airBeamImageTextView.setVisibility(View.GONE);

		if (photoHeadersGridViewAdapter != null) {
			photoHeadersGridViewAdapter.setmInSelectState(false);
		}

		progressBar.setVisibility(View.VISIBLE);

		final HomeStoragePhotoHeadersGridViewAdapter adapter = photoHeadersGridViewAdapter;
		if (adapter != null) {

			final List<HomeStorageImageFileInfo> imageFileInfos = adapter.getImageFileInfoList();
			if (imageFileInfos != null && imageFileInfos.size() > 0) {
				// Each request reads the stored device token again and sends it as a bearer
				// authorization header.
				String deviceToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("device_token", null);
				String authorization = "Bearer " + deviceToken;

				Log.i(TAG, "==== Authorization ====");

				// The activity is captured here so the callback can still show its toast and
				// dialog after the task finishes.
				final Activity context = getActivity();
				new HomeStorageGetRendererTask(getActivity(), mUrlToGetRenderer, authorization) {

					@Override
					protected void onPostExecute(List<HomeStorageRendererFileInfo> rendererFileInfos) {
						if (rendererFileInfos != null && rendererFileInfos.size() > 0) {
							progressBar.setVisibility(View.GONE);

							dialogChooseRenderer(context, rendererFileInfos, imageFileInfos);
						}
						else {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(context, context.getResources().getString(R.string.hs_renderer_null),
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();
			}
			else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected),
						Toast.LENGTH_SHORT).show();
			}
		}
		else {
			progressBar.setVisibility(View.GONE);
			Log.e(TAG, "Adapter: null");
		}
	}
	
	/**
	 * Collects the bookmark of each image in the adapter's list and asks for confirmation before
	 * deleting. An empty list only shows the no-files-selected toast, and a null adapter does
	 * nothing.
	 */
	private void multiDelete() {

		final HomeStoragePhotoHeadersGridViewAdapter adapter = photoHeadersGridViewAdapter;
		if (adapter != null) {

			final List<HomeStorageImageFileInfo> imageFileInfos = adapter.getImageFileInfoList();
			if (imageFileInfos != null && imageFileInfos.size() > 0) {

				List<String> bookmarkList = new ArrayList<String>();				
				for (int i = 0; i < imageFileInfos.size(); i ++) {

					String bookmark = imageFileInfos.get(i).getImageBookmark();
					bookmarkList.add(bookmark);
				}

				if (bookmarkList.size() > 0) {
					final List<String> bookmarkListCopy = bookmarkList;
					multiDeleteDialog(getActivity(), bookmarkListCopy);
				}
			}
			else {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Collects bookmarks the same way as multiDelete, but starts the copy to the cloud at once,
	 * with no confirmation dialog.
	 */
	private void multiCopyToCloud() {

		final HomeStoragePhotoHeadersGridViewAdapter adapter = photoHeadersGridViewAdapter;
		if (adapter != null) {

			final List<HomeStorageImageFileInfo> imageFileInfos = adapter.getImageFileInfoList();
			if (imageFileInfos != null && imageFileInfos.size() > 0) {

				List<String> bookmarkList = new ArrayList<String>();				
				for (int i = 0; i < imageFileInfos.size(); i ++) {

					String bookmark = imageFileInfos.get(i).getImageBookmark();
					bookmarkList.add(bookmark);
				}

				if (bookmarkList.size() > 0) {
					final List<String> bookmarkListCopy = bookmarkList;
					doMultiCopyToCloudTask(getActivity(), bookmarkListCopy);
				}
			}
			else {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Confirmation dialog for deletion: OK runs doMultiDeleteTask with the given bookmarks, and
	 * Cancel calls select to leave select mode without deleting anything.
	 */
	private void multiDeleteDialog(final Activity context, final List<String> bookmarkList) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setTitle(R.string.dialog_delete_title);
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.show_message_dialog, null, false);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(R.string.dialog_delete_message);
		builder.setView(view);

		builder.setOnCancelListener(null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doMultiDeleteTask(context, bookmarkList);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				select();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Uses the single-file endpoint for exactly one bookmark and the multi-file endpoint
	 * otherwise; three bookmarks, for example, go to the files/delete URL. On code 200 it reloads
	 * the whole view through refresh. Any other code shows the server's error message if a body
	 * came back, or a generic failure toast if not.
	 */
	private void doMultiDeleteTask(final Activity context, final List<String> bookmarkList) {

		progressBar.setVisibility(View.VISIBLE);

		String urlToService = null;

		if (bookmarkList.size() == 1) {
			urlToService = mUrlToFileDeleteInDMS;
		}
		else {
			urlToService = mUrlToFilesDeleteInDMS;
		}

		new HsMultiOperationTask(context, urlToService, mUserToken, mUserAgent, 
				mRgId, bookmarkList, BODY_TYPE) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {

				// Select mode is left before the result is checked, so the toolbar is restored
				// whether the call succeeded or not.
				select();

				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString();

					Log.i(TAG, "==== Multi Delete Files Response ====");
					Log.i(TAG, "Code: " + code);

					if (code == 200) {
						Log.i(TAG, "Delete Files successfully!");

						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, context.getResources().getString(R.string.hs_delete_files_successfully), Toast.LENGTH_SHORT).show();
						refresh(context);
					}
					else {
						progressBar.setVisibility(View.GONE);
						if (jsonString != null) {
							HomeStorageJsonReaders parser = new HomeStorageJsonReaders(jsonString);
							parser.getErrorCode();
							String errorMsg = parser.getErrorMessage();

							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Message: " + errorMsg);
						}
						else {
							Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}
	
	/**
	 * Chooses the endpoint and handles errors the same way as doMultiDeleteTask. On success it
	 * only shows a toast and keeps the loaded photos as they are, with no reload.
	 */
	private void doMultiCopyToCloudTask(final Activity context, final List<String> bookmarkList) {

		progressBar.setVisibility(View.VISIBLE);

		String urlToService = null;

		if (bookmarkList.size() == 1) {
			urlToService = mUrlToCopyFileFromDMSToCloud;
		}
		else {
			urlToService = mUrlToCopyFilesFromDMSToCloud;
		}

		new HsMultiOperationTask(context, urlToService, mUserToken, mUserAgent, 
				mRgId, bookmarkList, BODY_TYPE) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {

				select();

				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString();

					Log.i(TAG, "==== Multi Copy To Cloud Response ====");
					Log.i(TAG, "Code: " + code);

					if (code == 200) {
						Log.i(TAG, "Multi Copy To Cloud successfully!");

						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, context.getResources().getString(R.string.hs_copy_files_from_home_to_cloud_successfully), Toast.LENGTH_SHORT).show();
					}
					else {
						progressBar.setVisibility(View.GONE);
						if (jsonString != null) {
							HomeStorageJsonReaders parser = new HomeStorageJsonReaders(jsonString);
							String msg = parser.getErrorMessage();
							
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Message: " + msg);
						}
						else {
							Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Resets all paging and load state, drops the adapter and restarts the load chain from the
	 * server list. Controls that need loaded images are disabled until the first image group of
	 * the new load enables them. The sort receiver repeats this same reset inline, so any new
	 * state field must be reset in both places.
	 */
	private void refresh(final Activity context) {

		sortImageView.setEnabled(false);
		displayImageView.setEnabled(false);
		airBeamImageTextView.setEnabled(false);
		
		this.lastNeedCount = 0;
		this.currentStartIndex = 0;
		this.nextStartIndex = 0;
		
		if (photoHeadersGridViewAdapter != null) {
			// The adapter is emptied and dropped; the first image group of the new load creates a
			// fresh adapter and sets it on the grid view.
			photoHeadersGridViewAdapter.setContentClear();
			photoHeadersGridViewAdapter = null;
		}
		
		yearPosition = 0;
		this.homeStorageYearFileInfoList.clear();
		itemsCount = 0;
		taskComplete = false;
		
		progressBar.setVisibility(View.VISIBLE);
		getYearMonthFileInfoListTask(context, mUrlToGetServer);
	}


	/**
	 * First step of the load chain: fetches the server list. On code 200 it picks a server with
	 * parseToServerInfo, appends a fixed path plus sort and fmt query parameters to that server's
	 * URL, and passes the result to getYearFileInfoTask. No matching server, codes 404 and 503,
	 * any other code and a null response all end in displayEmptyView; each case except the missing
	 * server also shows a toast.
	 */
	private void getYearMonthFileInfoListTask(final Activity context, String urlToGetServer) {

		Log.i(TAG, "urlToGetServer: " + urlToGetServer);

		// A cancelled AsyncTask does not run onPostExecute, so the previous chain stops at its
		// current step instead of continuing into the new load. The later steps only overwrite
		// loadTask, so this is the one place where a chain is stopped.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		loadTask = new HsHttpGetResponseTask(context, urlToGetServer, authorization) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {

				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString();
					String exceptionMessage = responseFileInfo.getExceptionMessage();

					Log.i(TAG, "CODE: " + code);
					Log.i(TAG, "exceptionMessage: " + exceptionMessage);

					if (code == 200) {
						HomeStorageServerFileInfo fileInfo = parseToServerInfo(jsonString);
						if (fileInfo != null) {
							String url = fileInfo.getServerUrl();
							
							String urlToGetYear = HomeStorageUtils.appendUrl(url + "%243/IB.,picture/date", 
									"sort", "title=descending", "fmt", "json");
							
							getYearFileInfoTask(context, urlToGetYear);
						}
						else {
							displayEmptyView();

							Log.e(TAG, "No data in Server, please connect Jungle...");
						}
					}
					else if (code == 404) {
						displayEmptyView();

						Toast.makeText(context, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
					}
					else if (code == 503) {

						displayEmptyView();

						Toast.makeText(context, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
					}
					else {
						displayEmptyView();

						Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					displayEmptyView();

					Toast.makeText(context, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Second step of the chain. It parses the year entries, reverses them when sortReverse is set,
	 * and appends them to homeStorageYearFileInfoList before passing that list to getMonthTask,
	 * which starts at yearPosition. Error handling matches the server-list step.
	 */
	private void getYearFileInfoTask(final Activity context, String urlToGetYear) {

		Log.i(TAG, "urlToGetYear: " + urlToGetYear);

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		loadTask = new HsHttpGetResponseTask(context, urlToGetYear, authorization) {

			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {

				if (responseFileInfo != null) {
					int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo.getJsonString();
					String exceptionMessage = responseFileInfo.getExceptionMessage();

					Log.i(TAG, "CODE: " + code);

					if (code == 200) {

						List<HomeStorageYearFileInfo> fileInfos = parseToYearInfo(jsonString);
						if (fileInfos != null && fileInfos.size() > 0) {
							
							List<HomeStorageYearFileInfo> yearList = fileInfos;
							// Reversal happens on the client; the request's sort parameter is the
							// same in both directions.
							if (sortReverse) {
								yearList = reverseYearList(yearList);
							}

							homeStorageYearFileInfoList.addAll(yearList);

							getMonthTask(context, homeStorageYearFileInfoList);
						}
						else {
							displayEmptyView();

							Log.e(TAG, "No data in Server, please connect Jungle...");
						}
					}
					else if (code == 404) {

						displayEmptyView();

						Toast.makeText(context, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
					}
					else if (code == 503) {

						displayEmptyView();

						Toast.makeText(context, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
					}
					else {

						displayEmptyView();

						Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					displayEmptyView();

					Toast.makeText(context, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Ends a failed or empty load: hides the progress bar and lets setEmptyView decide whether the
	 * empty message shows.
	 */
	private void displayEmptyView () {

		progressBar.setVisibility(View.GONE);
		setEmptyView();
	}

	/**
	 * Loads the month headers one year at a time. It takes the year at yearPosition, moves
	 * yearPosition on, and runs the month task for that single year. Once every year has been
	 * taken it does nothing, which ends the automatic chain in the images tasks' onPostExecute.
	 */
	private void getMonthTask(final Activity context, List<HomeStorageYearFileInfo> yearFileInfoList) {

		List<HomeStorageYearFileInfo> yearInfoList = new ArrayList<HomeStorageYearFileInfo>();

		if (yearPosition < yearFileInfoList.size()) {

			HomeStorageYearFileInfo yearInfo = yearFileInfoList.get(yearPosition);

			yearInfoList.add(yearInfo);
			yearPosition = yearPosition + 1;

			String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
			String authorization = "Bearer " + deviceToken;

			Log.i(TAG, "==== Authorization ====");

			loadTask = new HomeStorageGetMonthTask(context, yearInfoList, sortReverse, authorization) {

				@Override
				protected void onPostExecute(List<HomeStorageYearMonthFileInfo> yearMonthFileInfoList0) {
					if (yearMonthFileInfoList0 != null && yearMonthFileInfoList0.size() > 0) {

						yearMonthFileInfoList.clear();
						// The headers of the previous year are discarded, so lastHeaderIndex from
						// now on refers to this year's list.
						yearMonthFileInfoList.addAll(yearMonthFileInfoList0);

						if (yearMonthFileInfoList != null && yearMonthFileInfoList.size() > 0) {

							imagesSum = 0;

							for (int i = 0; i < yearMonthFileInfoList.size(); i++) {
								HomeStorageYearMonthFileInfo fileInfo = yearMonthFileInfoList.get(i);
								String childCount = fileInfo.getChildCount();
								// Integer.parseInt throws NumberFormatException if a child count
								// is not a decimal integer. For example, counts 12, 10 and 15 give
								// an imagesSum of 37.
								imagesSum = imagesSum + Integer.parseInt(childCount);
							}

							getImagesFileInfoTask(context, yearMonthFileInfoList);
						}
						else {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(context, context.getResources().getString(R.string.hs_month_null), 
									Toast.LENGTH_SHORT).show();
						}
					}
					else {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, context.getResources().getString(R.string.hs_month_null), 
								Toast.LENGTH_SHORT).show();
					}

					// Runs after both outcomes, so the empty message matches whether an adapter
					// with items exists.
					setEmptyView();
				}

			}.execute();
		}
	}

	/**
	 * Loads the first page of the current year's month headers. sendCurrentTitleIndexFileInfo
	 * picks the headers and sets currentStartIndex and lastNeedCount, which go to the images task
	 * together with the header list. Each group the task publishes either creates the adapter or
	 * is appended to it.
	 */
	private void getImagesFileInfoTask(final Activity context, List<HomeStorageYearMonthFileInfo> fileInfoList) {

		// Cleared here so that a footer pull made while this page loads is refused; onPostExecute
		// sets it again.
		taskComplete = false;

		List<HomeStorageYearMonthFileInfo> curFileInfoList = sendCurrentTitleIndexFileInfo(fileInfoList);

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		loadTask = new HomeStorageGetImagesFileInfoTask(context, curFileInfoList, currentStartIndex, lastNeedCount, authorization) {

			@Override
			protected void onProgressUpdate (HomeStorageImageGroupFileInfo ... imageGroupFileInfo) {

				// The first group of a load creates the adapter. The constructor that takes group
				// id, server address and file server is used only when the fragment was opened
				// with arguments.
				if (photoHeadersGridViewAdapter == null) {

					addImageGroupFileInfo(imageGroupFileInfo[0]);
					Log.i(TAG, imageGroupFileInfo[0].getDate());

					if (isFromMyRG) {
						photoHeadersGridViewAdapter = new HomeStoragePhotoHeadersGridViewAdapter(context, 
								getImageGroupFileInfos(), mImageFetcher, mGridViewStatus, mInSelectState);
					}
					else {
						photoHeadersGridViewAdapter = new HomeStoragePhotoHeadersGridViewAdapter(context, 
								getImageGroupFileInfos(), mImageFetcher, mGridViewStatus, mInSelectState,
								mRgId, mServerIpAddress, mFileServer);
					}

					stickyGridHeadersGridView.setAdapter(photoHeadersGridViewAdapter);
				}
				else {

					Log.i(TAG, imageGroupFileInfo[0].getDate());
					photoHeadersGridViewAdapter.setImageGroupFileInfoList(imageGroupFileInfo[0]);
				}

				// Once any group is shown, the progress bar is hidden and the controls that act on
				// loaded images are enabled.
				progressBar.setVisibility(View.GONE);
				
				if (photoHeadersGridViewAdapter != null) {
					displayImageView.setEnabled(true);
					sortImageView.setEnabled(true);
					transferImageView.setEnabled(true);
					airBeamImageTextView.setEnabled(true);
				}

				setEmptyView();
			}

			@Override
			protected void onPostExecute(Void result) {

				taskComplete = true;

				// If this page added fewer items than a full page, the next year's months are
				// loaded without waiting for a footer pull. For example, with a page count of 30:
				// itemsCount 0 and 12 items now gives 12 < 30, so the next year loads. Thirty new
				// items would stop the chain here until the user pulls.
				if ((getItemsCount() - itemsCount) < ONE_PAGE_COUNT) {
					itemsCount = getItemsCount();

					getMonthTask(context, homeStorageYearFileInfoList);
				}
				else {
					itemsCount = getItemsCount();
				}
			}

		}.execute();
	}

	/**
	 * Shows the empty message when there is no adapter or the adapter has no items, and hides it
	 * otherwise.
	 */
	private void setEmptyView() {

		if (photoHeadersGridViewAdapter != null) {

			if (photoHeadersGridViewAdapter.getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
			}
			else {
				mEmptyView.setVisibility(View.GONE);
			}
		}
		else {

			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * if needCount < imageFileInfoSum, split the date files
	 */
	public List<HomeStorageYearMonthFileInfo> sendCurrentTitleIndexFileInfo (List<HomeStorageYearMonthFileInfo> title10List) {

		// Walks the headers from the start, adding each one to the page, until their child counts
		// reach the page count. An exact fill leaves lastNeedCount at 0. An overshoot sets
		// lastNeedCount to the number of items still needed from the last header, and
		// nextStartIndex to where the next page resumes in it. Example with page 30 and counts 12,
		// 10, 15: 12 and 22 stay below 30, then 37 overshoots, giving all three headers,
		// lastHeaderIndex 2, lastNeedCount 8, currentStartIndex 0 and nextStartIndex 8.
		List<HomeStorageYearMonthFileInfo> curFileInfoList = new ArrayList<HomeStorageYearMonthFileInfo>();		

		int needCount = ONE_PAGE_COUNT;
		int tempSum = 0;
		int i = 0;
		for (i = 0; i < title10List.size(); i ++) {

			// Set before the check, so after the loop it names the last header added. If the
			// headers never fill the page, the loop ends on the final header and lastNeedCount and
			// both start indexes keep their earlier values.
			lastHeaderIndex = i;

			HomeStorageYearMonthFileInfo fileInfo = title10List.get(i);

			curFileInfoList.add(fileInfo);

			String childCount = fileInfo.getChildCount();
			int count = Integer.parseInt(childCount);

			if ((tempSum + count) < needCount) {
				tempSum = tempSum + count;
			}
			else if ((tempSum + count) == needCount){

				lastNeedCount = 0;

				// The page starts where the previous one said to resume; the resume point is then
				// cleared because this page ends on a header boundary.
				currentStartIndex = nextStartIndex;
				nextStartIndex = 0;

				break;
			}
			else {

				lastNeedCount = needCount - tempSum;
				currentStartIndex = nextStartIndex;
				nextStartIndex = lastNeedCount;

				break;
			}
		}

		return curFileInfoList;
	}

	/**
	 * if lastNeedCount < imageFileInfoSum, split the date files
	 */
	public List<HomeStorageYearMonthFileInfo> sendNextTitleIndexFileInfo (List<HomeStorageYearMonthFileInfo> title10List) {

		// Builds the page that follows the one recorded in lastHeaderIndex, lastNeedCount and
		// nextStartIndex, using the same fill rule as sendCurrentTitleIndexFileInfo. Reaching the
		// last header without filling the page clears lastNeedCount and nextStartIndex, and
		// onFooterRefresh then treats the year as finished.
		List<HomeStorageYearMonthFileInfo> nextFileInfoList = new ArrayList<HomeStorageYearMonthFileInfo>();		

		int needCount = ONE_PAGE_COUNT;
		int tempSum = 0;
		int i = 0;

		// A lastNeedCount of 0 means the previous page ended on a header boundary, so this page
		// starts with the following header.
		if (lastNeedCount == 0) {
			for (i = lastHeaderIndex + 1; i < title10List.size(); i ++) {                               

				lastHeaderIndex = i;

				HomeStorageYearMonthFileInfo fileInfo = title10List.get(i);
				nextFileInfoList.add(fileInfo);

				String childCount = fileInfo.getChildCount();
				int count = Integer.parseInt(childCount);

				if ((tempSum + count) < needCount) {
					tempSum = tempSum + count;
				}
				else if ((tempSum + count) == needCount){

					lastNeedCount = 0;

					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;

					break;
				}
				else {

					lastNeedCount = needCount - tempSum;
					currentStartIndex = nextStartIndex;
					nextStartIndex = lastNeedCount;

					break;
				}

				if (i == title10List.size() - 1) {

					lastNeedCount = 0;

					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;
				}				
			}

			return nextFileInfoList;
		}
		else {	

			// Otherwise the previous page stopped partway through header lastHeaderIndex, so that
			// header is taken again and only its remaining items count toward the page.
			for (i = lastHeaderIndex; i < title10List.size(); i ++) {

				int savedLastHeaderIndex = lastHeaderIndex;

				HomeStorageYearMonthFileInfo fileInfo = title10List.get(i);
				nextFileInfoList.add(fileInfo);

				String subsequentChildCount = fileInfo.getChildCount();
				int count = Integer.parseInt(subsequentChildCount);

				// Only the first header is partial, since nextStartIndex of its items were already
				// loaded. Continuing the example of counts 12, 10, 15 with nextStartIndex 8,
				// header 2 counts 15 - 8 = 7.
				if (i == lastHeaderIndex) {
					count = Integer.parseInt(subsequentChildCount) - nextStartIndex;
				}

				// Updated after the partial-header check, so on later iterations i no longer
				// equals lastHeaderIndex.
				lastHeaderIndex = i;

				if ((tempSum + count) < needCount) {
					tempSum = tempSum + count;
				}
				else if ((tempSum + count) == needCount){

					lastNeedCount = 0;

					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;

					break;
				}
				else {

					lastNeedCount = needCount - tempSum;

					currentStartIndex = nextStartIndex;

					// When the page overshoots inside the header it resumed in, the new resume
					// point is measured from that header's start. Example with page 30 and one
					// header of 70: the first page leaves nextStartIndex at 30. Here count is 40,
					// so lastNeedCount is 30, currentStartIndex 30 and nextStartIndex 60. The next
					// call counts 10, reaches the end and loads from 60 with lastNeedCount 0.
					if (i == savedLastHeaderIndex) {
						nextStartIndex = currentStartIndex + lastNeedCount;
					}
					else {
						nextStartIndex = lastNeedCount;
					}

					break;
				}

				// In the trace for counts 12, 10, 15 resuming at 8: 7 < 30 and header 2 is the
				// last, so the page loads from offset 8 with lastNeedCount 0 and the year counts
				// as finished.
				if (i == title10List.size() - 1) {

					lastNeedCount = 0;

					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;
				}	
			}

			return nextFileInfoList;
		}
	}

	/**
	 * Shows one radio button per renderer. Clicking one dismisses the dialog and starts
	 * getSupportToPlayFileInfoTask with that renderer's bookmark, its URL and its position in the
	 * list. The dialog has no buttons, and closing it any other way simply ends the cast, because
	 * the caller has already hidden the progress bar.
	 */
	public void dialogChooseRenderer(Activity context, 
			List<HomeStorageRendererFileInfo> rendererFileInfos,
			List<HomeStorageImageFileInfo> imageFileInfos) {

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = inflater.inflate(R.layout.hs_dialog_choose_renderer, null);
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.choose_renderer_radio_group);
		radioGroup.setOrientation(RadioGroup.VERTICAL);

		builder.setTitle(context.getResources().getString(R.string.hs_choose_renderer));
		builder.setView(view);

		final AlertDialog dialog = builder.create();

		if (rendererFileInfos.size() != 0) {

			RadioButton[] radioButtons = new RadioButton[rendererFileInfos.size()];

			for (int i = 0; i < rendererFileInfos.size(); i ++) {

				final HomeStorageRendererFileInfo fileInfo = rendererFileInfos.get(i);

				radioButtons[i] = new RadioButton(context);
				radioButtons[i].setText(fileInfo.getRendererTitle());
				radioButtons[i].setTextColor(context.getResources().getColor(R.color.hs_white));

				// Copied into a final local so that each listener keeps its own index.
				final int position = i;

				radioButtons[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						progressBar.setVisibility(View.VISIBLE);

						String rendererBookmark = fileInfo.getRendererBookmark();
						String rendererUrl = fileInfo.getRendererUrl();   

						getSupportToPlayFileInfoTask(context, rendererBookmark, rendererUrl, position, imageFileInfos);
					}
				});

				radioGroup.addView(radioButtons[i]);
			}
		}

		dialog.show();
	}

	/**
	 * Asks the server which of the images the chosen renderer can play, and reports how many it
	 * cannot; 5 chosen and 3 playable, for example, shows 2. If at least one image is playable,
	 * the renderer is cleared and addFilesToRendererTask continues with the playable images only.
	 * No playable image ends the chain with a toast.
	 */
	private void getSupportToPlayFileInfoTask(final Activity context, final String rendererBookmark, 
			final String rendererUrl, final int index, final List<HomeStorageImageFileInfo> imageFileInfos) {

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " +  deviceToken;

		Log.i(TAG, "==== Authorization ====");

		new HomeStorageGetCanPlayImagesFileInfoTask(getActivity(), mUrlToCanPlay, rendererBookmark,
				imageFileInfos, authorization) {

			@Override
			protected void onPostExecute(List<HomeStorageImageFileInfo> supportImageFileInfoList) {

				if (supportImageFileInfoList != null && supportImageFileInfoList.size() > 0) {

					if (supportImageFileInfoList.size() < imageFileInfos.size()) {

						int differentNum = imageFileInfos.size() - supportImageFileInfoList.size();							
						Toast.makeText(context, String.valueOf(differentNum) + 
								context.getResources().getString(R.string.hs_file_not_support_play), 
								Toast.LENGTH_SHORT).show();
					}

					new HomeStorageClearRendererTask(context, mUrlToClearRenderer,
							rendererBookmark, authorization) {

						@Override
						protected void onPostExecute(Boolean isClear) {

							// Images are added only after the clear call reports success; a failed
							// clear stops the chain with a toast.
							if (isClear) {
								addFilesToRendererTask(context, rendererBookmark, rendererUrl, index, supportImageFileInfoList);
							}
							else {
								progressBar.setVisibility(View.GONE);

								Toast.makeText(context, context.getResources().getString(R.string.hs_clear_renderer_failed),
										Toast.LENGTH_SHORT).show();
							}

						}

					}.execute();
				}
				else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, context.getResources().getString(R.string.hs_file_not_support_play_all),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Adds the playable images to the renderer at the chosen index, reports how many were not
	 * added, and starts playback with the images the server did add. If nothing was added, the
	 * chain ends with a toast.
	 */
	private void addFilesToRendererTask(final Activity context, final String rendererBookmark, final String rendererUrl, 
			final int index, final List<HomeStorageImageFileInfo> supportImageFileInfoList) {

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		new HomeStorageAddImagesToRendererTask(context, mUrlToAddFilesToRenderer,
				rendererBookmark, index, supportImageFileInfoList, authorization) {

			@Override
			protected void onPostExecute(List<HomeStorageImageFileInfo> addedImageFileInfoList) {

				if (addedImageFileInfoList != null && addedImageFileInfoList.size() > 0) {

					if (addedImageFileInfoList.size() < supportImageFileInfoList.size()) {

						int differentNum = supportImageFileInfoList.size() - addedImageFileInfoList.size();							
						Toast.makeText(context, String.valueOf(differentNum)  + 
								context.getResources().getString(R.string.hs_file_do_not_add_to_renderer), 
								Toast.LENGTH_SHORT).show();
					}

					startPlayMediaInRendererTask(context, rendererBookmark, rendererUrl, addedImageFileInfoList);
				}
				else {
					progressBar.setVisibility(View.GONE);

					Toast.makeText(context, context.getResources().getString(R.string.hs_file_do_not_add_to_renderer_all),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Starts playback on the renderer and, on success, opens the image control screen described by
	 * the first added image.
	 */
	private void startPlayMediaInRendererTask(final Activity context, final String rendererBookmark, 
			final String rendererUrl, final List<HomeStorageImageFileInfo> addedImageFileInfoList) {

		String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
		String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		new HomeStoragePlayMediaInRendererTask(context, mUrlToPlayInRenderer, rendererBookmark,
				authorization){

			@Override
			protected void onPostExecute(Boolean isPlayed) {

				if (isPlayed) {

					progressBar.setVisibility(View.GONE);

					Intent intent = new Intent();
					intent.setClass(context, HomeStorageAirBeamControlImageActivity.class);
					Bundle bundle = new Bundle();

					// The caller passes only a non-empty list, so index 0 exists; only the first
					// image's details travel to the control screen.
					HomeStorageImageFileInfo fileInfo = addedImageFileInfoList.get(0);

					bundle.putString("title", fileInfo.getImageTitle());
					bundle.putString("bookmark", fileInfo.getImageBookmark());
					bundle.putString("thumbnailUrl", fileInfo.getImageThumbnailUrl());
					bundle.putString("size", fileInfo.getImageSize());
					// The duration key carries the image date.
					bundle.putString("duration", fileInfo.getImageDate());
					bundle.putString("rendererBookmark", rendererBookmark);
					bundle.putString("rendererUrl", rendererUrl);
					bundle.putBoolean("is_from_my_rg", isFromMyRG);
					// For a fragment opened with arguments, the group id and server details are
					// passed on under the same keys getDataFromIntent reads from arguments.
					if (!isFromMyRG) {
						bundle.putString("rg_id", mRgId);
						bundle.putString("dms_server", mServerIpAddress);
						bundle.putString("file_server", mFileServer);
					}

					intent.putExtras(bundle);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);

				}
				else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, context.getResources().getString(R.string.hs_play_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Restarts the full load. The pull header is completed at once, while the progress bar stays
	 * up for the ongoing load.
	 */
	@Override
	public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
		refresh(getActivity());

		pullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Loads the next page; while a page is still loading it only shows a wait message. If the
	 * current year is fully loaded, the next year is fetched, or a no-more-data message shows when
	 * every year has been used. Otherwise sendNextTitleIndexFileInfo picks the next page, and an
	 * images task appends it to the existing adapter.
	 */
	@Override
	public void onFooterRefresh(HomeStoragePullToRefreshView view) {

		progressBar.setVisibility(View.VISIBLE);

		final Activity context = getActivity();

		// This early return must complete the footer itself, because the completion call at the
		// end of the method is skipped.
		if (!taskComplete) {
			pullToRefreshView.onFooterRefreshComplete();

			Toast.makeText(context, context.getResources().
					getString(R.string.hs_loading_data), Toast.LENGTH_SHORT).show();
			return;
		}

		// With five month headers, for example, lastHeaderIndex 4 and lastNeedCount 0 means the
		// year is finished. lastHeaderIndex 4 with lastNeedCount 8 means header 4 was only partly
		// loaded, so another page is built from it.
		if (lastHeaderIndex == yearMonthFileInfoList.size() - 1) {
			if (lastNeedCount == 0) {
				if (yearPosition < homeStorageYearFileInfoList.size()) {

					taskComplete = false;

					getMonthTask(context, homeStorageYearFileInfoList);
				}
				else {
					// taskComplete stays true, so later pulls keep showing this message until a
					// refresh.
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getActivity().getResources().
							getString(R.string.hs_pull_to_refresh_no_data), Toast.LENGTH_SHORT).show();
				}
			}
			else {
				List<HomeStorageYearMonthFileInfo> nextFileInfoList = sendNextTitleIndexFileInfo(yearMonthFileInfoList);

				if (photoHeadersGridViewAdapter != null) {
					// The bar is hidden at once when the adapter already holds as many items as
					// imagesSum, for example 37 of 37.
					if (photoHeadersGridViewAdapter.getCount() == imagesSum) {
						progressBar.setVisibility(View.GONE);
					}
				}

				taskComplete = false;

				String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
				String authorization = "Bearer " + deviceToken;

				Log.i(TAG, "==== Authorization ====");

				// These callbacks only append to an existing adapter; with a null adapter the
				// groups are dropped.
				loadTask = new HomeStorageGetImagesFileInfoTask(context, nextFileInfoList, currentStartIndex, lastNeedCount, authorization) {

					@Override
					protected void onProgressUpdate(HomeStorageImageGroupFileInfo ... imageGroupFileInfo) {

						if (photoHeadersGridViewAdapter != null) {
							photoHeadersGridViewAdapter.setImageGroupFileInfoList(imageGroupFileInfo[0]);
						}						

						progressBar.setVisibility(View.GONE);
					}

					@Override
					protected void onPostExecute(Void result) {

						taskComplete = true;

						// Same continuation rule as in getImagesFileInfoTask: fewer than a page of
						// new items loads the next year.
						if ((getItemsCount() - itemsCount) < ONE_PAGE_COUNT) {
							itemsCount = getItemsCount();

							getMonthTask(context, homeStorageYearFileInfoList);
						}
						else {
							itemsCount = getItemsCount();
						}
					}
				}.execute();
			}
		}
		else {
			// The last header of the year has not been reached yet, so the next page is built from
			// the headers that follow.
			List<HomeStorageYearMonthFileInfo> nextFileInfoList = sendNextTitleIndexFileInfo(yearMonthFileInfoList);

			if (photoHeadersGridViewAdapter != null) {
				if (photoHeadersGridViewAdapter.getCount() == imagesSum) {
					progressBar.setVisibility(View.GONE);
				}
			}

			taskComplete = false;

			String deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
			String authorization = "Bearer " + deviceToken;

			Log.i(TAG, "==== Authorization ====");

			loadTask = new HomeStorageGetImagesFileInfoTask(context, nextFileInfoList, currentStartIndex, lastNeedCount, authorization) {

				@Override
				protected void onProgressUpdate(HomeStorageImageGroupFileInfo ... imageGroupFileInfo) {

					if (photoHeadersGridViewAdapter != null) {
						photoHeadersGridViewAdapter.setImageGroupFileInfoList(imageGroupFileInfo[0]);
					}						

					progressBar.setVisibility(View.GONE);
				}

				@Override
				protected void onPostExecute(Void result) {

					taskComplete = true;

					if ((getItemsCount() - itemsCount) < ONE_PAGE_COUNT) {
						itemsCount = getItemsCount();

						getMonthTask(context, homeStorageYearFileInfoList);
					}
					else {
						itemsCount = getItemsCount();
					}
				}

			}.execute();
		}

		// Runs right after the task starts, so the footer closes before the page arrives.
		pullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * Used only before an adapter exists; later groups go straight to the adapter.
	 */
	public void addImageGroupFileInfo(HomeStorageImageGroupFileInfo imageGroupFileInfo) {
		imageGroupFileInfos.add(imageGroupFileInfo);
	}

	/**
	 * Returns the field itself, which the new adapter is built with.
	 */
	public List<HomeStorageImageGroupFileInfo> getImageGroupFileInfos() {
		return imageGroupFileInfos;
	}

	/**
	 * Returns a new list in reverse order and leaves the input as it was; an empty input gives an
	 * empty list.
	 */
	public static List<HomeStorageYearMonthFileInfo> reverseList(List<HomeStorageYearMonthFileInfo> inputList) {

		List<HomeStorageYearMonthFileInfo> outputList = new ArrayList<HomeStorageYearMonthFileInfo>();

		for (int i = inputList.size() - 1; i >= 0; i --) {

			HomeStorageYearMonthFileInfo reverseList = inputList.get(i);

			outputList.add(reverseList);
		}

		return outputList;
	}
	
	/**
	 * Same reversal for years; getYearFileInfoTask uses it when sortReverse is set.
	 */
	public static List<HomeStorageYearFileInfo> reverseYearList(List<HomeStorageYearFileInfo> inputList) {

		List<HomeStorageYearFileInfo> outputList = new ArrayList<HomeStorageYearFileInfo>();

		for (int i = inputList.size() - 1; i >= 0; i --) {

			HomeStorageYearFileInfo reverseList = inputList.get(i);

			outputList.add(reverseList);
		}

		return outputList;
	}

	/**
	 * On a matching broadcast, switches the toolbar to select mode. It hides the display, sort,
	 * transfer and cast buttons, shows discard and copy, and tells the adapter. The extra is read,
	 * but the state is then set to true, so every matching broadcast ends in select mode.
	 */
	public class GetSelectFilesStatusBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("cn.com.broadcast.files.select.photos".equals(intent.getAction())) {

				mInSelectState = intent.getBooleanExtra("files_select_status", false);

				displayImageView.setVisibility(View.GONE);
				sortImageView.setVisibility(View.GONE);			
				transferImageView.setVisibility(View.GONE);
				discardImageTextView.setVisibility(View.VISIBLE);
				copyToCloudImageTextView.setVisibility(View.VISIBLE);
				airBeamImageTextView.setVisibility(View.GONE);
				// While this icon shows, a click on the edit button goes to select, which leaves
				// the mode.
				editBtn.setImageResource(R.drawable.delete);

				mInSelectState = true;
				if (photoHeadersGridViewAdapter != null) {
					photoHeadersGridViewAdapter.setmInSelectState(mInSelectState);
				}
			}
		}		
	}

	/**
	 * Reloads in a new order when the broadcast asks for a direction other than sortByAsc;
	 * repeating the current direction does nothing. True sets sortReverse and shows the
	 * sortby_desc icon, while false clears it and shows sortby_asc.
	 */
	private class GetSortByStatusBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("cn.com.broadcast.sort.by.date".equals(intent.getAction())) {				

				Boolean sort_by_date = intent.getBooleanExtra("sort_by_date_asc", false);

				if (sort_by_date != sortByAsc) {

					sortByAsc = sort_by_date;

					if (!sortByAsc) {
						sortImageView.setImageResource(R.drawable.sortby_asc);
						sortReverse = false;
					}
					else {
						sortImageView.setImageResource(R.drawable.sortby_desc);
						sortReverse = true;
					}

					sortImageView.setEnabled(false);
					displayImageView.setEnabled(false);
					airBeamImageTextView.setEnabled(false);
					
					// Same state reset as in refresh, so that paging starts again from the first
					// year of the re-sorted list.
					lastNeedCount = 0;
					currentStartIndex = 0;
					nextStartIndex = 0;
					if (photoHeadersGridViewAdapter != null) {
						photoHeadersGridViewAdapter.setContentClear();
						photoHeadersGridViewAdapter = null;
					}
					yearPosition = 0;
					homeStorageYearFileInfoList.clear();
					itemsCount = 0;
					taskComplete = false;
					progressBar.setVisibility(View.VISIBLE);
					getYearMonthFileInfoListTask(getActivity(), mUrlToGetServer);
				}
			}
		}		
	}

	/**
	 * Hiding the fragment drops the adapter, and showing it again reloads everything through
	 * refresh, which also cancels any load still in progress.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (hidden) {
			if (photoHeadersGridViewAdapter != null) {
				photoHeadersGridViewAdapter.setContentClear();
				photoHeadersGridViewAdapter = null;
			}
		}
		else {
			refresh(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		// Removes the receivers that onCreateView registered.
		super.onDestroy();
		
		unregisterBroadcast();
	}

	// Get original photos items from photoHeadersGridViewAdapter
	private int getItemsCount() {

		if (photoHeadersGridViewAdapter != null) {
			return photoHeadersGridViewAdapter.getCount();
		}

		return 0;
	}

	/**
	 * Picks one server from the list response. The title, URL and bookmark lists must be non-null,
	 * equally long and non-empty; otherwise it logs and returns null. With
	 * APIConstants.IS_LOCAL_SERVER set it takes the first entry whose local-device flag is the
	 * text true, and otherwise the first entry with a fixed title. In both cases the result
	 * carries that fixed title, and null means no entry matched.
	 */
	private HomeStorageServerFileInfo parseToServerInfo (String jsonString) {

		List<String> itemTitleList;
		List<String> itemUrlList;
		List<String> itemIsLocalDeviceList;
		List<String> itemBookmarkList;
		HomeStorageServerFileInfo fileInfo = null;

		HomeStorageJsonReaders parser = new HomeStorageJsonReaders(jsonString);
		itemTitleList = parser.getItemTitle();
		itemUrlList = parser.getItemUrl();
		itemIsLocalDeviceList = parser.getItemIsLocalDevice();
		itemBookmarkList = parser.getItemBookmark();

		if ((itemTitleList != null) &&(itemUrlList != null) && (itemBookmarkList != null) &&
				(itemTitleList.size() == itemUrlList.size()) &&
				(itemTitleList.size() == itemBookmarkList.size()) && (itemTitleList.size() > 0)) {

			String title;

			for (int i = 0; i < itemTitleList.size(); i ++) {

				title = itemTitleList.get(i);

				if (APIConstants.IS_LOCAL_SERVER) {

					if (itemIsLocalDeviceList.get(i).equals("true")) {

						fileInfo = new HomeStorageServerFileInfo("Fennofen Router", itemUrlList.get(i),
								itemBookmarkList.get(i));

						return fileInfo;
					}
				}
				else {

					if (title.equals("Fennofen Router")) {

						fileInfo = new HomeStorageServerFileInfo("Fennofen Router", itemUrlList.get(i),
								itemBookmarkList.get(i));

						return fileInfo;
					}
				}
			}
		}
		else {

			Log.e(TAG, "ERROR: some field are null after json read");
		}

		return fileInfo;
	}

	/**
	 * Pairs each year title with its URL in response order. Unequal or empty lists give null
	 * rather than an empty list, so callers check for both.
	 */
	private List<HomeStorageYearFileInfo> parseToYearInfo (String jsonString) {

		List<HomeStorageYearFileInfo> yearFileInfoList = new ArrayList<HomeStorageYearFileInfo>();

		List<String> itemTitleList;
		List<String> itemUrlList;
		HomeStorageJsonReaders parser = new HomeStorageJsonReaders(jsonString);

		itemTitleList = parser.getItemTitle();
		itemUrlList = parser.getItemUrl();

		if ((itemTitleList != null) &&(itemUrlList != null) && 
				(itemTitleList.size() == itemUrlList.size()) && 
				(itemUrlList.size() > 0)) {

			String title;
			String url;

			for (int i = 0; i < itemTitleList.size(); i ++) {

				title = itemTitleList.get(i);
				url = itemUrlList.get(i);

				HomeStorageYearFileInfo fileInfo = new HomeStorageYearFileInfo(title, url);

				yearFileInfoList.add(fileInfo);
			}
		}
		else {

			Log.e(TAG, "ERROR: some field are null after json read");
			yearFileInfoList = null;
		}

		return yearFileInfoList;
	}
	
	/**
	 * Shows the mini playback bar with the title, the thumbnail loaded through the grid's fetcher,
	 * and a Now Playing line of current time slash duration; extras of 00:10 and 03:00, for
	 * example, read Now Playing 00:10/03:00. Clicking the bar reopens the control screen.
	 */
	public class GetMiniBarDataBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(intent.getAction())) {

				airBeamTopbarLayout.setVisibility(View.VISIBLE);
				
				String title = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
				String duration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
				String thumbUrl = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
				String playCurTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);
				
				airBeamTitleView.setText(title);
				airBeamInfoView.setText("Now Playing " + playCurTime + "/" + duration);
				mImageFetcher.loadImage(thumbUrl, airBeamThumbnailView);
			}			
		}
	}
	
	/**
	 * Hides the mini playback bar; it stays hidden until the next mini-data broadcast.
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
