/*
 * Plays one audio or video file, or a list of them, full screen in a VideoView. onCreate reads the
 * intent (MIME type, data URI, file info, optional playlist, seek flag), picks the server settings
 * from preferences or extras, and builds the UI. onStart asks the server for a fresh play URL and
 * gives the player that URL with token and timestamp appended; onResume starts playback and the
 * one-second progress poll. A HandlerThread only times messages, while all view and player work
 * runs on the UI thread through runOnUiThread. Completion and errors move through the playlist,
 * the overlay bars fade after a delay, and audio shows a spinning cover. Casting lists renderers,
 * clears the chosen one, and hands the file to the remote control screen.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageSizeAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMediaData;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageClearRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetNewPlayUrlTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Registers itself on its own VideoView as completion and error listener, and on hideAnimation as
 * animation listener, so that the bars can be made invisible when the fade ends.
 */
public class HomeStorageMediaPlayerActivity extends FragmentActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, Animation.AnimationListener {
    private static final String TAG = "HomeStorageMediaPlayerActivity";
    /**
     * Intent extra holding a Parcelable list; each element is cast to HomeStorageMediaData in
     * onCreate.
     */
    public static final String HLS_PATH_LIST = "hls_path_list";
    /**
     * Intent extra with the playlist index to start at; defaults to 0 when absent.
     */
    public static final String HLS_CURRENT_INDEX = "hls_current_index";
    /**
     * Intent extra telling whether the stream can be seeked; defaults to true when absent.
     */
    public static final String HLS_CAN_SEEK = "can_seek";
    /**
     * Bundle key under which onSaveInstanceState stores the position saved in onPause.
     */
    private static final String HLS_POSITION = "HLS_POSITION";
    /**
     * Directory name handed to the image cache parameters for cover thumbnails.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSpacing;
    /**
     * Thumbnail width and height both come from the size adapter's poster size, so the fetched
     * cover is square.
     */
    private int mImageThumbSizeWidth;
    private int mImageThumbSizeHeight;
    private HomeStorageImageFetcher mImageFetcher;
    private FrameLayout musicThumbnailLayout;
    private ImageView musicThumbnailView;
    private ImageView musicThumbnailCover;

    /**
     * Message codes handled by mThreadCallback on the background thread.
     */
    private static final int THREAD_MSG_UPDATE_PROGRESS = 1;
    private static final int THREAD_MSG_PAUSE_PLAY = 2;

    /**
     * Delay in milliseconds between scheduleToHideOverlay and the start of the fade animation.
     */
    public static final int HIDEN_ANIMATION_START = 4500;
    /**
     * Seek step for the rewind and forward buttons; results are clamped to the range from 0 to the
     * duration.
     */
    public static final int FORWARD_REWIND_OFFSET = 30000; // 30s
    /**
     * Delay in milliseconds before each rotation step of the cover is posted again.
     */
    public static final int UPDATE_INTERVAL = 1;
    /**
     * Delay in milliseconds between two checks of the pause loop.
     */
    public static final int PAUSE_INTERVAL = 1000;

    private VideoView mVideoView;
    private View mTitleBar;
    private TextView mTitleView = null;
    private View mBottomBar;
    private TextView mCurrentTimeView = null;
    private TextView mTotalTimeView = null;
    private ImageView mStopButton = null;
    private ImageView mStartButton = null;
    private ImageView mRewindButton = null;
    private ImageView mForwardButton = null;
    private ImageView mAirBeamButton = null;
    private SeekBar mVideoSeekBar = null;
    private ImageView mVolumeImageView;
    private SeekBar mVolumeSeekBar;

    /**
     * Position in milliseconds to restore; -1 means none, and onResume seeks only when it is above
     * 0.
     */
    private long mPositionWhenPaused = -1;
    /**
     * Position seen by the previous progress tick; a new reading equal to it means playback did
     * not move.
     */
    private long mCurrentPosition = 0;
    /**
     * True while the user drags the seek bar, so the progress checker does not overwrite the bar.
     */
    private boolean isChanging = false;

    /**
     * Pause chosen by the user; read by the prepared listener, the progress checker and the pause
     * loop.
     */
    private boolean mPaused = false;
    /**
     * When false, the time bar is hidden and the progress checker keeps seeking disabled and shows
     * "--".
     */
    private boolean mCanSeek;
    /**
     * Items the activity can step through; it stays empty when the intent carries no list.
     */
    private List<HomeStorageMediaData> mPlayList = new ArrayList<HomeStorageMediaData>();
    /**
     * Index into mPlayList of the item shown; startPlay reads it for the title, so callers set it
     * first.
     */
    private int mCurrentPlayIndex = 0;
    /**
     * Fade animation for the bars, loaded by setOverlayAnimation from setupUI.
     */
    Animation hideAnimation;

    /**
     * Created in onCreate on the UI thread; posts the overlay hide runnable and is cleared in
     * onPause.
     */
    private Handler mMainHandler;

    private PlayListAdapter mPlayListAdapter = null;

    private ProgressBar mProgressBar;
    private View mTimeProgressBar;

    private Uri mUri;
    private String mUrlType = null;
    /**
     * True when the rg id and server addresses come from default shared preferences; otherwise
     * they come from the extras and are forwarded to later screens.
     */
    private Boolean isFromMyRG = false;
    private String mRgId = null;
    private String mFileServer = null;
    private String mServerIpAddress = null;
    /**
     * Renderer list and renderer clear URLs, both built in onCreate from the chosen base server.
     */
    private String mUrlToGetRenderer = null;
    private String mUrlToClearRenderer = null;
    private List<HomeStorageRendererFileInfo> rendererFileInfoList;
    private String title;
    private String duration;
    private String mOriginalPlayUrl;
    private String mExtension;
    private String mFileSize;
    /**
     * Current cover angle in degrees, kept in the range 0 to below 360 by the modulo in
     * mUpdateRunnable.
     */
    private float mRotateDegree = 0.0f;
    /**
     * Degrees added per rotation step; after 720 steps the angle is 720 × 0.5 = 360, which the
     * modulo turns back to 0.
     */
    public static final float ROTATE_DEGREE = 0.5f;
    private HomeStorageImageFileInfo homeStorageImageFileInfo;
    private HomeStorageSizeAdapter sizeAdapter;
    /**
     * UI-thread handler that runs only the cover rotation loop.
     */
    private Handler mMainHandlerAlbum = null;

