/*
 * Drives an image slideshow playing on a remote renderer and keeps the screen's title and
 * thumbnail in step with it. onCreate reads the launch extras, picks a server base, builds one
 * endpoint URL per renderer command and then sets up the views. A main-thread tick (mRunnable)
 * advances a local clock each second. When the clock reaches the display time, the tick asks the
 * server for the current play index and either resyncs the clock or loads the playlist entry for
 * the new index. The play/pause and stop buttons send renderer commands and flip the shared pause
 * and stop flags on success. The tick reads those flags to decide whether the clock moves.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageSizeAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetPlayIndexInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetPlaylistInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetStateMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePauseMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageStopMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageAirBeamControlImageActivity extends FragmentActivity {
	private static String TAG = "HomeStorageAirBeamControlImageActivity";
	private String title;
	private HomeStorageImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private int mImageThumbSizeHeight;
	private int mImageThumbSpacing;
	private ImageView thumbnail;
	private ImageView thumbnailCover;
	private ImageView thumbnailBackground;
	private TextView titleView;
	private TextView mediaTitleView;
	private ImageView backBtn;
	private ImageView playlistBtn;
	private LinearLayout volumeSeekBarLayout;
	private LinearLayout timeSeekBarLayout;
	private LinearLayout operationControllerImageLayout;
	private RelativeLayout operationControllerLayout;
	private ImageView playView;
	private ImageView stopView;
	private Handler mMainHandler;
	/**
	 * True while the renderer is paused. The tick then holds the clock, and playPause sends a
	 * resume instead of a pause. It is also set when the last item is reached or a stop succeeds.
	 */
	private Boolean pauseStatus = false;
	/**
	 * Set only by a successful stop. Like pauseStatus, it stops the clock from advancing.
	 */
	private Boolean stopStatus = false;
	/**
	 * Tick period in milliseconds. It is also the amount added to currentTime on each advancing
	 * tick and on each state resync.
	 */
	private long AUTO_ADD_TIME = 1000;
	/**
	 * Play index of the item now shown. It is compared with the server's index to detect that the
	 * renderer has moved on, and it is passed to the playlist screen.
	 */
	private int currentPosition = 0;
	/**
	 * Once true, the next time the clock reaches totalTime the tick halts instead of polling the
	 * server.
	 */
	private Boolean lastOneInRenderer = false;
	/**
	 * Local playback clock in milliseconds. It starts at 0 and is overwritten from the server
	 * state after each resync.
	 */
	private long currentTime = 0;
	/**
	 * How long one image holds before the server is polled. From 0, ticks at 1000, 2000 and 3000
	 * ms make the clock 1000, 2000 and then 3000, which is not below 3000, so the third tick
	 * polls.
	 */
	private long totalTime = 3000;
    private HomeStorageSizeAdapter sizeAdapter;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	/**
	 * Base for every endpoint URL when APIConstants.getDmsUrlByLogin is set. It comes from
	 * preferences or from the extras, depending on isFromMyRG.
	 */
	private String mServerIpAddress = null;
	private String mUrlToSearch = null;
	private String mUrlToGetRenderer = null;
	private String mUrlToCanPlay = null;
	private String mUrlToClearRenderer = null;
	private String mUrlToAddFilesToRenderer = null;
	private String mUrlToPlayInRenderer = null;
	private String mUrlToGetStateMediaInRenderer = null;
	private String mUrlToGetPlayIndexInRenderer = null;
	private String mUrlToSeekTimeInRenderer = null;
	private String mUrlToSeekVolumeInRenderer= null;
	private String mUrlToPauseInRenderer = null;
	private String mUrlToStopInRenderer = null;
	private String mUrlToSetPlayIndexInRenderer = null;
	private String rendererUrl;
	private String rendererBookmark;
	private Boolean isFromMyRG = false;
	private String mRgId = null;
	private String mFileServer = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs_air_beam_controller);
        sizeAdapter = new HomeStorageSizeAdapter(this);
        
		/* Thumbnail */
        mImageThumbSize = (int) sizeAdapter.getPosterWidthHeightPX();
        Log.i(TAG, String.valueOf(mImageThumbSize));
        mImageThumbSizeHeight = (int) sizeAdapter.getPosterWidthHeightPX();
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);

		HomeStorageImageCache.ImageCacheParams cacheParams =
				new HomeStorageImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);

		cacheParams.setMemCacheSizePercent(this,0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSize, mImageThumbSizeHeight);
		mImageFetcher.setLoadingImage(R.drawable.hs_ic_action_picture);
		mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
		
		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line would throw.
		Bundle extras = this.getIntent().getExtras();
		title = extras.getString("title");
		@SuppressWarnings("unused")
		String bookmark = extras.getString("bookmark");
		@SuppressWarnings("unused")
		String thumbnailUrl = extras.getString("thumbnailUrl");
		rendererBookmark = extras.getString("rendererBookmark");
		rendererUrl = extras.getString("rendererUrl");
		isFromMyRG = extras.getBoolean("is_from_my_rg");
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// When launched from the user's own RG, the DMS address comes from stored preferences.
		// Otherwise rg_id, dms_server and file_server all arrive in the extras and are later
		// forwarded by enterPlaylistActivity.
		if(isFromMyRG){ 
			mServerIpAddress = prefs.getString("dms_url", null);
		} else {
			mRgId = extras.getString("rg_id");
			mServerIpAddress = extras.getString("dms_server");
			mFileServer = extras.getString("file_server");
		}
		Log.i(TAG, "RG ID: "+ mRgId );
		Log.i(TAG, "DMS SERVER: "+ mServerIpAddress );
		Log.i(TAG, "FILE SERVER: "+ mFileServer );
		
		// Chooses between the DMS address gathered above and the fixed
		// APIConstants.SERVERS_IP_ADDRESS as the host for every endpoint. Only the renderer list
		// URL gets an added fmt=json parameter.
		if(APIConstants.getDmsUrlByLogin){
			mUrlToSearch = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SEARCH_URL_DEV);
			mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.RENDERERS_URL_DEV), "fmt", "json");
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
			mUrlToSearch = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SEARCH_URL_DEV);
			mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.RENDERERS_URL_DEV), "fmt", "json");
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
		
		Log.i(TAG, "urlToSearch: "+mUrlToSearch);
		Log.i(TAG, "urlToGetRenderer: "+mUrlToGetRenderer);
		Log.i(TAG, "urlToCanPlay: "+mUrlToCanPlay);
		Log.i(TAG, "urlToClearRenderer: "+mUrlToClearRenderer);
		Log.i(TAG, "urlToAddFilesToRenderer: "+mUrlToAddFilesToRenderer);
		Log.i(TAG, "urlToPlayInRenderer: "+mUrlToPlayInRenderer);
		Log.i(TAG, "urlToGetStateMediaInRenderer: "+mUrlToGetStateMediaInRenderer);
		Log.i(TAG, "urlToGetPlayIndexInRenderer: "+mUrlToGetPlayIndexInRenderer);
		Log.i(TAG, "urlToSeekTimeInRenderer: "+mUrlToSeekTimeInRenderer);
		Log.i(TAG, "urlToSeekVolumeInRenderer: "+mUrlToSeekVolumeInRenderer);
		Log.i(TAG, "urlToPauseInRenderer: "+mUrlToPauseInRenderer);
		Log.i(TAG, "urlToStopInRenderer: "+mUrlToStopInRenderer);
		Log.i(TAG, "urlToSetPlayIndexInRenderer: "+mUrlToSetPlayIndexInRenderer);
		
		// findView must run first because initView dereferences the view fields it fills.
		findView();
		initView();
	}
	
	
	private void findView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.media_title);
		playlistBtn = (ImageView) findViewById(R.id.dropdown);
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		thumbnailCover = (ImageView) findViewById(R.id.thumbnail_cover);
		thumbnailBackground =(ImageView) findViewById(R.id.thumbnail_background);
		timeSeekBarLayout = (LinearLayout) findViewById(R.id.audio_seek_play_layout);
		volumeSeekBarLayout = (LinearLayout) findViewById(R.id.audio_seek_volume_layout);
		operationControllerLayout = (RelativeLayout) findViewById(R.id.hs_air_beam_controller_layout);
		operationControllerImageLayout = (LinearLayout) findViewById(R.id.hs_air_beam_image_controller_layout);
		playView = (ImageView) findViewById(R.id.operation_play_image);
		stopView = (ImageView) findViewById(R.id.operation_stop_image);
	}
	
	private void initView() {
		backBtn.setOnClickListener(clickListener);
		titleView.setText(getResources().getString(R.string.hs_air_beam_now_playing_txt));
		playlistBtn.setOnClickListener(clickListener);
		playView.setOnClickListener(clickListener);
		stopView.setOnClickListener(clickListener);
		// Switches the shared controller layout into image mode by hiding the playlist button,
		// both seek bars, the cover images and the audio controller, and showing only the image
		// controller.
		playlistBtn.setVisibility(View.INVISIBLE);
		timeSeekBarLayout.setVisibility(View.GONE);
		volumeSeekBarLayout.setVisibility(View.INVISIBLE);
		operationControllerLayout.setVisibility(View.GONE);
		operationControllerImageLayout.setVisibility(View.VISIBLE);
		thumbnailCover.setVisibility(View.INVISIBLE);
		thumbnailBackground.setVisibility(View.INVISIBLE);
		// Fixes the thumbnail to the square poster size and stretches images to fill it. The
		// library icon stays until the first playlist entry is loaded.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImageThumbSize, mImageThumbSizeHeight);
		thumbnail.setLayoutParams(params);
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbnail.setImageResource(R.drawable.hs_image_library_icon);
		// Handler() binds to the looper of the calling thread, the main thread here, so mRunnable
		// and its UI updates run there. The tick starts with the screen.
		mMainHandler = new Handler();
		// The first tick fires one period after the screen is set up, with the clock at 0.
		mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
	}
	
	/**
	 * Routes taps by view id. Any id not listed falls through to the default and is ignored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_btn:
				onBack();
				break;
			case R.id.playlist_btn:
				enterPlaylistActivity();
				break;
			case R.id.operation_play_image:
				playPause();
				break;
			case R.id.operation_stop_image:
				stop();
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// A poll answered after the screen is gone must not start the tick again.
			if (isDestroyed()) {
				return;
			}
			try{
				// While paused or stopped, the clock is frozen. If it is below totalTime, the tick
				// keeps re-posting without advancing, so it resumes as soon as both flags clear.
				if(!pauseStatus && !stopStatus){
					currentTime += AUTO_ADD_TIME;
				}
				if(currentTime < totalTime){
					mMainHandler.postDelayed(this, AUTO_ADD_TIME);
				} else {
					/* Last One In Playlist */
					if(lastOneInRenderer){
						pauseStatus = true;
						mMainHandler.removeCallbacks(this);
					} else {
						/* Get Play Index In Renderer */
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlImageActivity.this);
						// Each server call carries the stored device token as a Bearer
						// authorization value, read fresh on every call.
						final String authorization = "Bearer " + prefs.getString("device_token", null);
						Log.i(TAG, "==== Authorization ====");
						// The tick posts nothing itself on this branch. Each outcome of this
						// request, directly or through a follow-up request, decides whether the
						// loop is re-armed.
						new HomeStorageGetPlayIndexInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToGetPlayIndexInRenderer, rendererBookmark, authorization) {

							@Override
							protected void onPostExecute(String result) {
								if(result != null){
									int servicePlayIndex = HomeStorageUtils.getPlayIndexInRenderer(result);
									int needPlay = HomeStorageUtils.getNeedPlayInRenderer(result);
									// A zero needPlay marks the current item as the last one. The
									// poll still finishes this round, and the halt happens at the
									// next threshold.
									if(needPlay == 0){
										lastOneInRenderer = true;
									}
									// The renderer is still on the same item, so only the clock is
									// resynced from the reported state and the loop continues.
									if(currentPosition == servicePlayIndex){
										/* Continue Play Now */
										new HomeStorageGetStateMediaInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToGetStateMediaInRenderer, rendererBookmark, authorization) {

											@Override
											protected void onPostExecute(String result) {
												if(result != null){
													// Server time plus one period. If the state converts
													// to 500 ms, the clock becomes 1500, the next ticks
													// reach 2500 and then 3500, and the poll happens
													// again two ticks later.
													currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;
												} else {
													Toast.makeText(HomeStorageAirBeamControlImageActivity.this, 
															getResources().getString(R.string.hs_get_media_state_failed), 
															Toast.LENGTH_SHORT).show();
													currentTime += AUTO_ADD_TIME;
												}
												// Re-arms the tick after the resync. Without this
												// the loop would stop, because the poll branch posts
												// nothing itself.
												mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
											}
											
										}.execute();
									} else {
										// The renderer has moved to another item. The new index is
										// adopted before doNextPlayTask, which re-arms the tick
										// once the playlist and state are loaded.
										currentPosition = servicePlayIndex;
										doNextPlayTask(rendererUrl, rendererBookmark, currentPosition);
									}
									
								} else {
									Toast.makeText(HomeStorageAirBeamControlImageActivity.this, 
											getResources().getString(R.string.hs_get_play_index_null), 
											Toast.LENGTH_SHORT).show();
									// A failed index poll leaves the clock at or past totalTime,
									// so the next tick polls again after one period.
									mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
								}
							}

							
						}.execute();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private void onBack(){
		this.finish();
		this.overridePendingTransition(0, R.anim.hs_out_from_left);
	}
	
	private void enterPlaylistActivity() {
		// Hands the playlist screen the renderer URL and current index. The server extras are
		// added only when not from MyRG, matching how onCreate read them.
		Intent enterIntent = new Intent();
		enterIntent.setClass(this, HomeStorageAirBeamPlaylistActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("rendererUrl", rendererUrl);
		bundle.putInt("currentPosition", currentPosition);
		bundle.putBoolean("is_from_my_rg", isFromMyRG);
		if(!isFromMyRG) {
			bundle.putString("rg_id", mRgId);
			bundle.putString("dms_server", mServerIpAddress);
			bundle.putString("file_server", mFileServer);
		}
		enterIntent.putExtras(bundle);
		startActivity(enterIntent);
		overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}
	
	private void playPause() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlImageActivity.this);
		final String authorization = "Bearer " + prefs.getString("device_token", null);
		Log.i(TAG, "==== Authorization ====");
		// The current pauseStatus is sent with the request, so the task knows whether to pause or
		// resume.
		new HomeStoragePauseMediaInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToPauseInRenderer, rendererBookmark, pauseStatus, authorization) {

			@Override
			protected void onPostExecute(Boolean result) {
				// Branches on pauseStatus as it stands when the reply arrives. A success while
				// paused clears both flags so the clock advances again, and a success while
				// playing sets pause. A failure only shows a message and leaves the flags as they
				// were.
				if(pauseStatus){
					if(result){
						pauseStatus = false;
						stopStatus = false;
						playView.setImageResource(R.drawable.audio_pause);
					} else {
						Toast.makeText(HomeStorageAirBeamControlImageActivity.this, getResources().getString(R.string.hs_resume_failed), Toast.LENGTH_SHORT).show();
					}
				} else {
					if(result){
						pauseStatus = true;
						playView.setImageResource(R.drawable.audio_play);
					} else {
						Toast.makeText(HomeStorageAirBeamControlImageActivity.this, getResources().getString(R.string.hs_pause_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * A successful stop rewinds the clock to 0 and sets both stop and pause flags, so the tick no
	 * longer advances until a resume succeeds. A failed stop only clears stopStatus.
	 */
	private void stop() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlImageActivity.this);
		final String authorization = "Bearer " + prefs.getString("device_token", null);
		Log.i(TAG, "==== Authorization ====");
		new HomeStorageStopMediaInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToStopInRenderer, rendererBookmark, authorization) {

			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					stopStatus = true;
					currentTime = 0;
					pauseStatus = true;
					playView.setImageResource(R.drawable.audio_play);
				} else {
					stopStatus = false;
					Toast.makeText(HomeStorageAirBeamControlImageActivity.this, getResources().getString(R.string.hs_stop_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void doNextPlayTask(String url, final String bookmark, final int position){
		/* Get Now Playlist */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlImageActivity.this);
		final String authorization = "Bearer " + prefs.getString("device_token", null);
		Log.i(TAG, "==== Authorization ====");
		// Fetches the renderer's current playlist from the given URL. The entry at position then
		// supplies the new title and image URL.
		new HomeStorageGetPlaylistInRendererTask(HomeStorageAirBeamControlImageActivity.this, url,authorization) {

			@Override
			protected void onPostExecute(List<HomeStorageMusicFileInfo> result) {
				if(result != null && result.size() > 0){
					Log.i(TAG, "Play List: COUNT " + result.size());
					// Reaching the final entry arms the end-of-playlist halt for the next time the
					// clock reaches totalTime.
					if(position == result.size() - 1) /* Last One In Playlist */
						lastOneInRenderer = true;
					// position is used directly as a list index, so it must lie between 0 and size
					// minus 1.
					HomeStorageMusicFileInfo  imageFileInfo = result.get(position);
					final String title = imageFileInfo.getMusicTitle();
					final String thumbnailUrl = imageFileInfo.getMusicPlayUrl();
					/* Get Play Status */
					new HomeStorageGetStateMediaInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToGetStateMediaInRenderer, bookmark, authorization) {

						@Override
						protected void onPostExecute(String result) {
							if(result != null){
								// Same resync rule as the tick: server time plus one period, or
								// one extra period if the state request fails.
								currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;
							} else {
								currentTime += AUTO_ADD_TIME;
								Toast.makeText(HomeStorageAirBeamControlImageActivity.this, 
										getResources().getString(R.string.hs_get_media_state_failed), 
										Toast.LENGTH_SHORT).show();
							}
							/* Load Thumbnail */
							mImageFetcher.loadImage(thumbnailUrl, thumbnail);
							/* Set Title */
							titleView.setText(title);
							mMainHandler.postDelayed(mRunnable, AUTO_ADD_TIME);
						}
						
					}.execute();
				} else {
					// An empty or failed playlist posts no tick, so the loop stays halted from
					// here on.
					Toast.makeText(HomeStorageAirBeamControlImageActivity.this, 
							getResources().getString(R.string.hs_playlist_null), Toast.LENGTH_SHORT).show();
				}
			
			}

			
			
		}.execute();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any tick still queued. A request reply that arrives afterwards is stopped by the
		// isDestroyed check in mRunnable.
		mMainHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamControlImageActivity.this);
		final String authorization = "Bearer " + prefs.getString("device_token", null);
		Log.i(TAG, "==== Authorization ====");
		// On every return to the foreground, the clock is resynced from the renderer state. A
		// failed request leaves the clock unchanged, and this method never posts the tick.
		new HomeStorageGetStateMediaInRendererTask(HomeStorageAirBeamControlImageActivity.this, mUrlToGetStateMediaInRenderer, rendererBookmark, authorization) {

			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					currentTime = HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME;
				} else {
					Toast.makeText(HomeStorageAirBeamControlImageActivity.this, 
							getResources().getString(R.string.hs_get_media_state_failed), 
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press finishes the screen, ignoring key repeats, with the same
		// slide-out animation as onBack. The event is still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			this.overridePendingTransition(0, R.anim.hs_out_from_left);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
