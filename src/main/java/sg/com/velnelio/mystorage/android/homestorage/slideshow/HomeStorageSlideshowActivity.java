/*
 * Shows a full-screen, swipeable pager of the images passed in the launching intent. Each image
 * can be pinch- or double-tap-zoomed and panned, and a tap shows or hides the header and bottom
 * bar. One touch listener on the pager sends each event to the gesture detector, the scale
 * detector or the pager itself, and shared flags (mOnScale, mOnPagerScoll, mPaused) keep these
 * from fighting over one gesture. The Download button opens a download screen, and a broadcast
 * carrying local and server paths then starts the actual transfer and saves a download record. The
 * cast button runs a chain of renderer tasks: list renderers, pick one, check playability, clear,
 * add, play, then pause.
 */
package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileDownloadActivity;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageSaveDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageAddImagesToRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageFileDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetCanPlayImagesFileInfoTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePauseMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePlayMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageSlideshowActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag used by every Log call in this activity.
     */
    private static String TAG = "HomeStorageSlideshowActivity";
    /**
     * Intent extra key for the parcelable ArrayList of images; onCreate finishes at once if it is
     * missing or empty.
     */
    public static final String IMAGE_INFO_LIST = "image_info_list";
    /**
     * Intent extra key for the index to show first, defaulting to 0; it must be a valid index into
     * the image list, since updateShowInfo reads that element right away.
     */
    public static final String CURRENT_POSITION = "current_position";
    /**
     * Result extra key under which onBackPressed returns mDataChanged to the caller.
     */
    public static final String DATA_CHANGED = "data_changed";
    /**
     * Cache subdirectory name handed to the image cache parameters in onCreate.
     */
    private static final String IMAGE_CACHE_DIR = "previews";

    /**
     * Images backing the pager: getCount returns its size, and currentPosition indexes into it for
     * the title, download and cast actions.
     */
    private List<HomeStorageImageFileInfo> imageFileInfoList;
    /**
     * Receiver for the download-path broadcast, registered at the end of onCreate; it stays null
     * when onCreate returns early, which is why onDestroy checks it before unregistering.
     */
    private GetDownloadFilePathInDMSBroadcast getDownloadFilePathInDMSBroadcast;

    /**
     * Pager assigned in setUI; its touch listener decides which detector or the pager itself
     * consumes each event.
     */
    private HomeStorageViewPager mViewPager;
    private String mUserName;

    /**
     * ImageView thumbnail Size.
     */
    private int mImageThumbSizeWidth;
    /**
     * Both sizes come from the default display and are passed to the image fetcher as the target
     * decode size, so every page is loaded at roughly full-screen resolution.
     */
    private int mImageThumbSizeHeight;

    /**
     * Adapter whose views map (position to image view) is how the gesture listeners and page
     * listener find the image currently on screen.
     */
    private ImagePagerAdapter mPagerAdapter;
    private HomeStorageScaleGestureDetector mScaleGestureDetector;
    private HomeStorageGestureDetector mGestureDetector;
    /**
     * True from onScaleBegin until 300 ms after onScaleEnd; while set, the touch listener feeds
     * neither the gesture detector nor the pager, and onScroll ignores pans.
     */
    private boolean mOnScale = false;

    /**
     * Returned to the caller under DATA_CHANGED by onBackPressed; it starts false.
     */
    private boolean mDataChanged = false;
    /**
     * Set by the page change listener while the pager moves; while true, the touch listener
     * withholds events from both gesture detectors so a swipe is not also read as a pan or pinch.
     */
    private boolean mOnPagerScoll = false;
    private ViewGroup mHeader;
    private ViewGroup mBottom;
    private TextView mPageIndexInfo;
    /**
     * Mirrors the visibility of header and bottom bar so a tap on the image or a single-tap
     * gesture can toggle them.
     */
    private boolean mControlsShow = false;
    /**
     * Activity-wide spinner shown during the cast and download chains; each chain hides it on
     * every finishing branch. It is separate from the per-page spinner made in instantiateItem.
     */
    private ProgressBar progressBar;

    private ImageView backBtn;
    private TextView titleTv;
    private ImageTextView downloadImageTextView;
    private ImageTextView airbeamImageTextView;
    private LinearLayout bottomLineLayout;

    /**
     * Index of the image on screen; set from the intent, then updated in onPageSelected, and read
     * by updateShowInfo, downloadImage and castToRenderer.
     */
    private int currentPosition = 0;

    // Image Fetcher. Download images and cache them in memory.
    private HomeStorageImageFetcher mImageFetcher;

    /**
     * Created empty in setUI and cleared when a cast starts; addRendererFileInfo appends to it,
     * while the renderer dialog is filled from the list returned by the renderer task.
     */
    private List<HomeStorageRendererFileInfo> rendererFileInfoList;

    // Server IP Address
    private String mServerIpAddress = null;

    // URLs
    private String mUrlToSearch = null;
    /**
     * Endpoint URLs built once in onCreate from either the DMS address or the fixed server
     * address.
     */
    private String mUrlToGetRenderer = null;
    private String mUrlToCanPlay = null;
    private String mUrlToClearRenderer = null;
    private String mUrlToAddFilesToRenderer = null;
    private String mUrlToPlayInRenderer = null;

    // Renderer URL
    private String mUrlToGetStateMediaInRenderer = null;
    /**
     * Renderer control endpoints, built in onCreate alongside the URLs above.
     */
    private String mUrlToGetPlayIndexInRenderer = null;
    private String mUrlToSeekTimeInRenderer = null;
    private String mUrlToSeekVolumeInRenderer = null;
    private String mUrlToPauseInRenderer = null;
    private String mUrlToStopInRenderer = null;
    private String mUrlToSetPlayIndexInRenderer = null;

    /**
     * Whether this Activity was opened from the user's own RG.
     */
    private Boolean isFromMyRG = false;

    /**
     * Filled from intent extras only when the screen is not opened from the user's own RG;
     * otherwise both stay null and are logged as null.
     */
    private String mRgId = null;
    private String mFileServer = null;

    /**
     * Reads the image list and start index, finishing at once if either the intent or the list is
     * missing. It then sets up the image fetcher and cache, reads the user name and server
     * address, and builds every endpoint URL. After that it builds the full-screen UI, shows the
     * start page with controls hidden, and finally registers the download-path receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there is nothing to show; returning right after finish() keeps the
        // rest of setup from running.
        if (null == intent) {
            this.finish();
            return;
        }

        imageFileInfoList = intent.getParcelableArrayListExtra(IMAGE_INFO_LIST);
        currentPosition = intent.getIntExtra(CURRENT_POSITION, 0);

        // An empty list would give the pager no pages and make updateShowInfo's get() fail, so the
        // activity ends before any view or receiver is set up.
        if (imageFileInfoList == null || imageFileInfoList.size() <= 0) {
            this.finish();
            return;
        } else {
            // Selects where the server address comes from: the app's preferences for the user's
            // own RG, or intent extras otherwise.
            isFromMyRG = intent.getBooleanExtra("is_from_my_rg", false);

            // Display width and height in pixels; these become the fetcher's decode target so
            // images fill the screen.
            mImageThumbSizeWidth = getWindowManager().getDefaultDisplay().getWidth();
            mImageThumbSizeHeight = getWindowManager().getDefaultDisplay().getHeight();

            // The cache lives under the previews subdirectory, and its memory part is capped at a
            // quarter of the app's memory by the next line.
            HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
            // Set memory cache to 25% of app memory
            cacheParams.setMemCacheSizePercent(this, 0.25f);
            // The placeholder drawable shows while a page loads. The cache must be attached before
            // the pager asks for images in instantiateItem. Scaling is switched on for decoded
            // bitmaps.
            mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);
            mImageFetcher.setLoadingImage(R.drawable.hs_ic_action_picture);
            mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
            mImageFetcher.setScaled(true);

            // PreferenceManager
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The user name is read through the AES wrapper over the default preferences, and
            // later tags the download record saved in doDownload; an empty string is used when it
            // is absent.
            mUserName = new AES256SharedPreferences(mPreferences).getString("user_name", "");

            // With isFromMyRG the address comes from the stored dms_url preference, which may be
            // null when not saved.
            if (isFromMyRG) {
                // Get DMS URL from SharedPreferences
                mServerIpAddress = mPreferences.getString("dms_url", null);
            } else {
                // Get DMS URL from Intent
                mRgId = intent.getStringExtra("rg_id");
                mServerIpAddress = intent.getStringExtra("dms_server");
                mFileServer = intent.getStringExtra("file_server");
            }

            Log.i(TAG, "RG ID: " + mRgId);
            Log.i(TAG, "DMS SERVER: " + mServerIpAddress);
            Log.i(TAG, "FILE SERVER: " + mFileServer);

            // The global flag picks the per-login DMS address or the fixed constant address; both
            // branches build the same set of endpoints.
            if (APIConstants.getDmsUrlByLogin) {
                // Build URLs from the DMS server address
                mUrlToSearch = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SEARCH_URL_DEV);
                mUrlToGetRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.RENDERERS_URL_DEV);
                // The renderer-list URL alone gets an extra fmt=json query parameter before use.
                mUrlToGetRenderer = HomeStorageUtils.appendUrl(mUrlToGetRenderer, "fmt", "json");
                mUrlToCanPlay = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CAN_PLAY_URL_DEV);
                mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CLEAR_RENDERER_URL_DEV);
                mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.ADD_TO_RENDERER_URL_DEV);
                mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.PLAY_IN_RENDERER_URL_DEV);

                mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.GET_STATE_URL_DEV);
                mUrlToGetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.GET_PLAYINDEX_URL_DEV);
                mUrlToSeekTimeInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SEEK_TIME_URL_DEV);
                mUrlToSeekVolumeInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SEEK_VOLUME_URL_DEV);
                mUrlToPauseInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.PAUSE_IN_RENDERER_URL_DEV);
                mUrlToStopInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.STOP_IN_RENDERER_URL_DEV);
                mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SET_PLAYINDEX_URL_DEV);
            } else {
                // Build URLs from the fixed server address
                mUrlToSearch = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SEARCH_URL_DEV);
                mUrlToGetRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.RENDERERS_URL_DEV);
                mUrlToGetRenderer = HomeStorageUtils.appendUrl(mUrlToGetRenderer, "fmt", "json");
                mUrlToCanPlay = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.CAN_PLAY_URL_DEV);
                mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.CLEAR_RENDERER_URL_DEV);
                mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.ADD_TO_RENDERER_URL_DEV);
                mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.PLAY_IN_RENDERER_URL_DEV);

                mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.GET_STATE_URL_DEV);
                mUrlToGetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.GET_PLAYINDEX_URL_DEV);
                mUrlToSeekTimeInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SEEK_TIME_URL_DEV);
                mUrlToSeekVolumeInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SEEK_VOLUME_URL_DEV);
                mUrlToPauseInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.PAUSE_IN_RENDERER_URL_DEV);
                mUrlToStopInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.STOP_IN_RENDERER_URL_DEV);
                mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SET_PLAYINDEX_URL_DEV);
            }

            // requestWindowFeature must run before setContentView, or Android throws; the
            // fullscreen flag below hides the status bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* Remove the status bar and set it to full screen mode*/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* inflate topbar and bottom bar*/

            setContentView(R.layout.hs_viewpager);
       /* Set up the UI Interface*/
            setUI();
       /* Initialize the data adapter*/
            mPagerAdapter = new ImagePagerAdapter();
            // Setting the adapter needs mViewPager, which setUI assigns, so setUI must run first.
            mViewPager.setAdapter(mPagerAdapter);
       /*Show the location of the picture*/
            mViewPager.setCurrentItem(currentPosition, false);
            // Shows the start page without animation, then fills the index text and title from
            // currentPosition.
            updateShowInfo();
       /*Initialize the display of the picture top and bottom interface*/
            hideControls();

            // Set up broadcast receiver for getting the download path in DMS
            IntentFilter getDownloadFilePathInDMSFilter = new IntentFilter("cn.com.broadcast.download.file.path.in.dms");
            // On Android 13 and newer the receiver is registered as not exported. Older versions
            // instead require senders to hold a permission named after this app's package.
            getDownloadFilePathInDMSBroadcast = new GetDownloadFilePathInDMSBroadcast();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(getDownloadFilePathInDMSBroadcast, getDownloadFilePathInDMSFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(getDownloadFilePathInDMSBroadcast, getDownloadFilePathInDMSFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }


    /**
     * Binds views from the inflated layout, so it must run after setContentView. It sets up the
     * pager's margin, page listener and touch routing, and configures the header and bottom bar so
     * that only the Download button is shown.
     */
    private void setUI() {
        mViewPager = (HomeStorageViewPager) findViewById(R.id.viewPager);
        /* Set the width of the picture divider*/
        mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.hs_view_page_margin));
        /* To set the color of the image divider*/
        mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
        // The page change listener keeps currentPosition and mOnPagerScoll up to date.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        // Installs the routing touch listener that splits events among zoom, pan and paging.
        setupOnTouchListeners(mViewPager);

        mHeader = (ViewGroup) findViewById(R.id.ll_header);
        mBottom = (ViewGroup) findViewById(R.id.ll_bottom);
        mPageIndexInfo = (TextView) findViewById(R.id.page_index_info);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        // Created here rather than in onCreate, but castToRenderer and addRendererFileInfo rely on
        // it existing before they run.
        rendererFileInfoList = new ArrayList<HomeStorageRendererFileInfo>();

        backBtn = (ImageView) findViewById(R.id.cancel_slide);
        titleTv = (TextView)findViewById(R.id.tv_pic_name);
        bottomLineLayout =(LinearLayout)findViewById(R.id.bottom_line_layout);
        backBtn.setImageResource(R.drawable.back_w);
        mPageIndexInfo.setTextColor(getResources().getColor(R.color.white));
        // The bottom divider line is hidden, and the back arrow gets a white icon and a click
        // handler routed through onClick.
        bottomLineLayout.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);

        // Do not display these buttons
        findViewById(R.id.home_storage_tab_display_imageview).setVisibility(View.GONE);
        findViewById(R.id.home_storage_tab_sort_imageview).setVisibility(View.GONE);
        findViewById(R.id.home_storage_tab_transfer_imageview).setVisibility(View.GONE);

        // 'Download' and 'Air Beam' buttons
        downloadImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_download_imageview);
        airbeamImageTextView = (ImageTextView) findViewById(R.id.home_storage_tab_air_beam_imageview);

        // The cast button is hidden, so it receives no clicks and castToRenderer is only reached
        // if this visibility changes.
        airbeamImageTextView.setVisibility(View.GONE);

        downloadImageTextView.setImageResource(R.drawable.hs_download_w);
        downloadImageTextView.setTextColor(getResources().getColor(R.color.white));
        airbeamImageTextView.setImageResource(R.drawable.hs_airbeam_w);
        airbeamImageTextView.setTextColor(getResources().getColor(R.color.white));

        // Display only one button ('Download')
        downloadImageTextView.setVisibility(View.VISIBLE);

        // Click listener for 'Air Beam'
        findViewById(R.id.home_storage_tab_air_beam_imageview).setOnClickListener(this);

        // Click listener for 'Download'
        findViewById(R.id.home_storage_tab_download_imageview).setOnClickListener(this);
    }

    /**
     * Writes a one-based counter and the current title; for example currentPosition 2 in a
     * 10-image list shows "3/10". The size check keeps get() from running on an empty list.
     */
    private void updateShowInfo() {
        if (imageFileInfoList.size() > 0) {
            mPageIndexInfo.setText(String.format("%d/%d", currentPosition + 1, imageFileInfoList.size()));
            HomeStorageImageFileInfo fileInfo = imageFileInfoList.get(currentPosition);
            titleTv.setText(fileInfo.getImageTitle());
        }
    }

    /**
     * Shows the header and bottom bar and records that they are visible.
     */
    private void showControls() {
        mControlsShow = true;
        mHeader.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bars with GONE and records that they are hidden; onCreate calls this so the
     * screen starts clear.
     */
    private void hideControls() {
        mControlsShow = false;
        mHeader.setVisibility(View.GONE);
        mBottom.setVisibility(View.GONE);
    }

    /**
     * Clearing mPaused re-enables touch handling, which dispatchTouchEvent drops while the
     * activity is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPaused = false;
    }

    /**
     * Setting mPaused makes dispatchTouchEvent drop all touches and stops double-tap and scroll
     * handling.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPaused = true;
    }

    /**
     * Builds one zoomable image page per list entry. It keeps position to image-view entries for
     * pages that currently exist, so the gesture code can reach the visible image.
     */
    private class ImagePagerAdapter extends HomeStoragePagerAdapter {

        LayoutInflater mInflater;
        /**
         * Holds only pages that exist in the pager right now: instantiateItem adds an entry and
         * destroyItem removes it, so a lookup for an unloaded position gives null.
         */
        public Map<Integer, HomeStorageImageViewTouch> views = new HashMap<Integer, HomeStorageImageViewTouch>();

        public ImagePagerAdapter() {
            super();
            mInflater = LayoutInflater.from(HomeStorageSlideshowActivity.this);
        }

        @Override
        public int getCount() {
            // One page per image in the list.
            return imageFileInfoList.size();
        }

        /**
         * Left empty, so nothing is prepared before the pager adds or removes pages.
         */
        @Override
        public void startUpdate(View container) {
        }

        /**
         * Inflates a page, starts loading its image asynchronously through the fetcher, wires a
         * tap to toggle the controls, and adds the page to the pager. The returned view itself is
         * the key object that isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(View container, final int position) {

            // No fetcher means onCreate did not finish setup, so the activity is closed instead of
            // building a page.
            if (mImageFetcher == null) {
                finish();
                return null;
            }

            View view = mInflater.inflate(R.layout.hs_simple_scale_image, null);
            HomeStorageImageViewTouch imageView = (HomeStorageImageViewTouch) view.findViewById(R.id.imageView);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.image_progress_bar);

           /* Set Initial Image Size.*/
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Position comes from the pager and must be a valid index into the image list.
            final HomeStorageImageFileInfo imageFileInfo = imageFileInfoList.get(position);

            // The page's own spinner is stored as a tag under the progress-bar id, so code holding
            // only the image view can reach it.
            imageView.setTag(R.id.image_progress_bar, progressBar);
            mImageFetcher.loadImage(imageFileInfo.getImageUrl(), imageView);

            // Tapping the image toggles the bars, the same toggle as onSingleTapConfirmed.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mControlsShow)
                        hideControls();
                    else
                        showControls();
                }
            });
            ((HomeStorageViewPager) container).addView(view);

            // Recorded under its position so getCurrentImageView and onPageSelected can find it.
            views.put(position, imageView);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == o;
        }

        @Override
        public void finishUpdate(View container) {
        }

        /* Every item is treated as changed (POSITION_NONE) */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * Removes the page view and its map entry, so later lookups for this position return null
         * until it is built again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((HomeStorageViewPager) container).removeView((View) object);

            views.remove(position);
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores what it gets, so pages are rebuilt from
            // the list after a restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * True between onStop and onStart; while true, touches are dropped and scroll and double-tap
     * return false.
     */
    private boolean mPaused;

    /**
     * Creates the detectors and installs one listener that routes every touch. A pinch goes to the
     * scale detector unless the pager is moving. A tap or scroll goes to the gesture detector only
     * when neither a pinch nor a page scroll is under way. The pager gets the event only when the
     * zoomed image does not overflow both side edges.
     */
    private void setupOnTouchListeners(View rootView) {
        // The scale detector exists only on API level ECLAIR_MR1 and above; on older levels it
        // stays null, which is why the same version check guards its use below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            mScaleGestureDetector = new HomeStorageScaleGestureDetector(this, new MyOnScaleGestureListener());
        }

        mGestureDetector = new HomeStorageGestureDetector(this, new MyGestureListener());

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Until the current page has a bitmap, all events go straight to the pager so
                // swiping still works while images load.
                HomeStorageImageViewTouch imageView = getCurrentImageView();
                if (imageView == null || imageView.mDisplayedBitmap == null) {
                    mViewPager.onTouchEvent(event);
                    return true;
                }

                // Keeps taps and pans from being read during a pinch or while the pager is
                // sliding.
                if (!mOnScale && !mOnPagerScoll)
                    mGestureDetector.onTouchEvent(event);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                    if (!mOnPagerScoll)
                        mScaleGestureDetector.onTouchEvent(event);
                }

                // During a pinch the pager never sees the event, so zooming cannot also flip
                // pages.
                if (!mOnScale) {
                    // Maps the bitmap's bounds through the view matrix to get the image's
                    // on-screen edges.
                    Matrix m = imageView.getImageViewMatrix();
                    RectF rect = new RectF(0, 0, imageView.mDisplayedBitmap.getWidth(), imageView.mDisplayedBitmap.getHeight());
                    m.mapRect(rect);

                    // The pager only pages when the image does not overflow on both sides
                    boolean canNotTranslateImage = rect.right > (imageView.getWidth() + 0.1)
                            && rect.left < -0.1;
                    if (!canNotTranslateImage) {
                        try {
                            // Any exception the pager throws on this event is caught and dropped,
                            // so touch handling continues.
                            mViewPager.onTouchEvent(event);
                        } catch (Exception e) {

                        }
                    }
                }
                // The event is always reported consumed, so no other view handles it.
                return true;
            }
        });
    }

    /**
     * Drops every touch while the activity is stopped, before any view or detector sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPaused)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tracks page changes and scroll state, feeding currentPosition and the mOnPagerScoll flag
     * used by the touch router.
     */
    HomeStorageViewPager.OnPageChangeListener mPageChangeListener = new HomeStorageViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position, int viewPosition) {

            // Looks up the image by viewPosition and resets it to its base zoom with its current
            // bitmap, so zoom left over from an earlier visit to that page is dropped.
            HomeStorageImageViewTouch imageView = mPagerAdapter.views.get(viewPosition);
            if (imageView != null) {
                imageView.setImageBitmapResetBase(imageView.mDisplayedBitmap, true);
            }
            // Position is updated before updateShowInfo so the counter and title match the new
            // page.
            currentPosition = position;
            updateShowInfo();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Any scroll callback marks the pager as moving; onPageScrollStateChanged clears the
            // flag once it is no longer dragging.
            mOnPagerScoll = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only dragging keeps the flag set; settling and idle both clear it, so gestures
            // resume as soon as the finger lets go.
            if (state == HomeStorageViewPager.SCROLL_STATE_DRAGGING) {
                mOnPagerScoll = true;
            } else if (state == HomeStorageViewPager.SCROLL_STATE_SETTLING) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }
    };


    /**
     * Unregisters the download-path receiver; the null check covers runs where onCreate finished
     * early and never registered it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getDownloadFilePathInDMSBroadcast != null) {
            this.unregisterReceiver(getDownloadFilePathInDMSBroadcast);
        }
    }

    /**
     * Returns mDataChanged to the caller under DATA_CHANGED with RESULT_OK before the normal back
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra(DATA_CHANGED, mDataChanged);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }


    /**
     * Returns the image view of the pager's current item, or null when the adapter is not yet set
     * or that page is not in the views map.
     */
    private HomeStorageImageViewTouch getCurrentImageView() {
        if (mPagerAdapter == null) {
            return null;
        }

        return mPagerAdapter.views.get(mViewPager.getCurrentItem());
    }

    /**
     * Applies pinch zoom live around the pinch midpoint, keeping the last scale and midpoint so
     * onScaleEnd can clamp the result into the view's zoom range.
     */
    private class MyOnScaleGestureListener extends
            HomeStorageScaleGestureDetector.SimpleOnScaleGestureListener {
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public boolean onScale(HomeStorageScaleGestureDetector detector, float middleX, float middleY) {
            HomeStorageImageViewTouch imageView = getCurrentImageView();

            if (imageView == null) {
                return true;
            }

            // New scale is the view's current scale times the detector's step factor; for example
            // 2.0 times 1.1 gives 2.2.
            currentScale = imageView.getScale() * detector.getScaleFactor();
            currentMiddleX = middleX;
            currentMiddleY = middleY;

            // Zoom is applied only while the detector reports a pinch in progress; otherwise only
            // the values are stored.
            if (detector.isInProgress()) {
                imageView.zoomToNoCenter(currentScale, middleX, middleY);
            }

            return true;
        }

        /**
         * Setting mOnScale here stops pans and page swipes for the rest of the pinch.
         */
        @Override
        public boolean onScaleBegin(HomeStorageScaleGestureDetector detector) {
            mOnScale = true;
            return true;
        }

        /**
         * Pulls the final scale back into range with a short animation, recenters, then frees
         * gestures after a delay.
         */
        @Override
        public void onScaleEnd(HomeStorageScaleGestureDetector detector) {
            HomeStorageImageViewTouch imageView = getCurrentImageView();
            if (imageView == null) {
                return;
            }

            Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + imageView.mMaxZoom);
            // Above the maximum, the animation runs from the ratio down to 1, then the scale is
            // fixed at the maximum; for example scale 6 with max 4 animates 1.5 to 1 and ends at
            // 4.
            if (currentScale > imageView.mMaxZoom) {
                float zoom = currentScale / imageView.mMaxZoom;
                imageView.zoomToNoCenterWithAni(zoom, 1f, currentMiddleX, currentMiddleY);
                currentScale = imageView.mMaxZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else if (currentScale < imageView.mMinZoom) {
                float zoom = imageView.mMinZoom;
                imageView.zoomToNoCenterWithAni(currentScale, zoom, currentMiddleX, currentMiddleY);
                currentScale = imageView.mMinZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else {
                imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
            }
            // Recentering on both axes removes gaps left at the image edges by the clamp.
            imageView.center(true, true);

            // Keeps gesture and pager input cut off for 300 ms after the pinch ends, so touches
            // arriving right after it are not taken as a pan or a page swipe.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnScale = false;
                }
            }, 300);
        }
    }

    /**
     * Handles panning, single tap and double tap for the current image.
     */
    private class MyGestureListener extends HomeStorageGestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // During a pinch a scroll is consumed without panning; while paused it is declined
            // with false.
            if (mOnScale)
                return true;
            if (mPaused)
                return false;
            HomeStorageImageViewTouch imageView = getCurrentImageView();
            if (imageView == null) {
                return true;
            }
            /* Pan the image by the scroll distance and keep it centred */
            imageView.panBy(-distanceX, -distanceY);
            // Recentering after each pan keeps the image from leaving gaps at the view edges.
            imageView.center(true, true);

            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // Adds no behaviour of its own and returns whatever the parent listener returns.
            return super.onUp(e);
        }

        /**
         * A confirmed single tap toggles the bars; double taps do not reach here.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mControlsShow)
                hideControls();
            else
                showControls();
            return true;
        }

        /**
         * Double tap chooses between two modes from the view's base zoom. When the image starts
         * smaller than its native size (mBaseZoom < 1), it toggles between scale 1 and 3x at the
         * tap point. Otherwise it compares the current scale with the midpoint of min and max:
         * with min 1 and max 4 the midpoint is 2.5, so scale 3 zooms out to 1 and scale 1.2 zooms
         * to 4 at the tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (mPaused)
                return false;

            HomeStorageImageViewTouch imageView = getCurrentImageView();
            if (imageView == null) {
                return true;
            }

            if (imageView.mBaseZoom < 1.f) {
                if (imageView.getScale() > 1.f) {
                    imageView.zoomTo(1f);
                } else {
                    imageView.zoomToPoint(3f, e.getX(), e.getY());
                }
            } else {
                if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                    imageView.zoomTo(imageView.mMinZoom);
                } else {
                    imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
                }
            }

            return true;
        }
    }

    /**
     * Dispatches clicks from the back arrow, Download and cast buttons; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_slide:
                onBack();
                break;
            case R.id.home_storage_tab_download_imageview:
                downloadImage();
                break;
            case R.id.home_storage_tab_air_beam_imageview:
                castToRenderer();
                break;
            default:
                break;

        }
    }

    /**
     * Finishes with an exit animation; unlike onBackPressed it sets no result, so the caller gets
     * no DATA_CHANGED extra from this path.
     */
    private void onBack() {
        finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * Starts the cast chain. It fetches renderers, lets the user choose one, then checks that the
     * current image can play, clears the renderer, adds the image, plays, and pauses. The spinner
     * shown here is hidden on each branch where the chain stops.
     */
    private void castToRenderer() {
        progressBar.setVisibility(View.VISIBLE);
        rendererFileInfoList.clear();

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageSlideshowActivity.this);
        // Each request carries a Bearer header built from the device_token preference read fresh
        // from default preferences; the same lines repeat in every later step.
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageGetRendererTask(HomeStorageSlideshowActivity.this, mUrlToGetRenderer, authorization) {
            @Override
            protected void onPostExecute(List<HomeStorageRendererFileInfo> homeStorageRendererFileInfoList) {

                // A null or empty renderer list hides the spinner and shows a toast instead of the
                // dialog.
                if (homeStorageRendererFileInfoList != null && homeStorageRendererFileInfoList.size() > 0) {
                    Log.i(TAG, "Renderer Count: " + homeStorageRendererFileInfoList.size());

                    progressBar.setVisibility(View.GONE);
                    // Only the image now on screen is offered for casting.
                    dialogChooseRenderer(HomeStorageSlideshowActivity.this, homeStorageRendererFileInfoList, getCurrentImageFileInfo(currentPosition));
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(HomeStorageSlideshowActivity.this, getResources().getString(R.string.hs_renderer_null), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Opens the download screen for the current image when external storage is present, and shows
     * a toast otherwise. The actual transfer runs later in doDownload, when the download-path
     * broadcast arrives.
     */
    private void downloadImage() {
        boolean exist = Utils.isSDCardExist();
        if (exist) {
            HomeStorageImageFileInfo fileInfo = getCurrentImageFileInfo(currentPosition);

            Intent intent = new Intent(HomeStorageSlideshowActivity.this, HomeStorageFileDownloadActivity.class);
            // enter_method 1 plus the image's URL, size and date are passed as extras to the
            // download screen.
            intent.putExtra("enter_method", 1);
            intent.putExtra("image_url", fileInfo.getImageUrl());
            String fileNameSuffix = Utils.getFileNameSuffix(fileInfo.getImageUrl());
            // The name gets the URL's suffix; for example title "beach" with suffix "jpg" gives
            // "beach.jpg", and an empty suffix leaves just "beach".
            if (fileNameSuffix.equals("")) {
                intent.putExtra("image_name", fileInfo.getImageTitle());
            } else {
                intent.putExtra("image_name", fileInfo.getImageTitle() + "." + fileNameSuffix);
            }
            intent.putExtra("image_size", fileInfo.getImageSize());
            intent.putExtra("image_date", fileInfo.getImageDate());
            intent.putExtra("image_extension", fileNameSuffix);
            startActivity(intent);
        } else {
            Toast.makeText(HomeStorageSlideshowActivity.this, R.string.enable_sd_card, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one renderer entry to the activity's renderer list.
     */
    public void addRendererFileInfo(String rendererTitle, String rendererBookmark, String rendererUrl) {
        HomeStorageRendererFileInfo rendererFileInfo = new HomeStorageRendererFileInfo(rendererTitle, rendererBookmark, rendererUrl);
        rendererFileInfoList.add(rendererFileInfo);
    }

    /**
     * Returns the live renderer list itself, not a copy, so callers that change it change this
     * activity's list.
     */
    public List<HomeStorageRendererFileInfo> getRendererFileInfoList() {
        return rendererFileInfoList;
    }

    /**
     * No bounds check: the caller must pass a valid index, in practice currentPosition.
     */
    private HomeStorageImageFileInfo getCurrentImageFileInfo(int currentPositionOfAll) {
        return imageFileInfoList.get(currentPositionOfAll);
    }

    /**
     * Shows a dialog with one radio button per renderer. Picking one dismisses the dialog, shows
     * the spinner and starts the playability check for the single given image, passing the
     * button's index along as the item index. An empty list gives a dialog with a title and no
     * choices.
     */
    public void dialogChooseRenderer(final Activity context, List<HomeStorageRendererFileInfo> rendererFileInfoList, final HomeStorageImageFileInfo imageFileInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(R.layout.hs_dialog_choose_renderer, null);
        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.choose_renderer_radio_group);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        builder.setTitle(context.getResources().getString(R.string.hs_choose_renderer));
        builder.setView(layout);
        // The dialog is created before the buttons exist; they are added to the radio group
        // already inside its view, so they still show.
        final AlertDialog dialog = builder.create();
        if (rendererFileInfoList.size() != 0) {
            final RadioButton[] radioButton = new RadioButton[rendererFileInfoList.size()];
            for (int i = 0; i < rendererFileInfoList.size(); i++) {
                final HomeStorageRendererFileInfo rendererFileInfo = rendererFileInfoList.get(i);
                // Final copy of the loop index so each click listener captures its own renderer
                // position.
                final int mIndex = i;
                radioButton[i] = new RadioButton(context);
                radioButton[i].setText(rendererFileInfo.getRendererTitle());
                radioButton[i].setTextColor(context.getResources().getColor(R.color.hs_white));
                radioButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        progressBar.setVisibility(View.VISIBLE);
                        /*
                         * Check whether the current photo can
                         * be played in the selected renderer.
                         */
                        List<HomeStorageImageFileInfo> imageFileInfoList = new ArrayList<HomeStorageImageFileInfo>();
                        imageFileInfoList.add(imageFileInfo);

                        getSupportToPlayFileInfoTask(context, rendererFileInfo.getRendererBookmark(), rendererFileInfo.getRendererUrl(), mIndex, imageFileInfoList);
                    }
                });
                radioGroup.addView(radioButton[i]);
            }
        }
        dialog.show();
    }

    /**
     * Asks the server which of the images the chosen renderer can play. If some can, it reports
     * how many cannot and clears the renderer's play list, moving on to add the playable ones only
     * if the clear succeeds. If none can, or the reply is null, it hides the spinner and stops
     * with a toast.
     */
    private void getSupportToPlayFileInfoTask(final Activity context, final String rendererBookmark, final String rendererUrl, final int itemIndex, final List<HomeStorageImageFileInfo> imageFileInfoList) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageGetCanPlayImagesFileInfoTask(context, mUrlToCanPlay, rendererBookmark, imageFileInfoList, authorization) {
            @Override
            protected void onPostExecute(final List<HomeStorageImageFileInfo> homeStorageImageFileInfoList) {

                if (homeStorageImageFileInfoList != null && homeStorageImageFileInfoList.size() > 0) {
                    // The shortfall count is shown before continuing; with the single image used
                    // here, any shortfall means an empty reply, so this toast only appears for
                    // longer input lists.
                    if (homeStorageImageFileInfoList.size() < imageFileInfoList.size()) {
                        int notSupportPlay = imageFileInfoList.size() - homeStorageImageFileInfoList.size();
                        Toast.makeText(context, String.valueOf(notSupportPlay) + context.getResources().getString(R.string.hs_file_not_support_play), Toast.LENGTH_SHORT).show();
                    }

                /*
                 * Clear renderer's play list before adding
                 * the files to the renderer.
                 */
                    new HomeStorageClearRendererTask(context, mUrlToClearRenderer, rendererBookmark, authorization) {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Only a successful clear lets the chain go on to add files; a failure
                            // hides the spinner and ends it.
                            if (result) {
                                addFilesToRendererTask(context, rendererBookmark, rendererUrl, itemIndex, homeStorageImageFileInfoList);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(context, getResources().getString(R.string.hs_clear_renderer_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_file_not_support_play_all), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Adds the playable images to the renderer's play list at itemIndex, reports how many were not
     * added, and starts playback with the ones that were. A null or empty reply ends the chain
     * with a toast.
     */
    private void addFilesToRendererTask(final Activity context, final String rendererBookmark, final String rendererUrl, final int itemIndex, final List<HomeStorageImageFileInfo> imageFileInfoList) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageAddImagesToRendererTask(context, mUrlToAddFilesToRenderer, rendererBookmark, itemIndex, imageFileInfoList, authorization) {
            @Override
            protected void onPostExecute(List<HomeStorageImageFileInfo> homeStorageImageFileInfoList) {
                // The next step receives the server's returned list, not the input list, so only
                // accepted files are played.
                if (homeStorageImageFileInfoList != null && homeStorageImageFileInfoList.size() > 0) {
                    if (homeStorageImageFileInfoList.size() < imageFileInfoList.size()) {
                        int notAddToRenderer = imageFileInfoList.size() - homeStorageImageFileInfoList.size();
                        Toast.makeText(context, String.valueOf(notAddToRenderer) + getResources().getString(R.string.hs_file_do_not_add_to_renderer), Toast.LENGTH_SHORT).show();
                    }

                /*
                 * Start playing the added files in the renderer.
                 */
                    startPlayMediaInRendererTask(context, rendererBookmark, rendererUrl, homeStorageImageFileInfoList);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_file_do_not_add_to_renderer_all), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Starts playback on the renderer; on success it hides the spinner and immediately sends the
     * pause request, and on failure it hides the spinner and shows a toast.
     */
    private void startPlayMediaInRendererTask(final Activity context, final String rendererBookmark, final String rendererUrl, final List<HomeStorageImageFileInfo> imageFileInfoList) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStoragePlayMediaInRendererTask(context, mUrlToPlayInRenderer, rendererBookmark, authorization) {
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    progressBar.setVisibility(View.GONE);
                    Log.i(TAG, "Image has cast to renderer");
                    playPause(context, rendererBookmark);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_play_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Sends the pause request with its flag set to false; success is only logged, failure shows a
     * toast, and the spinner is not touched since the play step already hid it.
     */
    private void playPause(final Activity context, final String rendererBookmark) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStoragePauseMediaInRendererTask(context, mUrlToPauseInRenderer, rendererBookmark, false, authorization) {
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Log.i(TAG, "Pause success");
                } else {
                    Toast.makeText(HomeStorageSlideshowActivity.this, getResources().getString(R.string.hs_pause_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Downloads from the DMS path to the local path and reports the outcome. A 200 response marks
     * the record as downloaded (status 1). A 404 or any other code leaves the status unchanged,
     * showing either a fixed message or the server's error message. Whatever the outcome, a
     * download record is saved afterwards for mUserName.
     */
    private void doDownload(final Activity context, String localPath, String dmsPath, final HomeStorageDocumentsDownloadFileInfo fileInfo) {
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String authorization = "Bearer " + mPreferences.getString("device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageFileDownloadTask(context, localPath, dmsPath, authorization) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== File Download Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);

                    // Only code 200 sets the status to 1; every other outcome keeps the status it
                    // had when created, which is 0 when the broadcast receiver builds it.
                    if (code == 200) {
                        Log.i(TAG, "File Download successfully");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getString(R.string.hs_download_file_successfully), Toast.LENGTH_SHORT).show();

                        fileInfo.setDownloadStatus(1);
                    } else if (code == 404) {
                        progressBar.setVisibility(View.GONE);
                        String errorTitle = getResources().getString(R.string.hs_dms_download_error_404);
                        Toast.makeText(context, "" + errorTitle, Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // For non-200, non-404 codes the server's JSON body, when present,
                        // supplies the error code and message shown and logged.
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
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }

                // Save Download Record
                new HomeStorageSaveDownloadTask(context, mUserName, fileInfo) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The save result is only logged, so a failed save does not reach the
                        // user.
                        if (result) {
                            Log.i(TAG, "Download Record Saved");
                        } else {
                            Log.e(TAG, "Failed to Save Download Record!");
                        }
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * A first back-key press (repeat count 0) finishes with the exit animation; the key is then
     * passed on to the default handling as well. Repeats from a held key skip straight to that
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the download-path broadcast, builds a download record with status 0 from its
     * extras, and starts doDownload only when both the local and DMS paths are present.
     */
    public class GetDownloadFilePathInDMSBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Acts only on the download-path action the receiver was registered for; any other
            // action is ignored.
            if ("cn.com.broadcast.download.file.path.in.dms".equals(intent.getAction())) {
                final String downloadFilePathLocal = intent.getStringExtra("download_file_path_to_local");
                Log.i(TAG, "downloadFilePathToLocal: " + downloadFilePathLocal);

                final String downloadFilePathDMS = intent.getStringExtra("download_file_path_in_dms");
                Log.i(TAG, "downloadFilePathInDMS: " + downloadFilePathDMS);

                final String fileName = intent.getStringExtra("download_file_name");
                // Reads the same extra as downloadFilePathDMS, so the record's path equals the DMS
                // path.
                final String imagePath = intent.getStringExtra("download_file_path_in_dms");
                // A missing size extra becomes 0.
                final long fileSize = intent.getLongExtra("download_file_size", 0);
                final String extension = intent.getStringExtra("download_file_extension");
                final String modifiedTime = intent.getStringExtra("download_file_modified_time");
                // The parsed time is divided by 1000, so a millisecond value is stored as whole
                // seconds; for example 5000 becomes "5".
                long mTime = HomeStorageUtils.dateToTimestamp(modifiedTime) / 1000;
                final String updateTime = String.valueOf(mTime);

                // Prepare necessary data for saving data to the DB
                final HomeStorageDocumentsDownloadFileInfo fileInfo = new HomeStorageDocumentsDownloadFileInfo(fileName, imagePath, fileSize, extension, updateTime, 0);

                // Both paths are needed to download; if either is missing, only an error is logged
                // and no download starts.
                if (downloadFilePathLocal != null && downloadFilePathDMS != null) {
                    doDownload(HomeStorageSlideshowActivity.this, downloadFilePathLocal, downloadFilePathDMS, fileInfo);
                } else {
                    Log.e(TAG, getResources().getString(R.string.fail_to_select_local_file));
                }
            }
        }
    }
}