    /**
     * Set when the last playlist item fails; the progress checker then stops showing the loading
     * spinner.
     */
    private Boolean mError = false;

    /**
     * Set when the last item completes; the next press on start plays again from position 0.
     */
    private boolean mStopped = false;

    /**
     * Posted by scheduleToHideOverlay and removed by cancelHiding; starts the fade of both bars.
     */
    private Runnable startHidingRunnable = new Runnable() {
        @Override
        public void run() {
            startHiding();
        }
    };

    /**
     * Rotation loop: each run adds ROTATE_DEGREE, applies the angle to the cover and its overlay,
     * and posts itself again until removed by onRotate(false) or the activity is finishing.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mRotateDegree += ROTATE_DEGREE;
            mRotateDegree %= 360;

            if (musicThumbnailView != null && musicThumbnailCover != null) {

                // Below API 11 View.setRotation is not available, so a rotation animation from the
                // angle to the same angle, pivoting on the view centre, with fillAfter keeps the
                // image drawn at that angle.
                if (Build.VERSION.SDK_INT < 11) {
                    RotateAnimation animation = new RotateAnimation(mRotateDegree, mRotateDegree, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    musicThumbnailView.startAnimation(animation);
                    musicThumbnailCover.startAnimation(animation);
                } else {
                    musicThumbnailView.setRotation(mRotateDegree);
                    musicThumbnailCover.setRotation(mRotateDegree);
                }
            }
            // Stops re-posting once finish has been called, so the loop does not outlive the
            // activity.
            if (!HomeStorageMediaPlayerActivity.this.isFinishing()) {
                mMainHandlerAlbum.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
            }

        }
    };

    /**
     * Runs when the player has loaded the URI and is ready.
     */
    MediaPlayer.OnPreparedListener mediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Audio keeps the music background behind the cover; video gets a transparent
            // background so its frames show.
            if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                mVideoView.setBackgroundResource(R.drawable.music_bg);
            } else {
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Keeps a pause the user chose before the player was ready, since preparation itself
            // does not know about it.
            if (mPaused)
                mVideoView.pause();
            long duration = mp.getDuration();
            Log.v(TAG, "onPrepared:" + duration);
            // The total time is written only for seekable streams; otherwise the progress checker
            // shows "--".
            if (mCanSeek) {
                mTotalTimeView.setText(stringForTime(duration));
            }

            // Enables the seek buttons from the player's own seek support; the progress checker
            // may change them later.
            if (mVideoView.canSeekBackward()) {
                mRewindButton.setEnabled(true);
            } else {
                mRewindButton.setEnabled(false);
            }

            if (mVideoView.canSeekForward()) {
                mForwardButton.setEnabled(true);
            } else {
                mForwardButton.setEnabled(false);
            }

            // The cover starts spinning only once an audio stream is ready.
            if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                onRotate(true);
            }
        }
    };

    /**
     * Click handler shared by the cast, playlist and transport buttons, told apart by view id.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.controller_airbeam: {
                    castToRenderer();
                    break;
                }
                case R.id.play_list_btn: {
                    showPlayList();
                    break;
                }
                case R.id.controller_start: {
                    // After the last item completed, start restarts from the beginning instead of
                    // resuming.
                    if (mStopped) {
                        mStopped = false;
                        mPaused = false;
                        mVideoView.seekTo(0);
                        mVideoView.start();
                        mStartButton.setImageResource(R.drawable.audio_pause);
                        if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                            onRotate(true);
                        }
                    } else if (mVideoView.isPlaying()) {
                        mPaused = true;
                        mVideoView.pause();
                        mStartButton.setImageResource(R.drawable.audio_play);
                        if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                            onRotate(false);
                        }

                    } else {
                        mPaused = false;
                        mVideoView.start();
                        mStartButton.setImageResource(R.drawable.audio_pause);
                        if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                            onRotate(true);
                        }

                    }
                    break;
                }
                case R.id.controller_stop: {
                    // Stop rewinds to 0 and pauses rather than releasing the player, so start can
                    // resume without loading the URI again.
                    mPaused = true;
                    mVideoView.seekTo(0);
                    mVideoView.pause();
                    mStartButton.setImageResource(R.drawable.audio_play);
                    // Resetting to -1 makes the pause loop issue at least one extra pause after
                    // the seek.
                    mLastPauseCheckPosition = -1;
                    mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);

                    if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                        onRotate(false);
                    }
                    break;
                }
                case R.id.controller_rewind: {
                    // Any seek leaves the stopped state, so start resumes from the new spot
                    // instead of jumping back to 0.
                    mStopped = false;
                    int pos = mVideoView.getCurrentPosition();
                    // Position 20000 ms gives -10000, clamped to 0; position 50000 ms gives 20000.
                    pos -= FORWARD_REWIND_OFFSET;
                    pos = pos <= 0 ? 0 : pos;
                    mVideoView.seekTo(pos);
                    // A seek while paused restarts the pause loop so the player ends up paused at
                    // the new position.
                    if (mPaused) {
                        mLastPauseCheckPosition = -1;
                        mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
                    }
                    break;

                }
                case R.id.controller_forward: {
                    mStopped = false;
                    int currentpos = mVideoView.getCurrentPosition();
                    int videoduration = mVideoView.getDuration();
                    // With a duration of 100000 ms, position 80000 gives 110000, which is clamped
                    // to 100000.
                    currentpos += FORWARD_REWIND_OFFSET;
                    currentpos = currentpos > videoduration ? videoduration : currentpos;
                    mVideoView.seekTo(currentpos);
                    if (mPaused) {
                        mLastPauseCheckPosition = -1;
                        mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Positions compared by the pause loop. A value of -1 in mLastPauseCheckPosition forces at least
     * one more pause.
     */
    private long mPauseCheckPosition = 0;
    private long mLastPauseCheckPosition = -1;
    /**
     * Runs on the "update_progress" thread and does no view work itself; both messages hand their
     * work to the UI thread.
     */
    private Handler.Callback mThreadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case THREAD_MSG_UPDATE_PROGRESS:
                    // One progress tick; mProgressChecker schedules the next tick itself.
                    runOnUiThread(mProgressChecker);
                    break;
                case THREAD_MSG_PAUSE_PLAY:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPauseCheckPosition = mVideoView.getCurrentPosition();
                            Log.v(TAG, "THREAD_MSG_PAUSE_PLAY,1:" + mPauseCheckPosition + " 2:" + mLastPauseCheckPosition);
                            // Timed on the background thread and run on the UI thread. While paused, it pauses again every
                            // PAUSE_INTERVAL (1000 ms) as long as the position still moves between two
                            // reads. It stops after two equal reads or once playback is resumed. Callers
                            // reset mLastPauseCheckPosition to -1 so the first read always differs and at
                            // least one extra pause is issued.
                            if (mPaused && mPauseCheckPosition != mLastPauseCheckPosition) {
                                mLastPauseCheckPosition = mPauseCheckPosition;
                                mVideoView.pause();
                                mThreadHandler.sendEmptyMessageDelayed(THREAD_MSG_PAUSE_PLAY, PAUSE_INTERVAL);
                            }
                        }
                    });
                    break;
            }
            return true;
        }
    };
    /**
     * Bound to the HandlerThread looper in onCreate; its messages are cleared in onPause and its
     * looper is quit in onDestroy.
     */
    private Handler mThreadHandler;
    /**
     * Whether the volume icon shows sound or mute; the mute button toggles on it.
     */
    private boolean soundEnabled = true;
    /**
     * Duration read by the progress checker when it re-evaluates the controls; startPlay resets it
     * to 0.
     */
    long mDuration = 0;
    /**
     * Position read on the current tick, compared with mCurrentPosition.
     */
    long mPosition = 0;

    /**
     * Progress tick run on the UI thread; each path ends by scheduling the next tick one second
     * later, so the loop runs until the handler is cleared.
     */
    private Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            // While the user drags, nothing is read or changed; the check is only retried a second
            // later.
            if (isChanging) {
                mThreadHandler.sendEmptyMessageDelayed(THREAD_MSG_UPDATE_PROGRESS, 1000);
                return;
            }
            mPosition = mVideoView.getCurrentPosition();
            // An unchanged position while not paused is treated as buffering: the spinner shows
            // unless an error occurred, pause and start nudge the player, and the controls stay
            // disabled until movement is seen.
            if (mCurrentPosition == mPosition) {
                if (!mPaused) {
                    if (!mError) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mVideoView.pause();
                    mVideoView.start();
                    mRewindButton.setEnabled(false);
                    mForwardButton.setEnabled(false);
                    mStartButton.setEnabled(false);
                    mStopButton.setEnabled(false);
                    mVideoSeekBar.setEnabled(false);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                // Controls are set up again on the first movement after a start (previous position
                // 0) or after a stall, which disabled the stop button.
                if (mCurrentPosition == 0 || !mStopButton.isEnabled()) {
                    mDuration = mVideoView.getDuration();
                    // A duration of 0 or less means unknown length: only start and stop work and
                    // the times show "--".
                    if (mDuration <= 0) {
                        mRewindButton.setEnabled(false);
                        mForwardButton.setEnabled(false);
                        mStartButton.setEnabled(true);
                        mStopButton.setEnabled(true);
                        mVideoSeekBar.setEnabled(false);
                        mTotalTimeView.setText("--");
                        mCurrentTimeView.setText("--");
                    } else if (!mCanSeek) {
                        mRewindButton.setEnabled(false);
                        mForwardButton.setEnabled(false);
                        mStartButton.setEnabled(true);
                        mStopButton.setEnabled(false);
                        mVideoSeekBar.setEnabled(false);
                        mTotalTimeView.setText("--");
                        mCurrentTimeView.setText("--");
                    } else {
                        mRewindButton.setEnabled(true);
                        mForwardButton.setEnabled(true);
                        mStartButton.setEnabled(true);
                        mStopButton.setEnabled(true);
                        mVideoSeekBar.setEnabled(true);
                        // The seek bar works in milliseconds, so its max is the duration and its
                        // progress a position, both cast to int.
                        mVideoSeekBar.setMax((int) mDuration);
                        mVideoSeekBar.setProgress((int) mCurrentPosition);
                        mCurrentTimeView.setText(stringForTime(mCurrentPosition));
                        mTotalTimeView.setText(stringForTime(mDuration));
                    }
                } else if (mCanSeek && mDuration > 0) {

                    mVideoSeekBar.setProgress((int) mPosition);
                    mCurrentTimeView.setText(stringForTime(mPosition));
                }
            }
            // Stored for the next tick's stall comparison.
            mCurrentPosition = mPosition;
            mThreadHandler.sendEmptyMessageDelayed(THREAD_MSG_UPDATE_PROGRESS, 1000);
        }
    };

    /**
     * The order matters: mUrlType, mCanSeek, the playlist, the file info and the image fetcher
     * must all be set before setupUI reads them, and setupUI must create the views before
     * setVolumeUI and the lifecycle methods use them.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Finishing from onCreate skips the remaining setup.
        if (intent == null) {
            finish();
            return;
        }

        mUrlType = intent.getType();
        mUri = intent.getData();
        // The extras are dereferenced directly, so the launching intent must carry them.
        Bundle bundle = intent.getExtras();
        title = bundle.getString("title");
        duration = bundle.getString("duration");
        Log.i(TAG, "Title: " + title);
        Log.i(TAG, "Duration: " + duration);

        isFromMyRG = bundle.getBoolean("is_from_my_rg");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Server settings come from default shared preferences or from the extras;
        // enterPreviewPage and openRemoteController forward them only in the second case.
        if (isFromMyRG) {
            mRgId = sp.getString("rg_id", null);
            mServerIpAddress = sp.getString("dms_url", null);
            mFileServer = sp.getString("file_server", null);
        } else {
            mRgId = bundle.getString("rg_id");
            mServerIpAddress = bundle.getString("dms_server");
            mFileServer = bundle.getString("file_server");
        }

        // Without a data URI the toast is shown and the activity finishes, so no layout, handlers or
        // player are set up.
        if (mUri == null) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.hs_not_support_video_type, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }

        ArrayList<Parcelable> arrayList = intent.getParcelableArrayListExtra(HLS_PATH_LIST);
        if (arrayList != null) {
            // Each element must be a HomeStorageMediaData, otherwise the cast throws
            // ClassCastException.
            for (Parcelable p : arrayList) {
                mPlayList.add((HomeStorageMediaData) p);
            }
        }
        mCurrentPlayIndex = intent.getIntExtra(HLS_CURRENT_INDEX, 0);
        mCanSeek = intent.getBooleanExtra(HLS_CAN_SEEK, true);
        // The "file_info" extra is required; its duration is set from the extras here and again
        // before casting.
        homeStorageImageFileInfo = intent.getParcelableExtra("file_info");
        homeStorageImageFileInfo.setImageDuration(duration);
        mOriginalPlayUrl = homeStorageImageFileInfo.getImageUrl();
        // Extension and size come from the original file info and are used only by
        // enterPreviewPage.
        mExtension = Utils.getFileNameSuffix(mOriginalPlayUrl);
        mFileSize = homeStorageImageFileInfo.getImageSize();
        Log.i(TAG, "Original Play URL: " + mOriginalPlayUrl);
        Log.i(TAG, "File Extension: " + mExtension);
        Log.i(TAG, "File Size: " + mFileSize);
        rendererFileInfoList = new ArrayList<HomeStorageRendererFileInfo>();

        // After recreation, the position saved by onSaveInstanceState is restored and later used
        // by onStart and onResume.
        if (savedInstanceState != null) {
            mPositionWhenPaused = savedInstanceState.getLong(HLS_POSITION, -1);
        }
        mMainHandler = new Handler();
        // Background thread that times progress ticks and pause checks; its looper is quit in
        // onDestroy.
        HandlerThread thread = new HandlerThread("update_progress");
        thread.start();
        mThreadHandler = new Handler(thread.getLooper(), mThreadCallback);
        // Hides the status bar so the player fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.hs_media_play);
        sizeAdapter = new HomeStorageSizeAdapter(this);
        mImageThumbSizeWidth = (int) sizeAdapter.getPosterWidthHeightPX();
        Log.i(TAG, String.valueOf(mImageThumbSizeWidth));
        mImageThumbSizeHeight = (int) sizeAdapter.getPosterWidthHeightPX();
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);
        mMainHandlerAlbum = new Handler();
        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // The memory cache may use a quarter of the app's memory budget, as set by the 0.25f
        // percentage.
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);
        mImageFetcher.setLoadingImage(R.drawable.cd_cover);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // The base server is the one from login or extras when APIConstants.getDmsUrlByLogin is
        // set, otherwise a fixed address; the renderer list URL also gets a fmt=json query
        // parameter.
        if (APIConstants.getDmsUrlByLogin) {
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.RENDERERS_URL_DEV),
                    "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.CLEAR_RENDERER_URL_DEV);
        } else {
            mUrlToGetRenderer = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS,
                    APIConstants.RENDERERS_URL_DEV), "fmt", "json");
            mUrlToClearRenderer = HomeStorageUtils
                    .getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.CLEAR_RENDERER_URL_DEV);
        }

        setupUI();

        setVolumeUI();
    }

    /**
     * Each start requests a new play URL, so a URL fetched earlier is never reused after the
     * activity returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "URL: " + mUri);
        String mUrlToGetNewPlayUrl = HomeStorageUtils.switchToPlayUrl(mUri.toString());
        Log.i(TAG, "New URL: " + mUrlToGetNewPlayUrl);
        final String mNewUrl = mUrlToGetNewPlayUrl;
        // Copied into a final local so the async callback sees the position as it was when the
        // request was made.
        final long resumePosition = mPositionWhenPaused;

        new HomeStorageGetNewPlayUrlTask(this, mUrlToGetNewPlayUrl) {

            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {

                // Null response: only a toast; the player gets no URI.
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    String exception = responseFileInfo.getExceptionMessage();

                    Log.i(TAG, "==== Get New Play URL Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    Log.i(TAG, "Exception: " + exception);

                    // Success: the JSON gives a token and timestamp that are added to the URL as
                    // query parameters before it is set on the player.
                    if (code == 200) {
                        Log.i(TAG, "Get New Play URL successfully");
                        if (jsonString != null) {
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(jsonString);
                            String token = homeStorageJsonReaders.getToken();
                            long timestamp = homeStorageJsonReaders.getTimestamp();

                            String mPlayUrl = HomeStorageUtils.appendUrl(mNewUrl, "token", token, "timestamp",
                                    String.valueOf(timestamp));
                            Log.i(TAG, "mPlayUrl: " + mPlayUrl);
                            Uri uri = Uri.parse(mPlayUrl);
                            mVideoView.setVideoURI(uri);
                            // A saved position is restored only for seekable media and only if it
                            // is above 0.
                            if (mCanSeek && resumePosition > 0) {
                                mVideoView.seekTo((int) resumePosition);
                            }
                        } else {
                            Toast.makeText(HomeStorageMediaPlayerActivity.this,
                                    getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404) {
                        String message = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(HomeStorageMediaPlayerActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {

                        // Other codes: HTML bodies are parsed for an error code and message; other
                        // bodies show the exception text; a null body shows nothing.
                        if (jsonString != null) {

                            if (jsonString.contains("<HTML>")) {
                                HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(jsonString);
                                int errorCode = homeStorageJsonReaders.getErrorCode();
                                String errorMessage = homeStorageJsonReaders.getErrorMessage();
                                Toast.makeText(HomeStorageMediaPlayerActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "==== Exception ====");
                                Log.e(TAG, "Error Code: " + errorCode);
                                Log.e(TAG, "Message: " + errorMessage);
                            } else {
                                Toast.makeText(HomeStorageMediaPlayerActivity.this, exception, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(HomeStorageMediaPlayerActivity.this, getResources().getString(R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Saves the position for onResume and onSaveInstanceState, pauses, and drops every pending
     * message on both handlers, which ends the progress ticks, the pause loop and the scheduled
     * fade.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mMainHandler.removeCallbacksAndMessages(null);
        mThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeks back only when the player can seek forward and a position above 0 was saved, then
     * clears it to -1 so it is applied once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView.canSeekForward() && mPositionWhenPaused > 0) {
            // seek to the position where we paused
            mVideoView.seekTo((int) mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        // Resuming always plays, so a pause chosen before leaving the activity is not kept.
        mPaused = false;
        mVideoView.start();
        // Baseline for the first stall comparison; the first tick is sent at once.
        mCurrentPosition = mVideoView.getCurrentPosition();
        mThreadHandler.sendEmptyMessage(THREAD_MSG_UPDATE_PROGRESS);
        mStartButton.setImageResource(R.drawable.audio_pause);
        scheduleToHideOverlay();
    }

    /**
     * Stores the position taken in onPause under HLS_POSITION for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(HLS_POSITION, mPositionWhenPaused);
    }

    /**
     * Runs when the activity handles the configuration change itself instead of being recreated.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Volume controls appear only in landscape, the same rule as setVolumeUI.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mVolumeImageView.setVisibility(View.INVISIBLE);
                mVolumeSeekBar.setVisibility(View.INVISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mVolumeImageView.setVisibility(View.VISIBLE);
                mVolumeSeekBar.setVisibility(View.VISIBLE);
                break;
        }
        mTitleBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        scheduleToHideOverlay();

        // The popup was sized for the old screen, so it is dismissed; showPlayList shows it again
        // later.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Plays the next item when there is one; for a list of 3 at index 1 it moves to index 2, and
     * at index 2, or with an empty list (0 < -1 is false), it enters the stopped state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int ListSize = mPlayList.size();
        Log.i(TAG, "onCompletion,current play index:" + mCurrentPlayIndex + " playListSize:" + ListSize);
        if (mCurrentPlayIndex < ListSize - 1) {
            mCurrentPlayIndex++;
            String playPath = mPlayList.get(mCurrentPlayIndex).url;
            startPlay(playPath);
        } else {
            mPaused = true;
            mStopped = true;
            mStartButton.setImageResource(R.drawable.audio_play);
            if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
                onRotate(false);
            }
        }
    }

    /**
     * Same advance as onCompletion; only the last item or an empty list leads to the error dialog
     * and mError.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int ListSize = mPlayList.size();
        if (mCurrentPlayIndex < ListSize - 1) {
            mCurrentPlayIndex++;
            String playPath = mPlayList.get(mCurrentPlayIndex).url;
            startPlay(playPath);
        } else {
            mProgressBar.setVisibility(View.GONE);
            Log.e(TAG, getResources().getString(R.string.hs_not_support_video_type));
            showErrorMessageDialog(this);
            mError = true;
        }
        // Returning true marks the error as handled, so no further error handling runs in
        // VideoView and it does not call onCompletion.
        return true;
    }

    /**
     * Non-cancelable dialog: OK opens the preview page for the same file and Cancel leaves the
     * player open.
     */
    private void showErrorMessageDialog(final Activity context) {
        PureDialog.Builder builder = new PureDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.hs_prompt_play_error_dialog_content));
        builder.setTitle(context.getResources().getString(R.string.hs_prompt_play_error_dialog_title));
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                enterPreviewPage(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Opens the document preview for the file that failed to play, passing the same server
     * settings rule as onCreate and a file id of 0.
     */
    private void enterPreviewPage(final Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeStorageDocumentsPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_my_rg", isFromMyRG);
        if (!isFromMyRG) {
            bundle.putString("rg_id", mRgId);
            bundle.putString("dms_server", mServerIpAddress);
            bundle.putString("file_server", mFileServer);
        }
        bundle.putLong("file_id", 0L);
        bundle.putString("file_path", mOriginalPlayUrl);
        // mFileSize must hold a decimal integer; parseLong throws NumberFormatException otherwise.
        bundle.putLong("file_size", Long.parseLong(mFileSize));
        // The name is the title joined to the extension with a dot.
        String fileName = title + "." + mExtension;
        bundle.putString("file_name", fileName);
        bundle.putString("file_extension", mExtension);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }

    /**
     * A tap hides the bars at once when they show, cancelling any pending fade; otherwise it shows
     * them and schedules a fade.
     */
    @Override
    public boolean onTouchEvent(MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.v(TAG, "MotionEvent.ACTION_UP");
                if (mBottomBar.getVisibility() == View.VISIBLE) {
                    cancelHiding();
                    hideOverlay();
                } else {
                    showOverlay();
                    scheduleToHideOverlay();
                }
                break;

        }
        return super.onTouchEvent(m);
    }

    /**
     * When the fade ends the bars are set invisible so they stay hidden after the animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        hideOverlay();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Called after each user interaction to restart the fade delay.
     */
    public void scheduleToHideOverlay() {
        // Earlier posts are removed, so only the latest call schedules a fade.
        mMainHandler.removeCallbacks(startHidingRunnable);
        mMainHandler.postDelayed(startHidingRunnable, HIDEN_ANIMATION_START);
    }

    public void hideOverlay() {
        mTitleBar.setVisibility(View.INVISIBLE);
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    private void startHiding() {
        startHideAnimation(mBottomBar);
        startHideAnimation(mTitleBar);
    }

    /**
     * Bars already hidden are not animated again.
     */
    private void startHideAnimation(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(hideAnimation);
        }
    }

    /**
     * Removes the pending fade and detaches any running animation from both bars.
     */
    private void cancelHiding() {
        mMainHandler.removeCallbacks(startHidingRunnable);
        mBottomBar.setAnimation(null);
        mTitleBar.setAnimation(null);
    }

    /**
     * Registers this activity as listener so onAnimationEnd can hide the bars.
     */
    public void setOverlayAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hs_player_out);
        hideAnimation.setAnimationListener(this);
    }

    protected void showOverlay() {
        mTitleBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The back button only finishes the activity.
     */
    protected void setupUI() {
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.play_list_btn).setOnClickListener(mClickListener);
        findViewById(R.id.play_list_btn).setVisibility(View.INVISIBLE);

        musicThumbnailLayout = (FrameLayout) findViewById(R.id.music_thumbnail_layout);
        musicThumbnailView = (ImageView) findViewById(R.id.thumbnail);
        musicThumbnailCover = (ImageView) findViewById(R.id.thumbnail_cover);

        // Audio shows a fixed-size cover loaded from the thumbnail URL, with the cd_cover image
        // while it loads.
        if (!TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
            musicThumbnailLayout.setVisibility(View.VISIBLE);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.hs_air_beam_thumbnail_size),
                    getResources().getDimensionPixelSize(R.dimen.hs_air_beam_thumbnail_size));
            musicThumbnailView.setLayoutParams(layoutParams);
            musicThumbnailView.setScaleType(ScaleType.FIT_XY);
            mImageFetcher.loadImage(homeStorageImageFileInfo.getImageThumbnailUrl(), musicThumbnailView);
        }

        mTimeProgressBar = findViewById(R.id.time_progress_bar);

        // Non-seekable media hides the time and seek bar.
        if (!mCanSeek) {
            findViewById(R.id.play_list_btn).setVisibility(View.INVISIBLE);
            mTimeProgressBar.setVisibility(View.GONE);
        }

        mTitleBar = findViewById(R.id.title_bar);
        mBottomBar = findViewById(R.id.bottom_controller_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCurrentTimeView = (TextView) findViewById(R.id.controller_current_time);
        mTotalTimeView = (TextView) findViewById(R.id.controller_total_time);
        mStopButton = (ImageView) findViewById(R.id.controller_stop);
        mStopButton.setOnClickListener(mClickListener);
        mStartButton = (ImageView) findViewById(R.id.controller_start);
        mStartButton.setOnClickListener(mClickListener);
        mRewindButton = (ImageView) findViewById(R.id.controller_rewind);
        mRewindButton.setOnClickListener(mClickListener);
        mForwardButton = (ImageView) findViewById(R.id.controller_forward);
        mForwardButton.setOnClickListener(mClickListener);
        mAirBeamButton = (ImageView) findViewById(R.id.controller_airbeam);
        mAirBeamButton.setOnClickListener(mClickListener);
        mAirBeamButton.setVisibility(View.GONE);
        mVideoSeekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        // Music background shown until the prepared listener chooses between it and a transparent
        // one.
        mVideoView.setBackgroundResource(R.drawable.music_bg);
        mVideoView.setOnPreparedListener(mediaPlayerOnPreparedListener);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.requestFocus();
        // The title view is looked up inside mTitleBar, so the bar must be found first.
        mTitleView = (TextView) mTitleBar.findViewById(R.id.title);

        // The title comes from the playlist only when the index is valid.
        if (mPlayList.size() >= 1 && mCurrentPlayIndex < mPlayList.size())
            mTitleView.setText(mPlayList.get(mCurrentPlayIndex).name);
        mPlayListAdapter = new PlayListAdapter(this);
        mPlayListAdapter.setDataList(mPlayList);
        setOverlayAnimation();
    }

    /**
     * Removing before posting keeps exactly one rotation loop running even if play is pressed
     * twice.
     */
    public void onRotate(boolean f) {
        if (f) {
            mMainHandlerAlbum.removeCallbacks(mUpdateRunnable);
            mMainHandlerAlbum.post(mUpdateRunnable);
        } else {
            mMainHandlerAlbum.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Empty paths are ignored. Otherwise the current playback is released, the new path starts,
     * and the controls stay disabled until the progress checker sees movement; mDuration is reset
     * so the new length is read.
     */
    public void startPlay(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(path);
        mVideoView.start();
        mRewindButton.setEnabled(false);
        mForwardButton.setEnabled(false);
        mStopButton.setEnabled(false);
        mStartButton.setEnabled(false);
        mVideoSeekBar.setEnabled(false);
        mStartButton.setImageResource(R.drawable.audio_pause);
        mPaused = false;
        mDuration = 0;
        mCurrentPosition = mVideoView.getCurrentPosition();
        // Reads the title at mCurrentPlayIndex, so the caller must update the index before
        // calling.
        mTitleView.setText(mPlayList.get(mCurrentPlayIndex).name);
        // Refreshes the list so the highlight follows the new index.
        if (mPlayListAdapter != null)
            mPlayListAdapter.notifyDataSetChanged();
        scheduleToHideOverlay();
    }

    /**
     * Shows the spinner while the renderer list loads; the bearer value uses the stored device
     * token, and with no token the concatenation yields "Bearer null".
     */
    private void castToRenderer() {
        mProgressBar.setVisibility(View.VISIBLE);
        rendererFileInfoList.clear();
        final String apiKeyDev = "Bearer " + PreferenceManager.getDefaultSharedPreferences(this).getString(
                "device_token", null);
        Log.i(TAG, "==== Authorization ====");
        new HomeStorageGetRendererTask(HomeStorageMediaPlayerActivity.this, mUrlToGetRenderer, apiKeyDev) {
            @Override
            protected void onPostExecute(List<HomeStorageRendererFileInfo> rendererFileInfoList) {
                if (rendererFileInfoList != null && rendererFileInfoList.size() > 0) {
                    Log.i(TAG, "Renderer Count: " + rendererFileInfoList.size());
                    mProgressBar.setVisibility(View.GONE);
                    // The current file is wrapped as a one-element list and converted to music
                    // entries for the control screen.
                    homeStorageImageFileInfo.setImageDuration(duration);
                    List<HomeStorageImageFileInfo> imageList = new ArrayList<HomeStorageImageFileInfo>();
                    imageList.add(homeStorageImageFileInfo);
                    ArrayList<HomeStorageMusicFileInfo> musicList = HomeStorageUtils
                            .convertImageToMusicArrayList(imageList);
                    dialogChooseRenderer(HomeStorageMediaPlayerActivity.this, rendererFileInfoList, musicList);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(HomeStorageMediaPlayerActivity.this, getResources().getString(R.string.hs_renderer_null),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Adds one radio button per renderer; a click dismisses the dialog and clears that renderer
     * before playback moves there. An empty list gives a dialog with no options.
     */
    public void dialogChooseRenderer(final Activity context, List<HomeStorageRendererFileInfo> list,
            final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        LayoutInflater li = LayoutInflater.from(context);

        AlertDialog.Builder d = new AlertDialog.Builder(context);
        View layout = li.inflate(R.layout.hs_dialog_choose_renderer, null);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.choose_renderer_radio_group);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        d.setTitle(getResources().getString(R.string.hs_choose_renderer));
        d.setView(layout);

        final AlertDialog dialog = d.create();

        if (list.size() != 0) {
            final RadioButton[] radioButtons = new RadioButton[list.size()];

            for (int i = 0; i < list.size(); i++) {

                // The renderer's index in the list is passed to the control screen as its
                // position.
                final int mIndex = i;
                final HomeStorageRendererFileInfo rendererFileInfo = list.get(i);

                radioButtons[i] = new RadioButton(context);
                radioButtons[i].setText(rendererFileInfo.getRendererTitle());
                radioButtons[i].setTextColor(context.getResources().getColor(R.color.hs_white));
                radioButtons[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mProgressBar.setVisibility(View.VISIBLE);
                        clearRendererToAddPlay(context, rendererFileInfo.getRendererBookmark(),
                                rendererFileInfo.getRendererUrl(), mIndex, musicFileInfoList);
                    }
                });
                radioGroup.addView(radioButtons[i]);
            }
        }
        dialog.show();
    }

    /**
     * Playing on a renderer is only attempted after its current content has been cleared
     * successfully.
     */
    private void clearRendererToAddPlay(final Activity context, final String rendererBookmark, final String rendererUrl,
            final int rendererPosition, final List<HomeStorageMusicFileInfo> musicFileInfoList) {
        final String apiKeyDev = "Bearer " + PreferenceManager.getDefaultSharedPreferences(context).getString(
                "device_token", null);
        Log.i(TAG, "==== Authorization ====");

        new HomeStorageClearRendererTask(context, mUrlToClearRenderer, rendererBookmark, apiKeyDev) {

            @Override
            protected void onPostExecute(Boolean isClearSuccess) {
                // The remote controller opens only when the clear step reports success; otherwise
                // a toast appears.
                if (isClearSuccess) {
                    openRemoteController(context, rendererBookmark, rendererUrl, rendererPosition, musicFileInfoList);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            context,
                            HomeStorageMediaPlayerActivity.this.getResources()
                                    .getString(R.string.hs_clear_renderer_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    /**
     * A broadcast first closes any open control screen, then a new one starts with the renderer
     * and media list, and this player finishes.
     */
    private void openRemoteController(Activity context, String rendererBookmark, String rendererUrl, int rendererPosition,
            List<HomeStorageMusicFileInfo> musicFileInfoList) {
        mProgressBar.setVisibility(View.GONE);
        context.sendBroadcast(new Intent(HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY));
        Intent intent = new Intent();
        intent.setClass(context, HomeStorageAirBeamControlActivity.class);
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
        startActivity(intent);
        overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
        context.finish();
    }

    /**
     * Volume controls show only in landscape; the icon and bar start from the music stream's
     * current volume.
     */
    public void setVolumeUI() {
        mVolumeImageView = (ImageView) findViewById(R.id.controller_volume);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.controller_volumbar);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mVolumeImageView.setVisibility(View.INVISIBLE);
                mVolumeSeekBar.setVisibility(View.INVISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mVolumeImageView.setVisibility(View.VISIBLE);
                mVolumeSeekBar.setVisibility(View.VISIBLE);
                break;
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (null != mVolumeImageView) {
            // Volume 0 starts with the mute icon and soundEnabled false.
            if (mCurrentVolume > 0) {
                soundEnabled = true;
                mVolumeImageView.setImageResource(R.drawable.audio_sound);
            } else {
                soundEnabled = false;
                mVolumeImageView.setImageResource(R.drawable.hs_mute);
            }
        }

        if (null != mVolumeSeekBar) {
            // The bar range matches the stream's steps, from 0 to the maximum volume.
            mVolumeSeekBar.setMax(mMaxVolume);
            mVolumeSeekBar.setProgress(mCurrentVolume);
            // mAdjustVolume is true only during a user drag, so the calls to setProgress from keys
            // and mute do not set the stream volume again.
            mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mAdjustVolume) {
                        mCurrentVolume = mVolumeSeekBar.getProgress();
                        if (mCurrentVolume <= 0) {
                            soundEnabled = false;
                            mVolumeImageView.setImageResource(R.drawable.hs_mute);
                        } else {
                            soundEnabled = true;
                            mVolumeImageView.setImageResource(R.drawable.audio_sound);
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_VIBRATE);
                        mAdjustVolume = false;
                    }
                    scheduleToHideOverlay();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    mAdjustVolume = true;
                }

                // The stream volume follows the drag live, and cancelHiding keeps the bars shown
                // until the drag ends.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mAdjustVolume) {
                        mCurrentVolume = progress;
                        if (mCurrentVolume <= 0) {
                            soundEnabled = false;
                            mVolumeImageView.setImageResource(R.drawable.hs_mute);
                        } else if (!soundEnabled) {
                            soundEnabled = true;
                            mVolumeImageView.setImageResource(R.drawable.audio_sound);
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE);
                        cancelHiding();
                    }
                }
            });
        }

        if (null != mVolumeImageView) {
            // Tapping mute saves the stream volume and sets it to 0; tapping again restores the
            // saved value. At start mVolumeBeforeMute is 0, so unmuting a stream that began silent
            // leaves it at 0.
            mVolumeImageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (soundEnabled == true) {
                        mVolumeBeforeMute = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mCurrentVolume = 0;
                        mVolumeImageView.setImageResource(R.drawable.hs_mute);
                        mVolumeSeekBar.setProgress(0);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_VIBRATE);
                    } else {
                        // Unmuting restores the volume the music stream had just before muting.
                        mCurrentVolume = mVolumeBeforeMute;
                        mVolumeImageView.setImageResource(R.drawable.audio_sound);
                        mVolumeSeekBar.setProgress(mCurrentVolume);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_VIBRATE);
                    }
                    soundEnabled = !soundEnabled;
                }
            });
        }

    }

    /**
     * Volume keys move the bar to the stream's current level; the default key handling still runs
     * through super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (null != mVolumeSeekBar) {
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.v(TAG, "onkeydown");
                if (null != mVolumeSeekBar) {
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every key release re-reads the stream volume and refreshes the icon, and volume keys also
     * update the bar.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (null != mVolumeImageView) {
            if (mCurrentVolume <= 0) {
                soundEnabled = false;
                mVolumeImageView.setImageResource(R.drawable.hs_mute);
            } else {
                soundEnabled = true;
                mVolumeImageView.setImageResource(R.drawable.audio_sound);
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (null != mVolumeSeekBar) {
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.v(TAG, "onkeydown");
                if (null != mVolumeSeekBar) {
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Add setOnSeekBarChangeListener to monitor the change of progress
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * Stops progress updates during the drag, leaves the stopped state and keeps the bars
         * visible.
         */
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
            mStopped = false;
            cancelHiding();
        }

        /**
         * Seeks to the bar's value in milliseconds, since its max is the duration, and restarts
         * the pause loop when paused so the player stays paused.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            isChanging = false;
            int pos = seekBar.getProgress();
            mVideoView.seekTo(pos);
            scheduleToHideOverlay();
            if (mPaused) {
                mLastPauseCheckPosition = -1;
                mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
            }
        }
    }

    /**
     * Music stream volume controls shared by setVolumeUI and the key handlers.
     */
    private AudioManager mAudioManager;

    private int mMaxVolume;
    private int mCurrentVolume;
    private int mVolumeBeforeMute;
    /**
     * True between the start and end of a user drag on the volume bar.
     */
    private boolean mAdjustVolume;

    /**
     * The cast applies to timeMs before the division. 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s
     * and "1:02:05"; 65000 ms gives "01:05" with no hours field.
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Built on the first showPlayList call and reused after that.
     */
    private PopupWindow mPopupWindow = null;
    private LinearLayout mPopupPane = null;

    /**
     * Row views cache the name view here; getView never sets mThumbnail.
     */
    public static class ViewHolder {
        public TextView mPath;
        public ImageView mThumbnail;
    }

    /**
     * Inner class so getView can read mCurrentPlayIndex and the activity's resources.
     */
    public class PlayListAdapter extends BaseAdapter {
        private List<HomeStorageMediaData> mDataList = new ArrayList<HomeStorageMediaData>();
        private LayoutInflater mLayoutInflater;

        public PlayListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * A null list is ignored; otherwise the entries are copied into this adapter's own list.
         */
        public void setDataList(List<HomeStorageMediaData> dataList) {
            if (dataList == null) {
                return;
            }
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.hs_popup_video_list_item, null);
                holder = new ViewHolder();
                holder.mPath = (TextView) view.findViewById(R.id.path_name);
                view.setTag(holder);
            }

            view.setBackgroundResource(R.drawable.light_gray);

            holder = (ViewHolder) view.getTag();
            holder.mPath.setText(mDataList.get(position).name);
            // Highlights the item at mCurrentPlayIndex in light blue; other rows are white.
            if (position == mCurrentPlayIndex) {
                holder.mPath.setTextColor(getResources().getColor(R.color.blue_light)); // selected
            } else {
                holder.mPath.setTextColor(getResources().getColor(R.color.white));
            }

            return view;
        }
    }

    /**
     * Both the back and playlist buttons in the popup only close it.
     */
    private OnClickListener mPopupViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
        }
    };

    /**
     * Later calls show the popup already built; the first call builds it over the whole screen,
     * anchored to the title bar's window.
     */
    public void showPlayList() {
        if (mPopupWindow != null) {
            mPopupWindow.update();
            mPopupWindow.showAtLocation(mTitleBar, Gravity.NO_GRAVITY, 0, 0);
            return;
        }

        if (null == mPopupPane) {
            mPopupPane = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hs_popup_video_window, null);
        }
        mPopupPane.findViewById(R.id.back_btn).setOnClickListener(mPopupViewListener);
        mPopupPane.findViewById(R.id.play_list_btn).setOnClickListener(mPopupViewListener);

        ListView mListView = (ListView) mPopupPane.findViewById(R.id.pop_list);
        mListView.setAdapter(mPlayListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                // The index is set before startPlay, which reads it for the title and highlight.
                mCurrentPlayIndex = position;
                HomeStorageMediaData d = (HomeStorageMediaData) mPlayListAdapter.getItem(position);
                startPlay(d.url);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(mPopupPane, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mPopupWindow.setClippingEnabled(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.hs_air_beam_controller_cover));
        mPopupWindow.update();
        mPopupWindow.showAtLocation(mTitleBar, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * The null checks cover an early finish in onCreate, before these handlers exist. Quitting the
     * looper ends the background thread and drops its pending messages.
     */
    @Override
    protected void onDestroy() {
        // stop the album cover rotation
        if (mMainHandlerAlbum != null && !TextUtils.isEmpty(mUrlType) && mUrlType.startsWith("audio")) {
            onRotate(false);
        }
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quit();
        }
        super.onDestroy();
    }
}
