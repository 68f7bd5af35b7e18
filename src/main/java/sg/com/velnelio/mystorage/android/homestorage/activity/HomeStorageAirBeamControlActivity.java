/*
 * Lets the user control playback of a music list on a remote renderer. The track list and renderer
 * details come from the launching intent, and endpoint URLs are built from them. A check-and-add
 * task then reports each file to the renderer, and playback starts as soon as the first playable
 * file is reported. Once playback succeeds, two main-thread handler loops run: one advances a
 * local clock every second, and at track end asks the renderer which track it is on; the other
 * spins the thumbnail. Buttons and seek bars each start an async task whose onPostExecute updates
 * the shared fields currentPosition, currentTime, totalTime, pauseStatus, stopStatus and
 * lastOneInRenderer. Two receivers let other screens pick a track or close this one.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageSizeAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageCheckAddRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetPlayIndexInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetPlaylistInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetStateMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetVolumePercentTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePauseMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePlayMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageSeekTimeInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageSeekVolumeInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageSetPlayIndexInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageStopMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageAirBeamControlActivity extends FragmentActivity {

	private static String TAG = "HomeStorageAirBeamControlActivity";

	/**
	 * Delay in milliseconds between thumbnail rotation steps, as passed to postDelayed; with
	 * ROTATE_DEGREE a full turn needs at least 360 steps of 5 ms, so about 1.8 seconds or more.
	 */
	public final static int UPDATE_INTERVAL = 5;
	public final static float ROTATE_DEGREE = 1.0f;

	/**
	 * Width and height both come from the same poster size in onCreate, so fetched thumbnails are
	 * decoded square.
	 */
	private int mImageThumbSizeWidth;
	private int mImageThumbSizeHeight;
	private int mImageThumbSpacing;

	/**
	 * Keys for extras in the launching intent; enterPlaylistActivity reuses the same keys when it
	 * starts the playlist screen.
	 */
	public static String RENDERER_URL = "renderer_url";

	public static String RENDERER_BOOKMARK = "renderer_bookmark";

	public static String RENDERER_POSITION_IN_LIST = "renderer_index";

	public static String CURRENT_POSITION = "current_position";

	public static String MEDIA_INFO_LIST = "media_info_list";

	public static String INTENT_FROM = "intent_from";

	public static String RG_FROM = "is_from_my_rg";
	public static String RG_ID = "rg_id";
	public static String DMS_SERVER_URL = "dms_server";
	public static String FILE_SERVER_URL = "file_server";

	public static String FILE_PLAY_CURRENT_TIME = "file_play_current_time";
	public static String FILE_TITLE = "file_title";
	public static String FILE_DURATION = "file_duration";
	public static String FILE_THUMBNAIL = "file_thumbnail";

	/**
	 * Action received by GetChoosePlayBroadcast; the CHOOSE_PLAY_ keys below name its extras.
	 */
	public static String BROADCAST_CHOOSE_FILE_TO_PLAY = "cn.com.broadcast.choose.play.position";
	public static String CHOOSE_PLAY_POSITION = "choose_play_position";
	public static String CHOOSE_PLAY_DURATION = "choose_play_duration";
	public static String CHOOSE_PLAY_THUMBNAIL = "choose_play_thumbnail";
	public static String CHOOSE_PLAY_TITLE = "choose_play_title";
	public static String CHOOSE_PLAY_LAST_ONE_IN_RENDERER = "choose_play_last_one_in_renderer";
	public static String CHOOSE_PLAY_CURRENT_TIME = "choose_play_current_time";

	/**
	 * Action strings sent or received by this screen's broadcasts; receivers are registered only
	 * for BROADCAST_CHOOSE_FILE_TO_PLAY and BROADCAST_FINISH_ACTIVITY.
	 */
	public static String BROADCAST_CONTROLLER_SERVICE = "cn.com.broadcast.controller.service.info";
	public static String BROADCAST_STOP_AIR_PLAY = "cn.com.broadcast.stop.air.play";

	/**
	 * Sent after every add-file progress update, carrying the whole list with updated support
	 * flags.
	 */
	public static String BROADCAST_SEND_ADD_FILE_STATUS = "cn.com.broadcast.send.add.file.status";
	/**
	 * Sent on each clock tick and after track changes, with the time label, title, duration label
	 * and thumbnail URL as extras.
	 */
	public static String BROADCAST_SEND_MINI_DATA = "cn.com.broadcast.send.mini.data";

	public static String BROADCAST_FINISH_ACTIVITY = "cn.com.broadcast.finish.activity";

	/**
	 * Sent with CURRENT_POSITION whenever the tick loop learns the renderer's play index at track
	 * end.
	 */
	public static String BROADCAST_PLAY_CURRENT_POSITION = "cn.com.broadcast.current.position";

	private static final String IMAGE_CACHE_DIR = "thumbs";

	private HomeStorageImageFetcher mImageFetcher;

	// UI
	private ImageView backBtn;
	private ImageView playlistBtn;

	private ImageView playView;
	private ImageView nextView;
	private ImageView previousView;

	private ImageView stopView;
	private ImageView operationVolumeBtn;

	private SeekBar seekBarPlaytime;
	private SeekBar seekBarVolume;

	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private TextView volumePercentView;

	private ProgressBar loadingProgressBar;

	private ImageView thumbnail;
	private ImageView thumbnailCover;

	private String thumbnailUrl;
	private String title;
	private String duration;

	private String rendererBookmark;
	private String rendererUrl;

	/**
	 * Set the first time a progress update reports a playable file, so that the play request is
	 * sent only once.
	 */
	private Boolean isFirstSupportFile = false;

	/**
	 * True while the renderer is paused, and also after a stop; the clock does not advance while
	 * it is set.
	 */
	private Boolean pauseStatus = false;

	/**
	 * Both times are in milliseconds; totalTime 0 means the duration is unknown, and the tick loop
	 * then never reaches end-of-track handling.
	 */
	private long currentTime = 0;
	private long totalTime = 0;

	/**
	 * True after a successful stop, until playPause restarts the track; it changes what playPause
	 * and onBack do.
	 */
	private Boolean stopStatus = false;

	/**
	 * Created only in setupControllerView, so it stays null until playback has started; the
	 * playback controls are disabled until then.
	 */
	private Handler mMainHandler;

	/**
	 * One tick of the clock loop: both the repost delay and the amount added to currentTime, in
	 * milliseconds.
	 */
	private long AUTO_ADD_TIME = 1000;
	/**
	 * Index read from the launching intent and passed unchanged to the check-and-add task.
	 */
	private int rendererIndex = 0;
	/**
	 * Index of the playing track in the renderer's playlist; previous, next, the tick loop and the
	 * choose-play receiver change it.
	 */
	private int currentPosition = 0;

	/**
	 * Marks the renderer's last track; when it is set, the track end stops the clock loop instead
	 * of asking for the next index.
	 */
	private Boolean lastOneInRenderer = false;

	/**
	 * True only while the user drags the time seek bar, so programmatic progress updates from the
	 * clock do not rewrite the time label.
	 */
	private Boolean scrollStatus = false;

	private int volumePercent = 100;

	/**
	 * Set when the last track finishes; a chosen track then restarts the stopped clock loop and
	 * clears it.
	 */
	private Boolean playOver = false;

	// AirBeam File
	private ArrayList<HomeStorageMusicFileInfo> homeStorageMusicFileInfoArrayList;

	// URL
	private String mServerIpAddress = null;
	/**
	 * Endpoint URLs, all assigned by initURL before any task uses them.
	 */
	private String mUrlToCanPlay = null;
	private String mUrlToAddFilesToRenderer = null;
	private String mUrlToPlayInRenderer = null;
	private String mUrlToGetStateMediaInRenderer = null;
	private String mUrlToGetPlayIndexInRenderer = null;
	private String mUrlToSeekTimeInRenderer = null;
	private String mUrlToSeekVolumeInRenderer = null;
	private String mUrlToPauseInRenderer = null;
	private String mUrlToStopInRenderer = null;
	private String mUrlToSetPlayIndexInRenderer = null;
	private String mUrlToGetVolumePercent = null;

	/**
	 * Chooses where the server address comes from: preferences when true, intent extras (with RG
	 * id and file server) when false.
	 */
	private Boolean isFromMyRG = false;

	private String mRgId = null;

	private String mFileServer = null;

	// Volume Layout
	private LinearLayout volumeLayout;
	/**
	 * Shown and hidden by the volume button; volumeStatus records whether it is currently visible.
	 */
	private LinearLayout volumeSeekBarLayout;

	private Boolean volumeStatus = false;

	private HomeStorageSizeAdapter sizeAdapter;

	// Animation
	private float mRotateDegree = 0;
	/**
	 * Drives mUpdateRunnable; created in onCreate so it exists before setupControllerView or
	 * onRotate post to it.
	 */
	private Handler mMainHandlerAlbum = null;

	private int intentFrom = 0;

	/**
	 * Order matters: the intent data must be read before initURL uses the server address, views
	 * must be found before listeners are attached, and the check-and-add task runs last because it
	 * needs the URLs and the track list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs_air_beam_controller);

		sizeAdapter = new HomeStorageSizeAdapter(this);

		mImageThumbSizeWidth = (int) sizeAdapter.getPosterWidthHeightPX();

		Log.i(TAG, String.valueOf(mImageThumbSizeWidth));

		mImageThumbSizeHeight = (int) sizeAdapter.getPosterWidthHeightPX();

		mImageThumbSpacing = this.getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

		HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);

		// Gives the thumbnail cache a memory budget set as a fraction of the available memory, as
		// the library's parameter defines it.
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);

		mImageFetcher.setLoadingImage(R.drawable.cd_cover);

		// Attaching the cache through the fragment manager lets the fetcher reuse it across
		// configuration changes when the library keeps it in a retained fragment.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		mMainHandlerAlbum = new Handler();

		getDataFromIntent();

		initURL();

		// Init All View
		findView();
		// Controls start disabled here and are enabled by setupControllerView once the renderer
		// accepts the play request.
		initControllerView();

		// Register Broadcast
		registerBroadcast();

		// Check Playlist
		checkAndAddFileToRenderer();

	}

	/**
	 * Looks up every view this screen uses from the hs_air_beam_controller layout; all later code
	 * assumes these fields are non-null.
	 */
	private void findView() {

		backBtn = (ImageView) this.findViewById(R.id.back_btn);
		titleView = (TextView) this.findViewById(R.id.media_title);
		playlistBtn = (ImageView) this.findViewById(R.id.dropdown);

		loadingProgressBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);

		thumbnail = (ImageView) this.findViewById(R.id.thumbnail);
		thumbnailCover = (ImageView) this.findViewById(R.id.thumbnail_cover);
		volumeSeekBarLayout = (LinearLayout) this.findViewById(R.id.audio_seek_volume_layout);

		currentTimeView = (TextView) this.findViewById(R.id.current_time);
		totalTimeView = (TextView) this.findViewById(R.id.duration);

		previousView = (ImageView) this.findViewById(R.id.operation_rewind);
		playView = (ImageView) this.findViewById(R.id.operation_play);
		nextView = (ImageView) this.findViewById(R.id.operation_forward);

		stopView = (ImageView) this.findViewById(R.id.operation_stop);
		seekBarPlaytime = (SeekBar) this.findViewById(R.id.audio_seek);
		seekBarVolume = (SeekBar) this.findViewById(R.id.audio_seek_volume);
		volumePercentView = (TextView) this.findViewById(R.id.controller_total_volume);

		operationVolumeBtn = (ImageView) this.findViewById(R.id.operation_volume);
	}

	/**
	 * One click listener serves all buttons and dispatches by view id; the title shows a fixed
	 * now-playing text until a track's title replaces it.
	 */
	private void initControllerView() {

		backBtn.setOnClickListener(clickListener);

		this.titleView.setText(this.getResources().getString(R.string.hs_air_beam_now_playing_txt));
		this.playlistBtn.setOnClickListener(clickListener);

		this.playView.setOnClickListener(clickListener);
		this.stopView.setOnClickListener(clickListener);

		this.previousView.setOnClickListener(clickListener);
		this.nextView.setOnClickListener(clickListener);

		this.operationVolumeBtn.setOnClickListener(clickListener);

		this.seekBarPlaytime.setOnSeekBarChangeListener(playTimeSeekBarChangeListener);
		this.seekBarVolume.setOnSeekBarChangeListener(volumeSeekBarChangeListener);

		// Prevents play, stop, seek and volume actions before mMainHandler and the track data
		// exist.
		setViewEnable(false);
	}

	private void setLoadingProgressBarVisible(boolean visible) {
		if (visible) {
			this.loadingProgressBar.setVisibility(View.VISIBLE);
		} else {
			this.loadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables or disables the play, stop, skip, volume and seek controls together; the back and
	 * playlist buttons are not included and stay usable.
	 */
	private void setViewEnable(boolean enable) {
		this.playView.setEnabled(enable);
		this.stopView.setEnabled(enable);
		this.previousView.setEnabled(enable);
		this.nextView.setEnabled(enable);
		this.operationVolumeBtn.setEnabled(enable);
		this.seekBarPlaytime.setEnabled(enable);
		this.seekBarVolume.setEnabled(enable);
	}

	/**
	 * Runs the task that checks each file and adds it to the renderer. Each progress update
	 * carries one file whose support flag is copied onto the list, and the updated list is
	 * broadcast to other screens. The first update with flag 0 starts playback.
	 */
	private void checkAndAddFileToRenderer() {

		// Every renderer request sends the stored device token as a bearer authorization header
		// value built the same way as here.
		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageCheckAddRendererTask mCheckAddRendererTask = new HomeStorageCheckAddRendererTask(this,
				mUrlToCanPlay, mUrlToAddFilesToRenderer, rendererBookmark, rendererIndex,
				homeStorageMusicFileInfoArrayList, authorization) {

			@Override
			protected void onProgressUpdate(HomeStorageMusicFileInfo... values) {

				Log.i(TAG, "==== ProgressUpdate ====");
				Log.i(TAG, "value: " + values[0].getMusicTitle() + " " + values[0].getMusicBookmark());

				// Matches by bookmark, so every list entry with that bookmark receives the
				// reported support flag, not just the first.
				for (HomeStorageMusicFileInfo entity : homeStorageMusicFileInfoArrayList) {
					if (entity.getMusicBookmark().equals(values[0].getMusicBookmark())) {
						entity.setSupportPlay(values[0].getSupportPlay());
					}
				}

				Intent intent = new Intent(BROADCAST_SEND_ADD_FILE_STATUS);
				intent.putParcelableArrayListExtra(HomeStorageAirBeamPlaylistActivity.MEDIA_INFO_LIST, homeStorageMusicFileInfoArrayList);
				sendBroadcast(intent);

				// Flag 0 marks a playable file, as setupControllerView also assumes; later
				// playable files only update the list.
				if (values[0].getSupportPlay() == 0 && !isFirstSupportFile) {
					isFirstSupportFile = true;
					startPlayMediaInRendererTask();
				}

			}

		};
		
		mCheckAddRendererTask.execute();

	}

	/**
	 * Asks the renderer to start playing; success builds the controller, while failure shows a
	 * toast and leaves the controls disabled.
	 */
	private void startPlayMediaInRendererTask() {
		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStoragePlayMediaInRendererTask mPlayMediaInRendererTask = new HomeStoragePlayMediaInRendererTask(this,
				mUrlToPlayInRenderer, rendererBookmark, authorization) {

			@Override
			protected void onPostExecute(Boolean result) {
				// The loading bar is hidden whatever the outcome, so a failed play does not leave
				// a spinner running.
				setLoadingProgressBarVisible(false);
				if (result) {
					setupControllerView();
				} else {
					Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_play_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mPlayMediaInRendererTask.execute();
	}

	/**
	 * Enables the controls and shows the first playable entry of the local list. It loads the
	 * volume, sets totalTime from the entry's duration, then starts the clock loop one tick later
	 * and the rotation at once.
	 */
	private void setupControllerView() {

		setViewEnable(true);

		HomeStorageMusicFileInfo musicFileInfo = null;

		// Get First File Info, which can be support playing.
		for (HomeStorageMusicFileInfo entity : homeStorageMusicFileInfoArrayList) {
			if (entity.getSupportPlay() == 0) {
				musicFileInfo = entity;
				break;
			}
		}

		// With no playable entry the controls stay enabled, but neither handler loop starts and
		// mMainHandler remains null.
		if (musicFileInfo == null) {
			return;
		}

		// initVolume
		initVolume();

		thumbnailUrl = musicFileInfo.getMusicThumbnailUrl();
		title = musicFileInfo.getMusicTitle();
		duration = musicFileInfo.getMusicDuration();

		Log.i(TAG, "Title: " + title);
		Log.i(TAG, "Duration: " + duration);

		// Fixed square size from resources for the thumbnail; FIT_XY stretches the fetched image
		// to fill it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelSize(R.dimen.hs_air_beam_thumbnail_size),
				this.getResources().getDimensionPixelSize(R.dimen.hs_air_beam_thumbnail_size));

		thumbnail.setLayoutParams(lp);
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

		mImageFetcher.loadImage(thumbnailUrl, thumbnail);

		this.titleView.setText(title);
		totalTimeView.setText(duration);

		// A missing duration leaves totalTime at 0, so the tick loop keeps counting without ever
		// treating the track as finished.
		if (duration != null) {
			totalTime = HomeStorageUtils.stringCastToMillis(duration);
		} else {
			totalTime = 0;
		}

		mMainHandler = new Handler();
		// First tick after one second; mRunnable reposts itself from then on.
		mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);

		mMainHandlerAlbum.post(mUpdateRunnable);
	}

	private GetChoosePlayBroadcast getChoosePlayBroadcast;

	private GetFinishActivityBroadcast getFinishActivityBroadcast;

	/**
	 * Registers the two receivers that unRegisterBroadcast removes in onDestroy; both must stay
	 * registered for the whole life of the screen.
	 */
	private void registerBroadcast() {
		IntentFilter mChoosePlayIntentFilter = new IntentFilter(BROADCAST_CHOOSE_FILE_TO_PLAY);
		getChoosePlayBroadcast = new GetChoosePlayBroadcast();
		// From API 33 the choose-play receiver is registered as not exported; older versions
		// instead require senders to hold a permission named after this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(getChoosePlayBroadcast, mChoosePlayIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(getChoosePlayBroadcast, mChoosePlayIntentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// The finish receiver is registered without an export flag or permission.
		IntentFilter mFinishActivityIntentFilter = new IntentFilter(BROADCAST_FINISH_ACTIVITY);
		getFinishActivityBroadcast = new GetFinishActivityBroadcast();
		this.registerReceiver(getFinishActivityBroadcast, mFinishActivityIntentFilter);
	}

	/**
	 * Must be called once per registerBroadcast; unregistering a receiver that is not registered
	 * throws.
	 */
	private void unRegisterBroadcast() {
		super.unregisterReceiver(getChoosePlayBroadcast);
		super.unregisterReceiver(getFinishActivityBroadcast);
	}

	/**
	 * Builds every renderer endpoint from one host and a fixed path constant. The flag picks the
	 * host: the server address read by getDataFromIntent, or the fixed server constant. Both
	 * branches assign the same eleven fields.
	 */
	private void initURL() {
		if (APIConstants.getDmsUrlByLogin) {
			mUrlToCanPlay = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CAN_PLAY_URL_DEV);
			mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.ADD_TO_RENDERER_URL_DEV);
			mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.PLAY_IN_RENDERER_URL_DEV);
			mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.GET_STATE_URL_DEV);
			mUrlToGetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.GET_PLAYINDEX_URL_DEV);
			mUrlToSeekTimeInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SEEK_TIME_URL_DEV);
			mUrlToSeekVolumeInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.SEEK_VOLUME_URL_DEV);
			mUrlToPauseInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.PAUSE_IN_RENDERER_URL_DEV);
			mUrlToStopInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.STOP_IN_RENDERER_URL_DEV);
			mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.SET_PLAYINDEX_URL_DEV);
			mUrlToGetVolumePercent = HomeStorageUtils.getBaseUrl(mServerIpAddress,
					APIConstants.GET_VOLUME_PERCENT_DEV);
		} else {
			mUrlToCanPlay = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.CAN_PLAY_URL_DEV);
			mUrlToAddFilesToRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.ADD_TO_RENDERER_URL_DEV);
			mUrlToPlayInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.PLAY_IN_RENDERER_URL_DEV);
			mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.GET_STATE_URL_DEV);
			mUrlToGetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.GET_PLAYINDEX_URL_DEV);
			mUrlToSeekTimeInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.SEEK_TIME_URL_DEV);
			mUrlToSeekVolumeInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.SEEK_VOLUME_URL_DEV);
			mUrlToPauseInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.PAUSE_IN_RENDERER_URL_DEV);
			mUrlToStopInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.STOP_IN_RENDERER_URL_DEV);
			mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.SET_PLAYINDEX_URL_DEV);
			mUrlToGetVolumePercent = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
					APIConstants.GET_VOLUME_PERCENT_DEV);
		}

	}

	/**
	 * Reads renderer identity, source flags, server details and the track list from the launching
	 * intent; getExtras must not be null.
	 */
	private void getDataFromIntent() {

		Bundle bundle = this.getIntent().getExtras();

		rendererBookmark = bundle.getString(HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK);
		rendererUrl = bundle.getString(HomeStorageAirBeamControlActivity.RENDERER_URL);
		// getInt returns 0 when the key is absent, so a missing index becomes the first position.
		rendererIndex = bundle.getInt(HomeStorageAirBeamControlActivity.RENDERER_POSITION_IN_LIST);

		isFromMyRG = bundle.getBoolean(HomeStorageAirBeamControlActivity.RG_FROM);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// For the user's own RG the server address comes from the stored dms_url preference, and
		// the RG id and file server stay null; otherwise all three come from the intent.
		if (isFromMyRG) {
			mServerIpAddress = preferences.getString("dms_url", null);
		} else {
			mRgId = bundle.getString(HomeStorageAirBeamControlActivity.RG_ID);
			mServerIpAddress = bundle.getString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL);
			mFileServer = bundle.getString(HomeStorageAirBeamControlActivity.FILE_SERVER_URL);
		}

		// The list is the shared model that progress updates mutate, that is rebroadcast, and that
		// the tick loop indexes for thumbnails.
		homeStorageMusicFileInfoArrayList = bundle
				.getParcelableArrayList(HomeStorageAirBeamControlActivity.MEDIA_INFO_LIST);

	}

	/**
	 * Reads the renderer's current volume and moves the volume bar to it; the bar's listener
	 * updates the percent label, but nothing is sent back because sending happens only when the
	 * user releases the bar.
	 */
	private void initVolume() {
		Log.i(TAG, "==== Get Volume Percent ====");
		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageGetVolumePercentTask mGetVolumePercentTask = new HomeStorageGetVolumePercentTask(this,
				mUrlToGetVolumePercent, rendererBookmark, authorization) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					Log.i(TAG, "Percent: " + result);
					// A reply containing a pipe is treated as a malformed answer; the bar falls
					// back to 100 percent.
					if (result.contains("|")) {
						seekBarVolume.setProgress(100);
						Log.e(TAG, "Percent Format Error!");
					} else {
						seekBarVolume.setProgress(Integer.parseInt(result));
					}
				} else {
					Log.e(TAG, "Failed to init volume!");
				}
			}
		};

		mGetVolumePercentTask.execute();
	}

	/**
	 * Removing pending callbacks before posting keeps a single rotation chain, so enabling twice
	 * does not double the spin speed.
	 */
	public void onRotate(boolean enable) {
		if (enable) {
			mMainHandlerAlbum.removeCallbacks(mUpdateRunnable);
			mMainHandlerAlbum.post(mUpdateRunnable);
		} else {
			mMainHandlerAlbum.removeCallbacks(mUpdateRunnable);
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Maps each control's view id to its action; ids not listed are ignored.
			switch (v.getId()) {
			case R.id.back_btn:
				onBack();
				break;
			case R.id.dropdown:
				enterPlaylistActivity();
				break;
			case R.id.operation_play:
				playPause();
				break;
			case R.id.operation_stop:
				stop();
				break;
			case R.id.operation_rewind:
				previous();
				break;
			case R.id.operation_forward:
				next();
				break;
			case R.id.operation_volume:
				hideVolumeView();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Toggles the volume bar; INVISIBLE keeps its layout space, so other views do not shift.
	 */
	private void hideVolumeView() {
		if (volumeStatus) {
			volumeStatus = false;
			volumeSeekBarLayout.setVisibility(View.INVISIBLE);
		} else {
			volumeStatus = true;
			volumeSeekBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While playing or paused, MainActivity is brought to the front with REORDER_TO_FRONT and this
	 * screen stays alive with its loops running. After a stop, a stop broadcast is sent, the clock
	 * loop is cancelled and the screen finishes.
	 */
	private void onBack() {
		if (!stopStatus) {
			Intent intent = new Intent(HomeStorageAirBeamControlActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
		} else {
			// The stop is announced before finishing so that listeners can clear their own
			// air-play state.
			Intent intent = new Intent(BROADCAST_STOP_AIR_PLAY);
			sendBroadcast(intent);
			if (mMainHandler != null && mRunnable != null) {
				mMainHandler.removeCallbacks(mRunnable);
			}
			finish();
			overridePendingTransition(0, R.anim.hs_out_from_left);
		}
	}

	/**
	 * Opens the playlist screen with the renderer identity, the current position and the same
	 * source fields that getDataFromIntent reads, so that screen can rebuild the same URLs.
	 */
	private void enterPlaylistActivity() {

		Intent intent = new Intent();
		intent.setClass(this, HomeStorageAirBeamPlaylistActivity.class);

		Bundle bundle = new Bundle();

		bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_URL, rendererUrl);
		bundle.putString(HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK, rendererBookmark);
		bundle.putInt(HomeStorageAirBeamControlActivity.CURRENT_POSITION, currentPosition);
		bundle.putBoolean(HomeStorageAirBeamControlActivity.RG_FROM, isFromMyRG);

		// RG details travel only for the non-own-RG case, mirroring how getDataFromIntent reads
		// them.
		if (!isFromMyRG) {
			bundle.putString(HomeStorageAirBeamControlActivity.RG_ID, mRgId);
			bundle.putString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL, mServerIpAddress);
			bundle.putString(HomeStorageAirBeamControlActivity.FILE_SERVER_URL, mFileServer);
		}

		// The list goes under the playlist screen's own key constant.
		bundle.putParcelableArrayList(HomeStorageAirBeamPlaylistActivity.MEDIA_INFO_LIST, homeStorageMusicFileInfoArrayList);

		intent.putExtras(bundle);

		startActivity(intent);

		overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);

	}

	/**
	 * Three cases. After a stop, the renderer is told to replay currentPosition from the start.
	 * Otherwise the pause task receives the current pauseStatus to choose between pause and
	 * resume, and the result is interpreted by the pauseStatus value when the task completes.
	 */
	private void playPause() {

		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		// A stopped renderer is restarted by setting its play index to the current track rather
		// than resuming, so the clock restarts at 0.
		if (stopStatus) {

			// Set CURRENT_POSITION in Renderer
			HomeStorageSetPlayIndexInRendererTask mSetPlayIndexInRendererTask = new HomeStorageSetPlayIndexInRendererTask(
					this, mUrlToSetPlayIndexInRenderer, rendererBookmark, currentPosition, authorization) {
				@Override
				protected void onPostExecute(Boolean result) {
					// Re-enables the controls that stop disabled; the tick loop was never
					// cancelled, so it resumes counting once the stop and pause flags clear.
					if (result) {
						currentTime = 0;
						pauseStatus = false;
						playView.setImageResource(R.drawable.audio_pause);
						stopStatus = false;
						seekBarPlaytime.setEnabled(true);
						seekBarVolume.setEnabled(true);
						previousView.setEnabled(true);
						nextView.setEnabled(true);
						onRotate(true);
					} else {
						Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_resume_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			mSetPlayIndexInRendererTask.execute();

		} else {

			// Pause or Resume Renderer
			HomeStoragePauseMediaInRendererTask mPausePlayMediaInRendererTask = new HomeStoragePauseMediaInRendererTask(
					this, mUrlToPauseInRenderer, rendererBookmark, pauseStatus, authorization) {
				@Override
				protected void onPostExecute(Boolean result) {
					// The pauseStatus field is still the value sent with the request, because the
					// success paths below flip it only after the reply.
					if (pauseStatus) {
						if (result) {
							pauseStatus = false;
							playView.setImageResource(R.drawable.audio_pause);
							seekBarPlaytime.setEnabled(true);
							seekBarVolume.setEnabled(true);
							onRotate(true);
						} else {
							Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_resume_failed),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (result) {
							pauseStatus = true;
							playView.setImageResource(R.drawable.audio_play);
							seekBarPlaytime.setEnabled(false);
							seekBarVolume.setEnabled(false);
							onRotate(false);
						} else {
							Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_pause_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			mPausePlayMediaInRendererTask.execute();
		}
	}

	/**
	 * Stops the renderer; a second press while stopped does nothing. On success the clock is
	 * zeroed and marked paused, the seek, volume and skip controls are disabled and the rotation
	 * stops. The play button stays enabled so playPause can restart.
	 */
	private void stop() {

		if (stopStatus) {
			return;
		}

		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageStopMediaInRendererTask mStopPlayMediaInRendererTask = new HomeStorageStopMediaInRendererTask(this,
				mUrlToStopInRenderer, rendererBookmark, authorization) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_stop_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The tick loop keeps running after a stop but no longer adds time, because
				// pauseStatus and stopStatus are both set.
				stopStatus = true;
				currentTime = 0;
				pauseStatus = true;
				playView.setImageResource(R.drawable.audio_play);
				seekBarPlaytime.setEnabled(false);
				seekBarVolume.setEnabled(false);
				previousView.setEnabled(false);
				nextView.setEnabled(false);
				onRotate(false);
			}
		};
		mStopPlayMediaInRendererTask.execute();
	}

	/**
	 * At index 0 only the button is disabled. Otherwise the clock loop is cancelled, the renderer
	 * is asked to play currentPosition - 1, and on success the position is decremented and
	 * doNextPlayTask reloads the track and restarts the loop. For example, index 3 becomes 2.
	 */
	private void previous() {
		if (currentPosition == 0) {
			previousView.setEnabled(false);
		} else {

			// mMainHandler exists here because the skip buttons are enabled only after
			// setupControllerView creates it.
			mMainHandler.removeCallbacks(mRunnable);
			previousView.setEnabled(true);
			nextView.setEnabled(true);
			// Moving back means at least one later track exists, so the last-track flag is cleared
			// before the new track loads.
			lastOneInRenderer = false;

			SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
			final String authorization = "Bearer " + deviceToken;

			Log.i(TAG, "==== Authorization ====");

			HomeStorageSetPlayIndexInRendererTask mSetPlayIndexInRendererTask = new HomeStorageSetPlayIndexInRendererTask(
					this, mUrlToSetPlayIndexInRenderer, rendererBookmark, currentPosition - 1, authorization) {
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						currentPosition = currentPosition - 1;

						Log.e(TAG, "CURRENT POSITION: " + String.valueOf(currentPosition));

						// Reaching the first track disables previous again, so the index never
						// drops below 0 through this button.
						if (currentPosition == 0) {
							previousView.setEnabled(false);
						}

						doNextPlayTask(rendererUrl, rendererBookmark, currentPosition);

					} else {
						Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_previous_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			mSetPlayIndexInRendererTask.execute();
		}
	}

	/**
	 * Asks the renderer for its play index first; a reply whose not-yet-played count is 0 means
	 * this is the last track, and the button is just disabled. Otherwise the renderer is set to
	 * currentPosition + 1 and, on success, the position moves up and doNextPlayTask reloads the
	 * track.
	 */
	private void next() {

		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageGetPlayIndexInRendererTask mGetPlayIndexInRendererTask = new HomeStorageGetPlayIndexInRendererTask(
				this, mUrlToGetPlayIndexInRenderer, rendererBookmark, authorization) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// getNeedPlayInRenderer is read as the count of tracks still to play; 0 marks
					// the current track as last.
					if (HomeStorageUtils.getNeedPlayInRenderer(result) != 0) {
						lastOneInRenderer = false;
					} else {
						lastOneInRenderer = true;
					}

					if (lastOneInRenderer) {
						nextView.setEnabled(false);
					} else {
						nextView.setEnabled(true);
						// The clock loop is cancelled before the index change; doNextPlayTask
						// reposts it once the new track's state is known.
						mMainHandler.removeCallbacks(mRunnable);
						previousView.setEnabled(true);
						HomeStorageSetPlayIndexInRendererTask mSetPlayIndexInRendererTask = new HomeStorageSetPlayIndexInRendererTask(
								HomeStorageAirBeamControlActivity.this, mUrlToSetPlayIndexInRenderer, rendererBookmark,
								currentPosition + 1, authorization) {
							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									// Incremented only after the renderer accepts the change, so a
									// failed request leaves the position as it was.
									currentPosition = currentPosition + 1;

									Log.e(TAG, "CURRENT POSITION: " + String.valueOf(currentPosition));

									doNextPlayTask(rendererUrl, rendererBookmark, currentPosition);

								} else {
									Toast.makeText(HomeStorageAirBeamControlActivity.this,
											getResources().getString(R.string.hs_next_failed), Toast.LENGTH_SHORT).show();
								}
							}
						};
						mSetPlayIndexInRendererTask.execute();
					}
				} else {
					Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_get_play_index_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mGetPlayIndexInRendererTask.execute();

	}

	/**
	 * Reloads the track at position from the renderer's own playlist and resyncs the clock. The
	 * parameters shadow the fields of the same names; callers pass those fields. Callers cancel
	 * the clock loop first, and this method restarts it only when both fetches return.
	 */
	private void doNextPlayTask(String rendererUrl, final String rendererBookmark, final int position) {

		Log.i(TAG, "Current Position: " + position);

		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageGetPlaylistInRendererTask mGetPlaylistInRendererTask = new HomeStorageGetPlaylistInRendererTask(this,
				rendererUrl, authorization) {
			@Override
			protected void onPostExecute(List<HomeStorageMusicFileInfo> result) {
				// An empty or failed playlist fetch shows a toast and does not restart the clock
				// loop.
				if (result != null && result.size() > 0) {

					Log.i(TAG, "Play List: COUNT " + result.size());

					// Marks the last track from the playlist size: with 5 entries, position 4 sets
					// the flag. The flag is never cleared here; callers clear it beforehand when
					// needed.
					if (position == result.size() - 1) {
						lastOneInRenderer = true;
					}

					// position indexes the renderer's playlist; a position past its end would
					// throw here.
					HomeStorageMusicFileInfo currentMusicFileInfo = result.get(position);

					final String nextMusicTitle = currentMusicFileInfo.getMusicTitle();
					final String nextMusicThumbnailUrl = currentMusicFileInfo.getMusicThumbnailUrl();
					final String nextMusicDuration = currentMusicFileInfo.getMusicDuration();

					totalTimeView.setText(nextMusicDuration);
					// totalTime comes from the track's duration text and is the divisor for the
					// seek bar percentage below.
					totalTime = HomeStorageUtils.stringCastToMillis(nextMusicDuration);

					mImageFetcher.loadImage(nextMusicThumbnailUrl, thumbnail);
					titleView.setText(nextMusicTitle);

					HomeStorageGetStateMediaInRendererTask mGetStateMediaInRendererTask = new HomeStorageGetStateMediaInRendererTask(
							HomeStorageAirBeamControlActivity.this, mUrlToGetStateMediaInRenderer, rendererBookmark,
							authorization) {
						@Override
						protected void onPostExecute(String result) {
							if (result != null) {
								// The renderer's reported position plus one tick becomes the new
								// clock; on failure the clock simply moves one tick on.
								currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;
							} else {
								currentTime = currentTime + AUTO_ADD_TIME;
								Toast.makeText(HomeStorageAirBeamControlActivity.this,
										getResources().getString(R.string.hs_get_media_state_failed), Toast.LENGTH_SHORT).show();
							}
							String currentTimeStr = HomeStorageUtils.stringForTime(currentTime);
							currentTimeView.setText(currentTimeStr);
							// Progress is a percentage of the track: 90000 ms into a 180000 ms
							// track gives 50; an unknown duration gives 0 rather than dividing by
							// zero.
							seekBarPlaytime.setProgress(totalTime > 0 ? (int) (currentTime * 100 / totalTime) : 0);

							mImageFetcher.loadImage(nextMusicThumbnailUrl, thumbnail);
							titleView.setText(nextMusicTitle);

							// Sends the refreshed mini-player data right away instead of waiting
							// for the next tick.
							Intent intent = new Intent(BROADCAST_SEND_MINI_DATA);
							intent.putExtra(FILE_PLAY_CURRENT_TIME, currentTimeView.getText());
							intent.putExtra(FILE_TITLE, nextMusicTitle);
							intent.putExtra(FILE_DURATION, totalTimeView.getText());
							intent.putExtra(FILE_THUMBNAIL, nextMusicThumbnailUrl);
							sendBroadcast(intent);

							// Restarts the clock loop that the caller cancelled before changing
							// track.
							mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
						}
					};
					mGetStateMediaInRendererTask.execute();

				} else {
					Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_playlist_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mGetPlaylistInRendererTask.execute();

	}

	/**
	 * Handles dragging of the time bar, which runs from 0 to 100 percent of totalTime.
	 */
	private SeekBar.OnSeekBarChangeListener playTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// On release the percentage becomes a time: progress 25 of a 240000 ms track gives 60000
		// ms. The multiplication happens in long because totalTime is a long. The renderer is
		// asked to seek there; on failure the clock is resynced from the renderer's reported
		// position, without the extra tick added elsewhere.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			scrollStatus = false;

			// Calculate currentTime
			currentTime = seekBar.getProgress() * totalTime / 100;

			SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlActivity.this);
			final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
			final String authorization = "Bearer " + deviceToken;

			Log.i(TAG, "==== Authorization ====");

			HomeStorageSeekTimeInRendererTask mSeekTimeInRendererTask = new HomeStorageSeekTimeInRendererTask(
					HomeStorageAirBeamControlActivity.this, mUrlToSeekTimeInRenderer, rendererBookmark, currentTime, authorization) {
				@Override
				protected void onPostExecute(Boolean result) {
					if (!result) {
						Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_seek_time_failed),
								Toast.LENGTH_SHORT).show();
						HomeStorageGetStateMediaInRendererTask mGetStateMediaInRendererTask = new HomeStorageGetStateMediaInRendererTask(
								HomeStorageAirBeamControlActivity.this, mUrlToGetStateMediaInRenderer, rendererBookmark,
								authorization) {
							@Override
							protected void onPostExecute(String result) {
								if (result != null) {
									currentTime = HomeStorageUtils.getStateStringCastToMillis(result);
								} else {
									Toast.makeText(HomeStorageAirBeamControlActivity.this,
											getResources().getString(R.string.hs_get_media_state_failed), Toast.LENGTH_SHORT).show();
								}
							}
						};
						mGetStateMediaInRendererTask.execute();
					}
				}
			};
			mSeekTimeInRendererTask.execute();
		}

		// Marks the start of a drag so that only user dragging updates the time label.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			scrollStatus = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress calls from the clock loop also land here; the drag flag filters them so
			// the label follows only the user's finger.
			if (scrollStatus) {

				// Calculate currentTime
				currentTime = seekBar.getProgress() * totalTime / 100;

				String currentTimeStr = HomeStorageUtils.stringForTime(currentTime);
				currentTimeView.setText(currentTimeStr);
			}
		}
	};

	/**
	 * The label follows every change, including initVolume's setProgress; the renderer is told
	 * only on release.
	 */
	private SeekBar.OnSeekBarChangeListener volumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			volumePercentView.setText(String.valueOf(progress) + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Sends the released percentage to the renderer; on success the bar is set again to the
		// same value.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			volumePercent = seekBar.getProgress();

			SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlActivity.this);
			final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
			final String authorization = "Bearer " + deviceToken;

			Log.i(TAG, "==== Authorization ====");

			HomeStorageSeekVolumeInRendererTask mSeekVolumeInRendererTask = new HomeStorageSeekVolumeInRendererTask(
					HomeStorageAirBeamControlActivity.this, mUrlToSeekVolumeInRenderer, rendererBookmark, volumePercent, authorization) {
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						seekBarVolume.setProgress(volumePercent);
					} else {
						Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_seek_volume_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			mSeekVolumeInRendererTask.execute();
		}

	};

	/**
	 * The one-second clock loop. Unless paused or stopped it adds a tick, updates the label and
	 * bar, and broadcasts mini data. At track end it either stops on the last track or asks the
	 * renderer which track it is playing. Each path reposts itself, except the last-track end and
	 * doNextPlayTask's failure path.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			// A poll answered after the screen is gone must not start the tick again.
			if (isDestroyed()) {
				return;
			}
			// Any exception in a tick is printed and, since no repost happens on that path, ends
			// the loop until a later call posts it again.
			try {

				// A paused or stopped renderer keeps the loop alive, but the displayed time stands
				// still.
				if (!pauseStatus && (!stopStatus)) {
					currentTime += AUTO_ADD_TIME;
				}

				String currentTimeStr = HomeStorageUtils.stringForTime(currentTime);

				currentTimeView.setText(currentTimeStr);
				seekBarPlaytime.setProgress(totalTime > 0 ? (int) (currentTime * 100 / totalTime) : 0);

				Intent intent = new Intent(BROADCAST_SEND_MINI_DATA);
				intent.putExtra(FILE_PLAY_CURRENT_TIME, currentTimeView.getText());
				intent.putExtra(FILE_TITLE, titleView.getText());
				intent.putExtra(FILE_DURATION, totalTimeView.getText());
				// The thumbnail comes from the local list; convertToVirtualPosition maps the
				// renderer position onto an index in that list, since the two lists can differ.
				intent.putExtra(FILE_THUMBNAIL,
						homeStorageMusicFileInfoArrayList.get(HomeStorageUtils.convertToVirtualPosition(currentPosition, homeStorageMusicFileInfoArrayList)).getMusicThumbnailUrl());
				sendBroadcast(intent);

				// The loop continues while time remains or the duration is unknown: with totalTime
				// 180000 the end branch is taken once currentTime reaches 180000.
				if (currentTime < totalTime || totalTime <= 0) {
					mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
				} else {
					// On the last track the loop stops and playOver lets a chosen track restart
					// it; the play icon is shown, but pauseStatus is left unchanged.
					if (lastOneInRenderer) {
						nextView.setEnabled(false);
						mMainHandler.removeCallbacks(mRunnable);
						playOver = true;
						onRotate(false);
						playView.setImageResource(R.drawable.audio_play);
					} else {
						// The renderer may already have moved on by itself, so its play index is
						// queried instead of assuming position + 1; the loading bar shows until it
						// answers.
						previousView.setEnabled(true);
						nextView.setEnabled(true);

						// Show Progress
						setLoadingProgressBarVisible(true);

						SharedPreferences mDefaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(HomeStorageAirBeamControlActivity.this);
						final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
						final String authorization = "Bearer " + deviceToken;

						Log.i(TAG, "==== Authorization ====");

						HomeStorageGetPlayIndexInRendererTask mGetPlayIndexInRendererTask = new HomeStorageGetPlayIndexInRendererTask(
								HomeStorageAirBeamControlActivity.this, mUrlToGetPlayIndexInRenderer, rendererBookmark,
								authorization) {
							@Override
							protected void onPostExecute(String result) {
								if (result != null) {

									// The reply carries both the renderer's current index and the
									// count of tracks still to play.
									int playIndexInList = HomeStorageUtils.getPlayIndexInRenderer(result);
									int notPlayNum = HomeStorageUtils.getNeedPlayInRenderer(result);

									if (notPlayNum == 0) {
										lastOneInRenderer = true;
									}

									// An unchanged index means the local clock reached the end
									// before the renderer did; the clock is resynced from the
									// renderer and the loop continues on the same track.
									if (currentPosition == playIndexInList) {

										Intent mIntent = new Intent(BROADCAST_PLAY_CURRENT_POSITION);
										mIntent.putExtra(CURRENT_POSITION, currentPosition);
										sendBroadcast(mIntent);

										HomeStorageGetStateMediaInRendererTask mGetStateMediaInRendererTask = new HomeStorageGetStateMediaInRendererTask(
												HomeStorageAirBeamControlActivity.this, mUrlToGetStateMediaInRenderer,
												rendererBookmark, authorization) {
											@Override
											protected void onPostExecute(String result) {

												setLoadingProgressBarVisible(false);
												if (result != null) {
													currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;
												} else {
													currentTime = currentTime + AUTO_ADD_TIME;
													Toast.makeText(HomeStorageAirBeamControlActivity.this,
															getResources().getString(R.string.hs_get_media_state_failed),
															Toast.LENGTH_SHORT).show();
												}

												mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
											}
										};
										mGetStateMediaInRendererTask.execute();
									} else {
										// A changed index is adopted as is, even if it skipped
										// several tracks, and doNextPlayTask reloads that track
										// and restarts the loop.
										currentPosition = playIndexInList;

										// Hide ProgrssBar
										setLoadingProgressBarVisible(false);

										Intent mIntent = new Intent(BROADCAST_PLAY_CURRENT_POSITION);
										mIntent.putExtra(CURRENT_POSITION, currentPosition);
										sendBroadcast(mIntent);

										doNextPlayTask(rendererUrl, rendererBookmark, currentPosition);
									}

								} else {
									// With no index reply the loop retries on the next tick, which
									// lands in this branch again while the clock is still at or
									// past the end.
									Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_get_play_index_null),
											Toast.LENGTH_SHORT).show();
									mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
								}

							}
						};
						mGetPlayIndexInRendererTask.execute();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns the thumbnail and its cover one degree per step, wrapping at 360 (359 + 1 becomes 0).
	 * It reposts every UPDATE_INTERVAL ms until the screen is finishing or onRotate(false) removes
	 * it.
	 */
	private Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			mRotateDegree += ROTATE_DEGREE;
			mRotateDegree = mRotateDegree % 360;
			if (thumbnail != null && thumbnailCover != null) {
				// Before API 11 views have no setRotation, so a zero-span RotateAnimation that
				// fills after holds the image at the new angle.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					RotateAnimation mRotateAnimation = new RotateAnimation(mRotateDegree, mRotateDegree,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mRotateAnimation.setDuration(100);
					mRotateAnimation.setFillAfter(true);
					thumbnail.startAnimation(mRotateAnimation);
					thumbnailCover.startAnimation(mRotateAnimation);
				} else {
					thumbnail.setRotation(mRotateDegree);
					thumbnailCover.setRotation(mRotateDegree);
				}
			}
			if (!isFinishing()) {
				mMainHandlerAlbum.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
			}
		}
	};

	/**
	 * Applies a track chosen elsewhere: position, duration, title, thumbnail, the last-track flag
	 * and the start time all come from the intent's CHOOSE_PLAY_ extras, and the renderer is not
	 * contacted here.
	 */
	public class GetChoosePlayBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_CHOOSE_FILE_TO_PLAY.equals(intent.getAction())) {
				currentPosition = intent.getIntExtra(CHOOSE_PLAY_POSITION, 0);

				String currentDuration = intent.getStringExtra(CHOOSE_PLAY_DURATION);
				String currentMusicTitle = intent.getStringExtra(CHOOSE_PLAY_TITLE);
				String currentThumbnailUrl = intent.getStringExtra(CHOOSE_PLAY_THUMBNAIL);

				// Missing extras default to not-last and to a start time of 0.
				lastOneInRenderer = intent.getBooleanExtra(CHOOSE_PLAY_LAST_ONE_IN_RENDERER, false);
				currentTime = intent.getLongExtra(CHOOSE_PLAY_CURRENT_TIME, 0);

				// The label drops everything from the first dot, so 03:25.500 shows as 03:25,
				// while totalTime below is still parsed from the full string.
				if (currentDuration.contains(".")) {
					String[] durationStr = currentDuration.split("\\.");
					totalTimeView.setText(durationStr[0]);
				} else {
					totalTimeView.setText(currentDuration);
				}

				mImageFetcher.loadImage(currentThumbnailUrl, thumbnail);
				titleView.setText(currentMusicTitle);

				totalTime = HomeStorageUtils.stringCastToMillis(currentDuration);

				// The time sent is the label as currently displayed; the new currentTime appears
				// on the next tick.
				Intent mIntent = new Intent(BROADCAST_SEND_MINI_DATA);
				mIntent.putExtra(FILE_PLAY_CURRENT_TIME, currentTimeView.getText());
				mIntent.putExtra(FILE_TITLE, currentMusicTitle);
				mIntent.putExtra(FILE_DURATION, totalTimeView.getText());
				mIntent.putExtra(FILE_THUMBNAIL, currentThumbnailUrl);
				sendBroadcast(mIntent);

				// Restarts the clock loop only when the last track had finished; removing first
				// keeps a single pending tick. The rotation is not restarted here.
				if (playOver) {
					playOver = false;
					playView.setImageResource(R.drawable.audio_pause);
					mMainHandler.removeCallbacks(mRunnable);
					mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
				}
			}
		}

	}

	/**
	 * Closes this screen when another component broadcasts BROADCAST_FINISH_ACTIVITY, using the
	 * same exit animation as onBack.
	 */
	public class GetFinishActivityBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_FINISH_ACTIVITY.equals(intent.getAction())) {
				finish();
				overridePendingTransition(0, R.anim.hs_out_from_left);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each time the screen returns, including right after onCreate, the clock is resynced from the
	 * renderer's reported position plus one tick, or moved on one tick if the request fails.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String deviceToken = mDefaultSharedPreferences.getString("device_token", null);
		final String authorization = "Bearer " + deviceToken;

		Log.i(TAG, "==== Authorization ====");

		HomeStorageGetStateMediaInRendererTask mGetStateMediaInRendererTask = new HomeStorageGetStateMediaInRendererTask(
				this, mUrlToGetStateMediaInRenderer, rendererBookmark, authorization) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;

				} else {
					currentTime = currentTime + AUTO_ADD_TIME;
					Toast.makeText(HomeStorageAirBeamControlActivity.this, getResources().getString(R.string.hs_get_media_state_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mGetStateMediaInRendererTask.execute();
	}

	/**
	 * Stops the rotation chain, removes both receivers and cancels the clock loop. Task callbacks
	 * that arrive later can still post ticks; mRunnable ignores those because it checks
	 * isDestroyed.
	 */
	@Override
	protected void onDestroy() {
		onRotate(false);
		super.onDestroy();

		unRegisterBroadcast();

		if (mMainHandler != null && mRunnable != null) {
			mMainHandler.removeCallbacks(mRunnable);
		}

	}

	/**
	 * The only ways to leave this screen are the on-screen back button, which runs onBack, and the
	 * finish broadcast.
	 */
	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen.
	}
	
}
