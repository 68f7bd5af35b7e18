/*
 * Shows the home-storage video library as title-index groups under sticky grid headers, loaded
 * page by page from a media server, and runs search, delete, copy-to-cloud and casting to a
 * renderer for the adapter's videos. Loading is a chain of async tasks: a server lookup picks one
 * server from the returned list, its title index is fetched, then HomeStorageGetVideosFileInfoTask
 * publishes groups into the adapter, and pulling up loads the next page. The paging counters
 * lastTitleIndex, lastNeedCount, currentStartIndex and nextStartIndex are shared between the
 * page-slicing methods and each new loader; refresh, a sort change and becoming visible reset them
 * and drop the adapter before reloading. Broadcast receivers registered in onCreateView and
 * removed in onDestroy carry the sort choice, selection mode and the mini player bar state.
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
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageVideoHeadersListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageServerFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageTitleIndexFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.response.HsHttpGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.response.HsMultiOperationTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetTitleIndexTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetVideosFileInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Handles both pull-to-refresh directions itself: pulling the header reloads from the first page,
 * pulling the footer slices and loads the next page.
 */
public class HomeStorageVideosGroupFragment extends Fragment implements
		HomeStoragePullToRefreshView.OnFooterRefreshListener,
		HomeStoragePullToRefreshView.OnHeaderRefreshListener {
	private static final String TAG="HomeStorageVideosGroupFragment";
	
	/**
	 * Sent as the search_type extra when the search results screen is opened.
	 */
	private static final String type = "videoItem";
	
		// Broadcast
	private GetSortByStatusBroadcast getSortByStatusBroadcast;
	private GetSelectFilesStatusBroadcast getSelectFilesStatusBroadcast;
	private GetMiniBarDataBroadcast getMiniBarDataBroadcast;
	private GetStopAirPlayBroadcast getStopAirPlayBroadcast;

	private HomeStoragePopupUtils homeStoragePopupUtils;

	// View
	private ImageView toggleBtn;
	private ImageView clearView;
	private Button searchStartBtn;
	private EditText searchEditView;
	private ImageView editBtn;
	private ImageView displayImageView;
	private TextView titleView;
	private TextView mEmptyView;
	
	private ImageView sortImageView;
	private ImageView transferImageView;
	private ImageTextView discardImageTextView;
	private ImageTextView copyToCloudImageTextView;
	private ImageTextView airBeamImageTextView;
	
	private ImageView airBeamThumbnailView;
	private TextView airBeamTitleView;
	private TextView airBeamInfoView;
	
	private LinearLayout airBeamTopbarLayout;

	private ProgressBar progressBar;
	private HomeStoragePullToRefreshView pullToRefreshView;
	private StickyGridHeadersGridView stickyGridHeadersGridView;
	private HomeStorageVideoHeadersListViewAdapter videoHeadersListViewAdapter;

	// Data
	private Boolean mGridViewStatus = false;
	/**
	 * True while the discard and copy-to-cloud buttons replace sort and transfer; passed to the
	 * adapter whenever it changes and to every new adapter.
	 */
	private Boolean mInSelectState = false;
	
	// Data for Lazy
	private List<HomeStorageTitleIndexFileInfo> titleIndexFileInfoList;
	/**
	 * Backs the adapter built for the first published group; later groups go to the adapter
	 * directly rather than into this list.
	 */
	private List<HomeStorageVideoGroupFileInfo> videoGroupFileInfoList;

	// View for GridView or Video with Image
	private int mImageThumbSizeWidth;
	private int mImageThumbSizeHeight;
	private int mImageThumbSpacing;
	private HomeStorageImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Number of video items one page aims to load; the slicing methods compare running child
	 * counts against it.
	 */
	private static final int ONE_PAGE_COUNT = APIConstants.ONE_VIDEO_PAGE_LOAD_COUNT;

	/**
	 * How many items the current page takes from its last group when that group straddles the page
	 * boundary; 0 means the page ended exactly on a group boundary or the index ran out.
	 */
	private int lastNeedCount = 0;
	/**
	 * Position, in the ordered title index, of the last group the most recent slice reached.
	 */
	private int lastTitleIndex = 0;
	/**
	 * Offset inside the first group of the current page at which loading starts; handed to each
	 * loader.
	 */
	private int currentStartIndex = 0;
	/**
	 * Offset inside the straddling group at which the following page resumes.
	 */
	private int nextStartIndex = 0; 
	/**
	 * When true the title index is walked from the end; set only by the sort receiver.
	 */
	private Boolean sortReverse = false;
	/** The listing's running load; a new listing cancels it. */
	private AsyncTask<?, ?, ?> loadTask;
	
	// Sort By Name
	private Boolean sortByAsc = true;
	
	// Data for bookmark
	private String mServerIpAddress = null;
	
	// Data for URL
	private String mUserToken;
	private String mUserAgent;
	private String mUrlToGetServer = null;
	private String mUrlToGetRenderer = null;
	private String mUrlToClearRenderer = null;
	/**
	 * Sum of every group's child count in the current index, compared with the adapter count
	 * during footer loads.
	 */
	private int videosSum = 0;
	
	/**
	 * These four endpoints use the fixed SERVERS_URL base, not the DMS address; the single-file
	 * path is chosen when exactly one bookmark is sent, the batch path otherwise.
	 */
	private String mUrlToFileDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/file/delete");
	private String mUrlToCopyFileFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/file/copy/cloud");
	private String mUrlToFilesDeleteInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/files/delete");
	private String mUrlToCopyFilesFromDMSToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/dms/files/copy/cloud");
	/**
	 * Passed as the body type to HsMultiOperationTask for both delete and copy requests.
	 */
	private static String BODY_TYPE = "book_mark";

	// RG
	private String mRgId = null;
	/**
	 * When false, the RG id, DMS address and file server are forwarded to launched screens and to
	 * the adapter constructor.
	 */
	private Boolean isFromMyRG = false;
	
	private String mFileServer = null;
	
		// AirBeam mini bar control data
	private String miniControllerServerIpAddress;
	private String miniControllerFileServer;
	private String miniControllerRgId;
	private String miniControllerRendererUrl;
	private String miniControllerRendererBookmark;
	
	private long miniControllerCurrentTime = 0;
	private Boolean miniControllerLastOneInRenderer = false;
	private boolean miniControllerIsFromMyRG = false;
	
	public static String MEDIA_INFO_LIST = "media_info_list";
	
	private int miniControllerCurrentPosition = 0;
	private Boolean miniControllerStopStatus = false;
	private Boolean miniControllerPauseStatus = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hs_videos, container, false);

		// Init Image
		mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
		mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

		// Thumbnails are cached under the thumbs directory; the fetcher must exist before
		// initView, because the grid's scroll listener and every adapter use it.
		HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory

		// New ImageFetcher to handle loading the images from server and caching them
		mImageFetcher = new HomeStorageImageFetcher(getActivity(), mImageThumbSizeWidth, mImageThumbSizeHeight);
		mImageFetcher.setLoadingImage(R.drawable.image_default);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

		// Get Intent
		getDataFromIntent();
		
		// URL
		initURL();

		// Init View
		findView(view);
		// findView must run before initView, which wires listeners onto those views and starts the
		// first load through mUrlToGetServer; the server address and URLs therefore have to be
		// read and built above this line.
		initView();
		registerBroadcast();
		// Created after the listeners are set, but it is only used from click handlers, which
		// cannot fire before the view is returned.
		homeStoragePopupUtils = new HomeStoragePopupUtils(getActivity(), inflater);

		return view;
	}
	
	/**
	 * Reads the user token and user agent through the AES256 wrapper over the default preferences,
	 * then the RG id, DMS address and file server from the fragment arguments, falling back to
	 * plain preference keys when there are no arguments. A missing address or the literal text
	 * null only triggers a toast; loading still goes ahead.
	 */
	private void getDataFromIntent() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		AES256SharedPreferences aes256SharedPreferences = new AES256SharedPreferences(
				prefs);
		// An absent token becomes an empty string, while an absent user agent stays null.
		mUserToken = aes256SharedPreferences.getString(
				"user_token", "");
		mUserAgent = aes256SharedPreferences.getString(
				"user_agent", null);
		
		Bundle bundle = getArguments();
		if (bundle == null) {
			// The preference fallback reads the address from the dms_url key, whereas arguments
			// carry it under dms_server.
			mRgId = prefs.getString("rg_id", null);
			mServerIpAddress = prefs.getString("dms_url", null);
			mFileServer = prefs.getString("file_server", null);
		} else {
			mRgId = bundle.getString("rg_id");
			mServerIpAddress = bundle.getString("dms_server");
			mFileServer = bundle.getString("file_server");
		}
		
		if(mServerIpAddress == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), Toast.LENGTH_SHORT).show();
		} else {
			// A stored literal text null is treated the same as no address at all.
			if(mServerIpAddress.equals("null")) {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_home_storage_service), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The getDmsUrlByLogin flag decides whether the server, renderer and clear-renderer URLs are
	 * built on the address read from arguments or preferences, or on the fixed SERVERS_IP_ADDRESS.
	 * Only the two listing URLs get fmt=json appended; the clear-renderer URL is used bare.
	 */
	private void initURL() {
		if(APIConstants.getDmsUrlByLogin) {
			mUrlToGetServer = HomeStorageUtils.appendUrl(
					HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SERVERS_URL_DEV),
					"fmt", "json");
			mUrlToGetRenderer = HomeStorageUtils.appendUrl(
					HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.RENDERERS_URL_DEV),
					"fmt", "json");
			mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CLEAR_RENDERER_URL_DEV);
		} else {
			mUrlToGetServer = HomeStorageUtils.appendUrl(
					HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SERVERS_URL_DEV),
					"fmt", "json");
			mUrlToGetRenderer = HomeStorageUtils.appendUrl(
					HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.RENDERERS_URL_DEV),
					"fmt", "json");
			mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.CLEAR_RENDERER_URL_DEV);
		}
	}

	/**
	 * Looks up every view used later. The cast button starts hidden, and both paths that rearrange
	 * the toolbar, select() and the selection receiver, also set it to GONE.
	 */
	public void findView(View view) {
		toggleBtn = (ImageView) view.findViewById(R.id.toggle_btn);
		titleView = (TextView) view.findViewById(R.id.title);
		editBtn = (ImageView) view.findViewById(R.id.menu_btn);
		searchEditView = (EditText) view.findViewById(R.id.search_edit);
		searchStartBtn = (Button) view.findViewById(R.id.search_start);
		clearView = (ImageView) view.findViewById(R.id.clear);
		mEmptyView = (TextView) view.findViewById(R.id.hs_empty_view);
		displayImageView = (ImageView) view.findViewById(R.id.home_storage_tab_display_imageview);

		pullToRefreshView = (HomeStoragePullToRefreshView) view
				.findViewById(R.id.videos_home_storage_pull_refresh_view);

		stickyGridHeadersGridView = (StickyGridHeadersGridView) view
				.findViewById(R.id.headers_gridview);

		sortImageView = (ImageView) view.findViewById(R.id.home_storage_tab_sort_imageview);
		transferImageView = (ImageView) view.findViewById(R.id.home_storage_tab_transfer_imageview);
		discardImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_discard_imageview);
		copyToCloudImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_copy_to_cloud_imageview);
		airBeamImageTextView = (ImageTextView) view.findViewById(R.id.home_storage_tab_air_beam_imageview);

		progressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
				
		airBeamTopbarLayout = (LinearLayout) view.findViewById(R.id.hs_air_beam_controller_mini_layout);
		airBeamThumbnailView = (ImageView) view.findViewById(R.id.hs_controller_mini_thumbnail);
		airBeamTitleView = (TextView) view.findViewById(R.id.hs_controller_mini_item_title);
		airBeamInfoView = (TextView) view.findViewById(R.id.hs_controller_mini_item_info);

		airBeamImageTextView.setVisibility(View.GONE);
	}

	/**
	 * Wires all listeners and starts the first listing. Sort and cast start disabled and are
	 * enabled only when the first video group reaches the adapter.
	 */
	public void initView() {
		sortImageView.setImageResource(R.drawable.sortby_desc);
		
		// Created once here; refresh and the sort receiver reuse these list objects rather than
		// replacing them.
		titleIndexFileInfoList = new ArrayList<HomeStorageTitleIndexFileInfo>();
		videoGroupFileInfoList = new ArrayList<HomeStorageVideoGroupFileInfo>();
		
		toggleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		// The keyboard is hidden before the menu slides; the cast below requires the host
	    		// activity to be a SlidingMenuActivity, otherwise it throws ClassCastException.
	    		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	    imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
				
				SlidingMenuActivity slidingMenuActivity = (SlidingMenuActivity) getActivity();
				slidingMenuActivity.toggle();
			}
		});

		titleView.setText(getActivity().getResources().getString(R.string.my_home_storage_video));
		editBtn.setImageResource(R.drawable.menu_more_bg);

		// Search
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditView.setText("");
			}
		});
		searchEditView.setOnEditorActionListener(onEditorActionListener);
		searchEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = searchEditView.getText().toString();
				// Visibility is changed only when it differs from the wanted state; empty text
				// uses INVISIBLE, so the clear button keeps its layout space.
				if (!TextUtils.isEmpty(keyword)
						&& clearView.getVisibility() != View.VISIBLE) {
					clearView.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(keyword)
						&& clearView.getVisibility() != View.INVISIBLE) {
					clearView.setVisibility(View.INVISIBLE);
				}
			}
		});
		searchStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSearch();
			}
		});

		// The display toggle is hidden and disabled for this screen, so mGridViewStatus stays at
		// false when passed to the adapter.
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
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		// The fragment itself is both refresh listener; see onHeaderRefresh and onFooterRefresh.
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		// The spinner shown here is hidden by whichever callback ends the loading chain, including
		// every error branch.
		progressBar.setVisibility(View.VISIBLE);
		getTitleIndexFileInfoListTask(getActivity(), mUrlToGetServer);
	}
	
	/**
	 * One listener shared by the toolbar buttons and the mini player bar, dispatching on the
	 * clicked view's id; ids not listed do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.hs_air_beam_controller_mini_layout:
				enterAirBeamController();
				
				break;
			case R.id.menu_btn:
				select();
				
				break;
			case R.id.home_storage_tab_sort_imageview:
				homeStoragePopupUtils.showPopup(view, 1, sortByAsc);
				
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
			case R.id.home_storage_tab_air_beam_imageview:
				airBeam();
				
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Registers four receivers on the host activity; onDestroy removes all four through
	 * unregisterBroadcast.
	 */
	private void registerBroadcast() {
		// New receivers and its filters for the broadcast events
		IntentFilter getSortByStatusFilter = new IntentFilter(
				"cn.com.broadcast.sort.by.name");
		getSortByStatusBroadcast = new GetSortByStatusBroadcast();
		getActivity().registerReceiver(getSortByStatusBroadcast,
				getSortByStatusFilter);
		
		IntentFilter getSelectFilesStatusFilter = new IntentFilter(
				"cn.com.broadcast.files.select.videos");
		getSelectFilesStatusBroadcast = new GetSelectFilesStatusBroadcast();
		getActivity().registerReceiver(getSelectFilesStatusBroadcast,
				getSelectFilesStatusFilter);
		
		IntentFilter getMiniBarDataFilter = new IntentFilter(
				HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA);
		getMiniBarDataBroadcast = new GetMiniBarDataBroadcast();
		// From API 33 the mini bar receiver is registered with RECEIVER_NOT_EXPORTED; on older
		// releases it is guarded by an app-specific permission string instead, so only senders
		// holding that permission can deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(getMiniBarDataBroadcast, getMiniBarDataFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(getMiniBarDataBroadcast, getMiniBarDataFilter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		
		IntentFilter getStopAirPlayFilter = new IntentFilter(
				HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY);
		getStopAirPlayBroadcast = new GetStopAirPlayBroadcast();
		getActivity().registerReceiver(getStopAirPlayBroadcast,
				getStopAirPlayFilter);
	}
	
	/**
	 * Removes the receivers registered in registerBroadcast; Android throws
	 * IllegalArgumentException for a receiver that is not registered, so this relies on
	 * registerBroadcast having run first.
	 */
	private void unregisterBroadcast() {
		super.getActivity().unregisterReceiver(getSortByStatusBroadcast);
		super.getActivity().unregisterReceiver(getSelectFilesStatusBroadcast);
		super.getActivity().unregisterReceiver(getMiniBarDataBroadcast);
		super.getActivity().unregisterReceiver(getStopAirPlayBroadcast);
	}
	
	/**
	 * Leaves selection mode when it is active: restores sort and transfer, hides the action
	 * buttons, resets the menu icon and informs the adapter. When selection is not active it
	 * instead opens the edit popup anchored on the menu button, which is also what the task
	 * callbacks below reach if selection was already left.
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
			
			if(videoHeadersListViewAdapter != null)
				videoHeadersListViewAdapter.setmInSelectState(mInSelectState);
		} else {
	    homeStoragePopupUtils.showPopup(editBtn, true, mRgId, mFileServer, 1);
		}
	}
	
	/**
	 * Casts the adapter's current video list. With no adapter or an empty list it stops at once,
	 * hiding the spinner; otherwise it fetches renderers and shows a chooser. The callback calls
	 * select() before anything else, so selection mode ends whatever the outcome.
	 */
	private void airBeam() {
		progressBar.setVisibility(View.VISIBLE);
		
		if(videoHeadersListViewAdapter != null) {
			final List<HomeStorageVideoFileInfo> videoFileInfos = videoHeadersListViewAdapter.getVideoFileInfoList();
			if(videoFileInfos != null && videoFileInfos.size() > 0) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				String deviceToken = prefs.getString("device_token", null);
				// The device token comes from plain default preferences, not the AES wrapper; when
				// none is stored the header becomes the prefix followed by the text null.
				String authorization = "Bearer " + deviceToken;
				Log.i(TAG, "==== Authorization ====");
				
				// Captured before the task starts so the callback uses this same activity for the
				// dialog and toasts.
				final Activity context = getActivity();
				new HomeStorageGetRendererTask(getActivity(), mUrlToGetRenderer, authorization) {
	        @Override
	        protected void onPostExecute(List<HomeStorageRendererFileInfo> result) {
	        	select();
	        	
	        	if(result != null && result.size() > 0) {
	        		Log.i(TAG, "Renderer Count: " + result.size());
	        		
						HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
	        		dialogChooseRenderer(context, result, videoFileInfos);
	        	} else {
							HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
							Toast.makeText(context, context.getResources().getString(R.string.hs_renderer_null), Toast.LENGTH_SHORT).show();
	        	}
	        }
	      }.execute();
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			Log.e(TAG, "Adapter: null");
		}
	}
	
	/**
	 * Hides the keyboard, then rejects an empty keyword with a toast; a non-empty keyword first
	 * resolves the server bookmark, which the search results screen receives.
	 */
	public void startSearch() {
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	    imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
	    
	    progressBar.setVisibility(View.VISIBLE);
	    
	    String keyword = searchEditView.getText().toString();
	    if (TextUtils.isEmpty(keyword)) {
	    	progressBar.setVisibility(View.GONE);
	    	Toast.makeText(getActivity(), R.string.hs_video_search_key_empty, Toast.LENGTH_SHORT).show();
	    } else {
	    	getServerFileInfoTask(getActivity(), mUrlToGetServer, keyword);
	    }
	}
	
	/**
	 * Looks up the server list and, on 200 with a matching server, opens the search results screen
	 * with its bookmark, the keyword and this screen's search type; RG id, DMS address and file
	 * server are added only when isFromMyRG is false. Every failure goes through displayEmptyView
	 * plus a toast: a 404 and a null result share the not-found message, 503 has its own, and any
	 * other code shows the task's exception message.
	 */
	private void getServerFileInfoTask(Activity activity, String url, final String key) {
		Log.i(TAG, "urlToGetServer: " + url);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String deviceToken = prefs.getString("device_token", null);
		String authorization = "Bearer " + deviceToken;
		Log.i(TAG, "==== Authorization ====");
		
		new HsHttpGetResponseTask(activity, url, authorization) {
      @Override
      protected void onPostExecute(ResponseFileInfo result) {
      	if(result != null) {
      		int code = result.getCode();
      		String jsonString = result.getJsonString();
      		String message = result.getExceptionMessage();
      		
      		Log.i(TAG, "CODE: " + code);
      		
      		if(code == 200) {
      			HomeStorageServerFileInfo serverFileInfo = parseToServerInfo(jsonString);
      			if(serverFileInfo != null) {
      				HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      				
      				Log.i(TAG, "Server: " + serverFileInfo.getServerTitle());

      				String serverBookmark = serverFileInfo.getServerBookmark();
      				
      				Intent intent = new Intent(activity, HomeStorageSearchResultActivity.class);
      				intent.putExtra("server_bookmark", serverBookmark);
      				intent.putExtra("search_key_word", key);
      				intent.putExtra("search_type", type);
      				intent.putExtra("is_from_my_rg", isFromMyRG);
      				if (!isFromMyRG) {
      					intent.putExtra("rg_id", mRgId);
      					intent.putExtra("dms_server", mServerIpAddress);
      					intent.putExtra("file_server", mFileServer);
      				}
      				activity.startActivity(intent);
      	    activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
      			} else {
							displayEmptyView();
      				Log.e(TAG, "No data in Server, please connect Morgan...");
      			}
      		} else {
						if(code == 404) {
							displayEmptyView();
							Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
						} else {
							if(code == 503) {
								displayEmptyView();
								Toast.makeText(activity, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
							} else {
								displayEmptyView();
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						}
      		}
      	} else {
					displayEmptyView();
					Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
      	}
      }
    }.execute();
	}
	
	/**
	 * Collects the bookmark of every video the adapter returns and asks for confirmation. With no
	 * adapter nothing happens; an empty list shows the no-files toast. A non-empty list yields the
	 * same number of bookmarks, so the size check after the loop always passes.
	 */
	private void multiDelete() {
		if(videoHeadersListViewAdapter != null) {
			List<HomeStorageVideoFileInfo> videoFileInfos = videoHeadersListViewAdapter.getVideoFileInfoList();
			if(videoFileInfos != null && videoFileInfos.size() > 0) {
				List<String> bookmarks = new ArrayList<String>();
				
				for(int i = 0; i < videoFileInfos.size(); i++) {
					bookmarks.add(videoFileInfos.get(i).getVideoBookmark());
				}
				if(bookmarks.size() > 0) {
					multiDeleteDialog(getActivity(), bookmarks);
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same collection as multiDelete but starts the copy straight away, without a confirmation
	 * dialog, logging each video title.
	 */
	private void multiCopyToCloud() {
		if(videoHeadersListViewAdapter != null) {
			List<HomeStorageVideoFileInfo> videoFileInfos = videoHeadersListViewAdapter.getVideoFileInfoList();
			if(videoFileInfos != null && videoFileInfos.size() > 0) {
				List<String> bookmarks = new ArrayList<String>();
				
				for(int i = 0; i < videoFileInfos.size(); i++) {
					bookmarks.add(videoFileInfos.get(i).getVideoBookmark());
					Log.i(TAG, "Video Name: " + videoFileInfos.get(i).getVideoTitle());
				}
				if(bookmarks.size() > 0) {
					doMultiCopyToCloudTask(getActivity(), bookmarks);
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.hs_no_files_selected), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * OK starts the delete with these bookmarks; Cancel calls select() so selection mode ends
	 * without deleting.
	 */
	private void multiDeleteDialog(final Activity context, final List<String> bookmarks) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setTitle(R.string.dialog_delete_title);
		View viewDlg = LayoutInflater.from(context).inflate(
				R.layout.show_message_dialog, null, false);
		((TextView) viewDlg.findViewById(R.id.message)).setText(R.string.dialog_delete_message);
		builder.setView(viewDlg);

		builder.setOnCancelListener(null);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doMultiDeleteTask(context, bookmarks);
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				select();
			}
		});

		builder.create().show();
	}
	
	private void doMultiDeleteTask(final Activity context, List<String> bookmarks) {
		progressBar.setVisibility(View.VISIBLE);
		
		// Chooses the endpoint by count: 1 bookmark goes to /2/dms/file/delete, 3 bookmarks to
		// /2/dms/files/delete.
		String url = bookmarks.size() == 1 ? mUrlToFileDeleteInDMS : mUrlToFilesDeleteInDMS;	
		
		// Authenticates with the user token, user agent and RG id rather than the bearer device
		// token used by the listing tasks.
		new HsMultiOperationTask(context, url, mUserToken, mUserAgent, mRgId, bookmarks, BODY_TYPE) {
      @Override
      protected void onPostExecute(ResponseFileInfo result) {
      	// Runs first on every outcome, so selection mode ends before the result is shown.
      	select();
      	
      	if(result != null) {
      		int code = result.getCode();
      		String jsonString = result.getJsonString();
      		
      		Log.i(TAG, "==== Multi Delete Files Response ====");
      		Log.i(TAG, "Code: " + code);
      		Log.i(TAG, "JsonString: " + jsonString);
      		
      		if(code == 200) {
      			Log.i(TAG, "Delete Files successfully!");
						HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      			Toast.makeText(context, context.getResources().getString(R.string.hs_delete_files_successfully), Toast.LENGTH_SHORT).show();
      			
      			// Only a successful delete reloads the listing from the first page; failures leave
      			// the grid as it was.
      			refresh(context);
      		} else {
						HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      			if(jsonString != null) {
      				// A failed response with a body shows the server's error message; without a
      				// body the generic delete failure text is shown.
      				String message = new HomeStorageJsonReaders(jsonString).getErrorMessage();
      				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
          		Log.e(TAG, "==== Exception ====");
          		Log.e(TAG, "Error Message: " + message);
      			} else {
      				Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
      			}
      		}
      	} else {
					HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      		Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
      	}
      }
    }.execute();
	}
	
	private void doMultiCopyToCloudTask(final Activity context, List<String> bookmarks) {
		progressBar.setVisibility(View.VISIBLE);
		
		// Same one-versus-many endpoint choice as delete, using the copy-to-cloud paths.
		String url = bookmarks.size() == 1 ? mUrlToCopyFileFromDMSToCloud : mUrlToCopyFilesFromDMSToCloud;
		
		new HsMultiOperationTask(context, url, mUserToken, mUserAgent, mRgId, bookmarks, BODY_TYPE) {
      @Override
      protected void onPostExecute(ResponseFileInfo result) {
      	select();
      	
      	if(result != null) {
      		int code = result.getCode();
      		String jsonString = result.getJsonString();
      		
      		Log.i(TAG, "==== Multi Copy To Cloud Response ====");
      		Log.i(TAG, "Code: " + code);
      		Log.i(TAG, "JsonString: " + jsonString);
      		
        		// Unlike delete, a successful copy only shows a toast; the listing is not
        		// reloaded.
        		if(code == 200) {
        			Log.i(TAG, "Multi Copy To Cloud successfully!");
        			HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
        			Toast.makeText(context, context.getResources().getString(R.string.hs_copy_files_from_home_to_cloud_successfully), Toast.LENGTH_SHORT).show();
        		} else {
							HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
        			if(jsonString != null) {
        				String message = new HomeStorageJsonReaders(jsonString).getErrorMessage();
        				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            		Log.e(TAG, "==== Exception ====");
            		Log.e(TAG, "Message: " + message);
        			} else {
        				Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
        			}
        		}
      	} else {
					HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      		Toast.makeText(context, R.string.hs_failed_to_copy_files_from_home_to_cloud, Toast.LENGTH_SHORT).show();
      	}
      }
    }.execute();

	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing controller activity in the task forward
	 * instead of stacking a new one.
	 */
	private void enterAirBeamController() {
		Intent intent = new Intent(getActivity(), HomeStorageAirBeamControlActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}
	
	/**
	 * Resets the four paging counters to the first page, empties and drops the adapter so the next
	 * first group builds a fresh one, disables sort and cast until then, and restarts the chain
	 * from the server lookup.
	 */
	private void refresh(Activity activity) {
		sortImageView.setEnabled(false);
		airBeamImageTextView.setEnabled(false);
		
		lastNeedCount = 0;
		lastTitleIndex = 0;
		currentStartIndex = 0;
		nextStartIndex = 0;
		
		if(videoHeadersListViewAdapter != null) {
			videoHeadersListViewAdapter.setContentClear();
			videoHeadersListViewAdapter = null;
		}
		
		progressBar.setVisibility(View.VISIBLE);
		getTitleIndexFileInfoListTask(activity, mUrlToGetServer);
	}

	/**
	 * First step of the listing chain. It cancels any load recorded in loadTask; a cancelled
	 * AsyncTask gets onCancelled instead of onPostExecute and stops posting progress, so an older
	 * listing cannot feed this one. On 200 with a matching server it goes on to the title index;
	 * errors are handled as in getServerFileInfoTask.
	 */
	private void getTitleIndexFileInfoListTask(final Activity activity, String url) {
		Log.i(TAG, "urlToGetServer: " + url);
		
		if(loadTask != null) {
			loadTask.cancel(true);
		}
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String deviceToken = prefs.getString("device_token", null);
		String authorization = "Bearer " + deviceToken;
		Log.i(TAG, "==== Authorization ====");
		
		loadTask = new HsHttpGetResponseTask(activity, url, authorization) {
      @Override
      protected void onPostExecute(ResponseFileInfo result) {
      	if(result != null) {
      		int code = result.getCode();
      		String jsonString = result.getJsonString();
      		String message = result.getExceptionMessage();
      		
      		Log.i(TAG, "CODE: " + code);
      		
      		if(code == 200) {
      			HomeStorageServerFileInfo entity = parseToServerInfo(jsonString);
      			if(entity != null) {
      				// Appends a fixed path suffix to the chosen server's URL to address its video
      				// title index, then fmt=json below.
      				String serverBookmark = entity.getServerUrl() + "%243/IB.,video/titleindex";
      				
      				String urlToGetTitleIndex = HomeStorageUtils.appendUrl(serverBookmark, "fmt", "json");
      				getTitleIndexFileInfoTask(activity, urlToGetTitleIndex);
      			} else {
							displayEmptyView();
      				Log.e(TAG, "No data in Server, please connect Morgan...");
      			}
      		} else {
						if(code == 404) {
							displayEmptyView();
							Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
						} else {
							if(code == 503) {
								displayEmptyView();
								Toast.makeText(activity, R.string.hs_error_dms_list_data_503, Toast.LENGTH_SHORT).show();
							} else {
								displayEmptyView();
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						}
      		}
      	} else {
					displayEmptyView();
					Toast.makeText(activity, R.string.hs_error_dms_list_data_404, Toast.LENGTH_SHORT).show();
      	}
      }
    }.execute();
	}
	
	/**
	 * Second step: stores the fetched index, orders it by sortReverse, totals its child counts
	 * into videosSum and starts the first page. A null or empty index hides the spinner and shows
	 * a toast. setEmptyView runs on every outcome; after a refresh the adapter is null at this
	 * point, so the empty text stays visible until the first group arrives.
	 */
	private void getTitleIndexFileInfoTask(final Activity activity, String url) {
		Log.i(TAG, "urlToGetTitleIndex: " + url);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String deviceToken = prefs.getString("device_token", null);
		String authorization = "Bearer " + deviceToken;
		Log.i(TAG, "==== Authorization ====");
		
		loadTask = new HomeStorageGetTitleIndexTask(activity, url, authorization) {
      @Override
      protected void onPostExecute(List<HomeStorageTitleIndexFileInfo> result) {
      	if(result != null && result.size() > 0) {
      		// Refilled in place, so onFooterRefresh, which reads this same list, pages over the
      		// new index.
      		titleIndexFileInfoList.clear();
      		titleIndexFileInfoList.addAll(result);
      		
      		// reverseList returns a new list; onFooterRefresh rebuilds the same ordering, so
      		// lastTitleIndex keeps pointing at the same group.
      		List<HomeStorageTitleIndexFileInfo> sortList = sortReverse ? reverseList(titleIndexFileInfoList) : titleIndexFileInfoList;
						if (sortList != null && sortList.size() > 0) {
							videosSum = 0;
							for (int i = 0; i < sortList.size(); i++) {
								HomeStorageTitleIndexFileInfo info = sortList.get(i);
								// Each child count is parsed from a string; a non-numeric value
								// throws NumberFormatException out of this callback. Example:
								// counts 8, 7 and 10 give videosSum 25.
								int count = Integer.parseInt(info.getChildCount());
								videosSum += count;
							}
      				getVideosFileInfoTask(activity,sortList);
      			} else {
	        		HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
	      			Toast.makeText(activity, activity.getResources().getString(R.string.hs_title_index_null), Toast.LENGTH_SHORT).show();
      			}
      	} else {
					HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
					Toast.makeText(activity, activity.getResources().getString(R.string.hs_title_index_null), Toast.LENGTH_SHORT).show();
      	}
      	
      	setEmptyView();
      }
    }.execute();
	}
	
	/**
	 * Ends a failed load: hides the spinner and shows the empty text when there is no adapter or
	 * it holds nothing.
	 */
	private void displayEmptyView() {
		progressBar.setVisibility(View.GONE);
  	setEmptyView();
	}
	
	/**
	 * Slices the first page, which also sets the paging counters, and only then builds the loader,
	 * whose constructor reads currentStartIndex and lastNeedCount as that slice left them.
	 */
	private void getVideosFileInfoTask(final Activity activity, List<HomeStorageTitleIndexFileInfo> values) {
		List<HomeStorageTitleIndexFileInfo> loadValues = sendCurrentTitleIndexFileInfo(values);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String deviceToken = prefs.getString("device_token", null);
		String authorization = "Bearer " + deviceToken;
		Log.i(TAG, "==== Authorization ====");
		
		loadTask = new HomeStorageGetVideosFileInfoTask(activity, loadValues, currentStartIndex, lastNeedCount, authorization) {
      @Override
      protected void onProgressUpdate(HomeStorageVideoGroupFileInfo... result) {
      	// The first group published after a refresh is appended to videoGroupFileInfoList, which
      	// backs a new adapter attached to the grid; later groups go to the existing adapter. With
      	// isFromMyRG true the shorter constructor is used, without RG id, DMS address and file
      	// server.
      	if(videoHeadersListViewAdapter == null) {
      		addVideoGroupFileInfo(result[0]);
      		
      		Log.i(TAG, result[0].getTitleIndex());
      		if(isFromMyRG) {
      			videoHeadersListViewAdapter = new HomeStorageVideoHeadersListViewAdapter(activity, 
      					getVideoGroupFileInfoList(), mImageFetcher, mGridViewStatus, mInSelectState);
          } else {
          	videoHeadersListViewAdapter = new HomeStorageVideoHeadersListViewAdapter(activity, 
          			getVideoGroupFileInfoList(), mImageFetcher, mGridViewStatus, mInSelectState, mRgId, mServerIpAddress, mFileServer);
          }
      		
				stickyGridHeadersGridView.setAdapter(videoHeadersListViewAdapter);
				
      	} else {
	      	Log.i(TAG, result[0].getTitleIndex());
					videoHeadersListViewAdapter.setVideoGroupFileInfoList(result[0]);
      	}
      	
      	// Each published group hides the spinner and, since the adapter now exists, enables sort
      	// and cast.
      	progressBar.setVisibility(View.GONE);
      	if(videoHeadersListViewAdapter != null) {
      		sortImageView.setEnabled(true);
      		airBeamImageTextView.setEnabled(true);
      	}
      	
      	setEmptyView();
      }
    }.execute();
	}
	
	/**
	 * Shows the empty text when there is no adapter or its count is 0, and hides it otherwise.
	 */
	private void setEmptyView() {
		if(videoHeadersListViewAdapter != null) {
    	if(videoHeadersListViewAdapter.getCount() == 0) {
    		mEmptyView.setVisibility(View.VISIBLE);
    	} else {
    		mEmptyView.setVisibility(View.GONE);
    	}
		} else {
    	mEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds one radio button per renderer in a vertical group inside an alert dialog. Clicking
	 * one dismisses the dialog, shows the spinner and clears that renderer before playback,
	 * passing the renderer's list position and the videos converted with
	 * convertVideoToMusicArrayList.
	 */
	public void dialogChooseRenderer(final Activity context, final List<HomeStorageRendererFileInfo> result,
			final List<HomeStorageVideoFileInfo> videoFileInfos) {
		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		View view = inflater.inflate(R.layout.hs_dialog_choose_renderer, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.choose_renderer_radio_group);
		group.setOrientation(LinearLayout.VERTICAL);
		
		alertBuilder.setTitle(context.getResources().getString(R.string.hs_choose_renderer));
		alertBuilder.setView(view);
		final AlertDialog dialog = alertBuilder.create();
		
	    if(result.size() != 0) {
	    	final RadioButton[] rb = new RadioButton[result.size()];
	    	for (int i = 0; i < result.size(); i++) {
	    		final HomeStorageRendererFileInfo rendererFileInfo = result.get(i);
					rb[i] = new RadioButton(context);
					rb[i].setText(rendererFileInfo.getRendererTitle()); 
					rb[i].setTextColor(context.getResources().getColor(R.color.hs_white));
					// A final copy of the loop index so the click listener can pass the renderer's
					// position.
					final int mIndex = i;
					rb[i].setOnClickListener(new View.OnClickListener() {
							
						@Override
						public void onClick(View v) {
        			dialog.dismiss();
        			
							HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.VISIBLE);
	        		clearRendererToAddPlay(context, 
	        				rendererFileInfo.getRendererBookmark(), 
	        				rendererFileInfo.getRendererUrl(), 
	        				mIndex, 
	        				HomeStorageUtils.convertVideoToMusicArrayList(videoFileInfos));
						}
					});
					
					group.addView(rb[i]);
		    }
	    }

	    dialog.show();
	}
	
	/**
	 * Clears the renderer and opens the controller only when the task reports true; false hides
	 * the spinner and shows the clear-failed toast.
	 */
	private void clearRendererToAddPlay(final Activity context, final String rendererBookmark, 
			final String rendererUrl, final int rendererPosition, final List<HomeStorageMusicFileInfo> musicFileInfoList) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String deviceToken = prefs.getString("device_token", null);
		String authorization = "Bearer " + deviceToken;
		Log.i(TAG, "==== Authorization ====");

		new HomeStorageClearRendererTask(getActivity(), mUrlToClearRenderer, rendererBookmark, authorization) {
      @Override
      protected void onPostExecute(Boolean result) {
      	if(result) {
      		openRemoteController(context, rendererBookmark, rendererUrl, rendererPosition, musicFileInfoList);
      	} else {
					HomeStorageVideosGroupFragment.this.progressBar.setVisibility(View.GONE);
      		Toast.makeText(context, context.getResources().getString(R.string.hs_clear_renderer_failed), Toast.LENGTH_SHORT).show();
      	}
      }
    }.execute();
	}

	/**
	 * Hides the spinner, sends BROADCAST_FINISH_ACTIVITY, then starts the controller with renderer
	 * bookmark, URL and position in a bundle. RG id, DMS address and file server are added only
	 * when isFromMyRG is false. The media list is converted with convertToMusicArrayList because
	 * Bundle.putParcelableArrayList takes an ArrayList of Parcelables.
	 */
	private void openRemoteController(Activity activity, String rendererBookmark, 
			String rendererUrl, int rendererPosition, List<HomeStorageMusicFileInfo> musicFileInfoList) {
		progressBar.setVisibility(View.GONE);
		
		activity.sendBroadcast(new Intent(HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY));
		
		Intent intent = new Intent();
		intent.setClass(activity, HomeStorageAirBeamControlActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(HomeStorageAirBeamControlActivity.RG_FROM, isFromMyRG);
		bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK, rendererBookmark);
		bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_URL, rendererUrl);
		bundle.putInt(HomeStorageAirBeamControlActivity.RENDERER_POSITION_IN_LIST, rendererPosition);

		if (!isFromMyRG) {
			bundle.putString(HomeStorageAirBeamControlActivity.RG_ID, mRgId);
			bundle.putString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL, mServerIpAddress);
			bundle.putString(HomeStorageAirBeamControlActivity.FILE_SERVER_URL, mFileServer);
		}
		
		bundle.putParcelableArrayList(HomeStorageAirBeamControlActivity.MEDIA_INFO_LIST, 
				HomeStorageUtils.convertToMusicArrayList(musicFileInfoList));
		intent.putExtras(bundle);
		
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * The header is marked complete right away; the reload itself runs asynchronously and is shown
	 * through the progress bar.
	 */
	@Override
	public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
		refresh(getActivity());

		pullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Loads the next page over the same ordering as the first, rebuilt from
	 * titleIndexFileInfoList. When the last slice reached the final group and left nothing
	 * pending, only a no-more-data toast appears; otherwise sendNextTitleIndexFileInfo advances
	 * the counters and a new loader appends groups. The footer is marked complete immediately in
	 * every case.
	 */
	@Override
	public void onFooterRefresh(HomeStoragePullToRefreshView view) {
		progressBar.setVisibility(View.VISIBLE);

		final FragmentActivity activity = getActivity();
		final List<HomeStorageTitleIndexFileInfo> values = sortReverse ? reverseList(titleIndexFileInfoList) : titleIndexFileInfoList;
		
		// With 3 groups, lastTitleIndex 2 and lastNeedCount 0 means everything is sliced;
		// lastTitleIndex 2 with lastNeedCount 5 means the last group still has items past the
		// first 5.
		if(lastTitleIndex == (values.size() - 1)) {
			if(lastNeedCount == 0) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hs_pull_to_refresh_no_data), Toast.LENGTH_SHORT).show();
			} else {
				List<HomeStorageTitleIndexFileInfo> loadValues = sendNextTitleIndexFileInfo(values);
				// If the adapter already holds videosSum items the spinner is hidden at once; the
				// loader still starts.
				if(videoHeadersListViewAdapter != null && videoHeadersListViewAdapter.getCount() == videosSum ) {
					progressBar.setVisibility(View.GONE);
				} 
				
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				
				String deviceToken = prefs.getString("device_token", null);
				String authorization = "Bearer " + deviceToken;
				Log.i(TAG, "==== Authorization ====");
				
				loadTask = new HomeStorageGetVideosFileInfoTask(activity, loadValues, currentStartIndex, lastNeedCount, authorization ) {
		      @Override
		      protected void onProgressUpdate(HomeStorageVideoGroupFileInfo... result) {
		      	// These loaders never create an adapter; when there is none, the published group
		      	// is not shown.
		      	if(videoHeadersListViewAdapter != null) {
							videoHeadersListViewAdapter.setVideoGroupFileInfoList(result[0]);
		      	}

		      	progressBar.setVisibility(View.GONE);
		      }
		    }.execute();
			}
		} else {
			List<HomeStorageTitleIndexFileInfo> loadValues = sendNextTitleIndexFileInfo(values);

			if(videoHeadersListViewAdapter != null && videoHeadersListViewAdapter.getCount() == videosSum ) {
				progressBar.setVisibility(View.GONE);
			} 
			
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			String deviceToken = prefs.getString("device_token", null);
			String authorization = "Bearer " + deviceToken;
			Log.i(TAG, "==== Authorization ====");
			
			loadTask = new HomeStorageGetVideosFileInfoTask(activity, loadValues, currentStartIndex, lastNeedCount, authorization ) {
	      @Override
	      protected void onProgressUpdate(HomeStorageVideoGroupFileInfo... result) {
	      	if(videoHeadersListViewAdapter != null) {
						videoHeadersListViewAdapter.setVideoGroupFileInfoList(result[0]);
	      	}

	      	progressBar.setVisibility(View.GONE);
	      }
	    }.execute();
		}

		pullToRefreshView.onFooterRefreshComplete();
	}
	
	/**
	 * Reloads only when the direction actually changes. Ascending shows the sortby_desc icon and
	 * walks the index forward; descending shows sortby_asc and reverses the order of groups, not
	 * of items inside a group. It then repeats refresh's reset inline and restarts from the server
	 * lookup.
	 */
	private class GetSortByStatusBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.broadcast.sort.by.name".equals(intent.getAction())) {
				Boolean sortResult = intent.getBooleanExtra("sort_by_name_asc", false);
				if (sortResult != sortByAsc) {
					sortByAsc = sortResult;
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
					lastTitleIndex = 0;
					currentStartIndex = 0;
					nextStartIndex = 0;
					
					if(videoHeadersListViewAdapter != null) {
						videoHeadersListViewAdapter.setContentClear();
						videoHeadersListViewAdapter = null;
					}
					
					progressBar.setVisibility(View.VISIBLE);
					getTitleIndexFileInfoListTask(getActivity(), mUrlToGetServer);
				}
			}
		}
	}
	
	/**
	 * Enters selection mode: hides sort, transfer and cast, shows discard and copy-to-cloud, swaps
	 * the menu icon to the delete drawable and informs the adapter. mInSelectState is true after
	 * this receiver runs.
	 */
	public class GetSelectFilesStatusBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("cn.com.broadcast.files.select.videos".equals(intent.getAction())) {
    		mInSelectState = intent.getBooleanExtra("files_select_status", false);

    		sortImageView.setVisibility(View.GONE);
    		transferImageView.setVisibility(View.GONE);
    		discardImageTextView.setVisibility(View.VISIBLE);
    		copyToCloudImageTextView.setVisibility(View.VISIBLE);
    		airBeamImageTextView.setVisibility(View.GONE);
    		editBtn.setImageResource(R.drawable.delete);
    		
    		mInSelectState = true;
    		
    		if(videoHeadersListViewAdapter != null)
    			videoHeadersListViewAdapter.setmInSelectState(mInSelectState);
      }
    }
  }
	
	/**
	 * Starts a search on the IME search action; it returns true for every action, so other editor
	 * actions are consumed as well.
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
	 * Slices the first page from the start of the ordered index, adding groups while the running
	 * child total stays under ONE_PAGE_COUNT and stopping at the group that reaches or passes it.
	 * Example with a page size of 20 and counts 8, 7, 10: totals 8, 15, 25, so all three groups
	 * are returned, lastNeedCount = 20 - 15 = 5, nextStartIndex 5 and lastTitleIndex 2. If all
	 * groups together stay under a page the counters keep their reset values and lastTitleIndex
	 * ends at the last group.
	 */
	public List<HomeStorageTitleIndexFileInfo> sendCurrentTitleIndexFileInfo(List<HomeStorageTitleIndexFileInfo> values) {
		List<HomeStorageTitleIndexFileInfo> currentTitleIndexFileInfoList = new ArrayList<HomeStorageTitleIndexFileInfo>();
		
		int needCount = 0;
		int currentCount = 0;
		for (int i = 0; i < values.size(); i++) {
			lastTitleIndex = i;
			
			HomeStorageTitleIndexFileInfo entity = values.get(i);
			currentTitleIndexFileInfoList.add(entity);
			
			needCount += Integer.parseInt(entity.getChildCount());
			// Below a full page nothing is recorded; the loop just moves on to the next group.
			if(needCount < ONE_PAGE_COUNT) {
				
			}else {
				if(needCount == ONE_PAGE_COUNT) {
					lastNeedCount = 0;
					// currentStartIndex takes the old resume offset, which a refresh has set to 0,
					// so the first page starts at the top of its first group.
					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;
					
					break;
				}
				
				// currentCount is the total before this group, so the difference is how many of
				// this group's items still fit on the page.
				lastNeedCount = ONE_PAGE_COUNT - currentCount;
				currentStartIndex = nextStartIndex;
				nextStartIndex = lastNeedCount;
				
				break;
			}
			// Remembers the total so far for the overflow calculation on the next group.
			currentCount = needCount;
		}
		
		return currentTitleIndexFileInfoList;
	}
	
	/**
	 * Slices the following page. With lastNeedCount 0 the previous page ended on a group boundary,
	 * so it starts at the next group and works like the first-page slice. Otherwise it restarts at
	 * the partly loaded group, counting only its items from nextStartIndex on.
	 */
	public List<HomeStorageTitleIndexFileInfo> sendNextTitleIndexFileInfo(List<HomeStorageTitleIndexFileInfo> values) {
		List<HomeStorageTitleIndexFileInfo> nextTitleIndexFileInfoList = new ArrayList<HomeStorageTitleIndexFileInfo>();
		
		if(lastNeedCount == 0) {	
			int needCount = 0;
			int currentCount = 0;
			for (int i = lastTitleIndex + 1; i < values.size(); i++) {
				lastTitleIndex = i;
				
				HomeStorageTitleIndexFileInfo entity = values.get(i);
				nextTitleIndexFileInfoList.add(entity);
				
				needCount += Integer.parseInt(entity.getChildCount());
				if(needCount < ONE_PAGE_COUNT) {
					// Running out of groups below a full page closes paging: lastNeedCount 0 with
					// lastTitleIndex on the final group makes the next footer pull report no more
					// data.
					if(i == values.size() - 1) {
						lastNeedCount = 0;
						currentStartIndex = nextStartIndex;
						nextStartIndex = 0;
					}
				}else {
					if(needCount == ONE_PAGE_COUNT) {
						lastNeedCount = 0;
						currentStartIndex = nextStartIndex;
						nextStartIndex = 0;
						
						break;
					}
					
					lastNeedCount = ONE_PAGE_COUNT - currentCount;
					currentStartIndex = nextStartIndex;
					nextStartIndex = lastNeedCount;
					
					break;
				}
				currentCount = needCount;
			}
			
			return nextTitleIndexFileInfoList;
		}
		
		// Continue from the partly loaded title index, skipping the items already loaded
		int needCount = 0;
		int currentCount = 0;
		for (int i = lastTitleIndex; i < values.size(); i++) {
			// Holds lastTitleIndex from before this pass updates it, so it equals i only on the
			// first pass, the partly loaded group.
			int currentIndex = lastTitleIndex;
		
			HomeStorageTitleIndexFileInfo entity = values.get(i);
			nextTitleIndexFileInfoList.add(entity);

			String entityCount = entity.getChildCount();
			int entityNeedCount = Integer.parseInt(entityCount);
			
			if(i == lastTitleIndex) {
				// Continuing the 8, 7, 10 example: nextStartIndex is 5, so group 2 adds 10 - 5 =
				// 5; the total 5 is under 20 and it is the last group, so currentStartIndex
				// becomes 5 and the counters close.
				entityNeedCount = Integer.parseInt(entityCount) - nextStartIndex;
			}
			
			lastTitleIndex = i;
			needCount += entityNeedCount;
			if(needCount < ONE_PAGE_COUNT) {
				if(i == values.size() - 1) {
					lastNeedCount = 0;
					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;
				}
			}else {
				if(needCount == ONE_PAGE_COUNT) {
					lastNeedCount = 0;
					currentStartIndex = nextStartIndex;
					nextStartIndex = 0;
					
					break;
				}
				
				lastNeedCount = ONE_PAGE_COUNT - currentCount;
				currentStartIndex = nextStartIndex;
				// When the partly loaded group alone still overflows, the resume offset
				// accumulates inside it. Example, one group of 50 with a page of 20: the first
				// page leaves nextStartIndex 20; this pass counts 30, overflows, sets
				// lastNeedCount 20, currentStartIndex 20 and nextStartIndex 40; the next pass
				// counts 10 and closes with currentStartIndex 40.
				nextStartIndex = lastNeedCount + currentStartIndex;
				if(i != currentIndex) {
					// When the overflow comes from a later group, the resume offset counts from
					// that group's own start.
					nextStartIndex = lastNeedCount;
				}
				
				break;
			}
			
			currentCount = needCount;
		}
		
		return nextTitleIndexFileInfoList;
	}
	
	/**
	 * Appends to the list that backs the adapter built for the first group.
	 */
	public void addVideoGroupFileInfo(HomeStorageVideoGroupFileInfo info ) {
		videoGroupFileInfoList.add(info);
	}
	
	/**
	 * Returns the live list, so the adapter and this fragment share one object.
	 */
	public List<HomeStorageVideoGroupFileInfo> getVideoGroupFileInfoList(){
		return videoGroupFileInfoList;
	}
	
	/**
	 * Builds a new reversed list and leaves the argument unchanged; an empty list gives an empty
	 * result.
	 */
	public static List<HomeStorageTitleIndexFileInfo> reverseList(List<HomeStorageTitleIndexFileInfo> list) {      
		List<HomeStorageTitleIndexFileInfo> result = new ArrayList<HomeStorageTitleIndexFileInfo>();
		
		int currentIndex = list.size() - 1;
		for (int i = currentIndex; i >= 0; i--) {
			result.add(list.get(i));
		}
		
    return result;    
	}
	
	/**
	 * Hiding clears the search text and drops the adapter; showing again runs refresh, which
	 * reloads from the server lookup.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (hidden) {
			// Clear search
			searchEditView.setText("");
			
			// Clear adapter and data
			if(videoHeadersListViewAdapter != null) {
				videoHeadersListViewAdapter.setContentClear();
				videoHeadersListViewAdapter = null;
			}
		} else {
			// Refresh UI
			refresh(getActivity());
		}
	}

	/**
	 * Receivers registered on the host activity are removed here, together with the fragment's
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterBroadcast();
	}
	
	/**
	 * Shows the mini player bar with the title, a Now Playing current/duration line and the
	 * thumbnail loaded through the shared image fetcher. All extras are read as strings; a missing
	 * one appears as the text null in the info line.
	 */
	public class GetMiniBarDataBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_MINI_DATA.equals(intent.getAction())) {
      	String title = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_TITLE);
      	String duration = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_DURATION);
      	String thumbnail = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_THUMBNAIL);
      	String currentTime = intent.getStringExtra(HomeStorageAirBeamControlActivity.FILE_PLAY_CURRENT_TIME);
      	
      	airBeamTopbarLayout.setVisibility(View.VISIBLE);
      	
      	airBeamTitleView.setText(title);
      	airBeamInfoView.setText("Now Playing " + currentTime + "/" + duration);
      	mImageFetcher.loadImage(thumbnail, airBeamThumbnailView);
      }
    }
  }
	
	/**
	 * Hides the mini player bar; the bar stays hidden until the next mini data broadcast.
	 */
	public class GetStopAirPlayBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (HomeStorageAirBeamControlActivity.BROADCAST_STOP_AIR_PLAY.equals(intent.getAction())) {
      	airBeamTopbarLayout.setVisibility(View.GONE);
      }
    }
  }
	
	/**
	 * Reads parallel title, URL, local-device and bookmark lists from the JSON and builds an
	 * entity from the first matching entry. Title, URL and bookmark lists must be non-null, of
	 * equal length and non-empty; otherwise it logs and returns null, as it also does when no
	 * entry matches.
	 */
	private HomeStorageServerFileInfo parseToServerInfo(String jsonString) {
		HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
		List<String> titleList = jsonReader.getItemTitle();
		List<String> urlsList = jsonReader.getItemUrl();
		List<String> localDeviceList = jsonReader.getItemIsLocalDevice();
		List<String> bookmarkList = jsonReader.getItemBookmark();

		HomeStorageServerFileInfo entity = null;

		if (titleList != null && urlsList != null && bookmarkList != null
				&& titleList.size() == urlsList.size()
				&& titleList.size() == bookmarkList.size()
				&& titleList.size() > 0) {
			for (int i = 0; i < titleList.size(); i++) {
				if (APIConstants.IS_LOCAL_SERVER) {
					// With IS_LOCAL_SERVER set, the first entry flagged as the local device wins;
					// otherwise the first entry whose title equals the fixed title string below.
					if (localDeviceList.get(i).equals("true")) {
						String serverTitle = "Fennofen Router";
						String serverUrl = urlsList.get(i);
						String serverBookmark = bookmarkList.get(i);
						// The entity always gets the fixed title string, whichever entry matched.
						entity = new HomeStorageServerFileInfo(serverTitle, serverUrl, serverBookmark);
						
						break;
					}
				} else {
					if (titleList.get(i).equals("Fennofen Router")) {
						String serverTitle = "Fennofen Router";
						String serverUrl = urlsList.get(i);
						String serverBookmark = bookmarkList.get(i);
						entity = new HomeStorageServerFileInfo(serverTitle, serverUrl, serverBookmark);
						
						break;
					}
				}
			}
		} else {
			Log.e(TAG, "ERROR: some field are null after json read");
		}

		return entity;
	}
}
