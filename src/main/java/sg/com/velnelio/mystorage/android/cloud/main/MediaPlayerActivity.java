/*
 * Plays one video URI full screen in a VideoView and drives overlay controls for play, stop, seek,
 * volume and a playlist popup. onCreate reads the URI, an optional playlist, a start index and a
 * seek flag from the launching intent, then builds the UI. A HandlerThread serves only as a
 * one-second timer: each message it handles is passed back to the UI thread with runOnUiThread.
 * One timer loop polls the playback position to update the seek bar, detect stalls and enable
 * controls, and the other re-issues pause after a seek while paused. The title and bottom bars
 * fade out ten seconds after the last interaction and reappear on touch. onStart sets the URI,
 * onResume restores the position and starts the poll, and onPause saves the position and clears
 * both handlers.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class MediaPlayerActivity extends Activity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, Animation.AnimationListener {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * Message codes handled by mThreadCallback: the first drives the progress poll and the second
     * drives the pause-settle loop.
     */
    private static final int THREAD_MSG_UPDATE_PROGRESS = 1;
    private static final int THREAD_MSG_PAUSE_PLAY = 2;
    /**
     * Delay in milliseconds between the last interaction and the start of the hide animation, so
     * the bars stay visible for 10 s.
     */
    public static final int HIDEN_ANIMATION_START = 10000;
    /**
     * Period in milliseconds shared by the progress poll and the pause-settle loop.
     */
    public static final int PAUSE_INTERVAL = 1000;
    // offset in milliseconds for rewind / forward
    public static final int FORWARD_REWIND_OFFSET = 30000;
    /**
     * Bundle key for the position saved across recreation; the other HLS_ keys name intent extras
     * read in onCreate.
     */
    private static final String HLS_POSITION = "HLS_POSITION";
    public static final String HLS_CAN_SEEK = "can_seek";
    public static final String HLS_CURRENT_INDEX = "hls_current_index";
    public static final String HLS_PATH_LIST = "hls_path_list";
    private TextView mTitleView = null;
    private TextView mCurrentTimeView = null;
    private TextView mTotalTimeView = null;
    private ImageView mStopButton = null;
    private ImageView mStartButton = null;
    private ImageView mRewindButton = null;
    private ImageView mForwardButton = null;
    private SeekBar mVideoSeekBar = null;
    private VideoView mVideoView;
    private Uri mUri;

    /**
     * Position in milliseconds captured in onPause or restored from the bundle; -1 means nothing
     * to restore, and onResume seeks only when it is above 0.
     */
    private long mPositionWhenPaused = -1;
    /**
     * Position seen at the previous progress poll. A poll that reads the same value again treats
     * playback as stalled, and a value of 0 makes the next moving poll reconfigure the controls.
     */
    private long mCurrentPosition = 0;
    private ProgressBar mProgressBar;
    private View mTitleBar;
    private View mBottomBar;
    private Handler mMainHandler;

    private Handler mThreadHandler;
    /**
     * True while the user drags the time seek bar, so the progress poll skips updates and does not
     * move the thumb under the finger.
     */
    private boolean isChanging = false;
    /**
     * True when the user or completion has paused playback; the stall check and the pause-settle
     * loop both read it.
     */
    private boolean mPaused = false;
    /**
     * Intent flag, default true; when false, the seek bar, stop, rewind and forward stay disabled
     * and the times show "--".
     */
    private boolean mCanSeek;
    private List<MediaData> mPlayList = new ArrayList<MediaData>();
    /**
     * Index into mPlayList of the entry being played; the adapter highlights this row and
     * startPlay reads its title.
     */
    private int mCurrentPlayIndex = 0;
    private PlayListAdapter mPlayListAdapter = null;
    private String mUrlType = null;
    private ImageView playlistButton;
    /**
     * Set only by onCompletion, so the next start click replays from 0 instead of resuming; any
     * seek clears it.
     */
    private boolean mStopped = false;

    /**
     * One animation instance is shared by both bars, and its end callback hides both bars
     * together.
     */
    private Animation hideAnimation;

    private Runnable startHidingRunnable = new Runnable() {
        @Override
        public void run() {
            startHiding();
        }
    };
    /**
     * Runs when the VideoView has prepared the media set in onStart or startPlay.
     */
    MediaPlayer.OnPreparedListener mediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Re-applies a pause chosen while the media was still preparing.
            if (mPaused) {
                mVideoView.pause();
            }
            long duration = mp.getDuration();// video duration
            Log.v(TAG, "onPrepared:" + duration);
            // Without seeking, the total time is left for the progress poll, which writes "--"
            // instead.
            if (mCanSeek) {
                mTotalTimeView
                        .setText(stringForTime(duration));
            }
            // Determine if controls should be enabled based on current player
            // capability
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
        }
    };

    /**
     * Shared click handler for the playlist button and the four transport buttons set up in
     * setupUI.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_list_btn:
                    showPlayList();
                    break;
                case R.id.controller_stop:
                    // Stop rewinds to 0 and pauses but leaves mStopped false; the position is
                    // already 0, so the next start click resumes from the beginning. Resetting the
                    // last check position to -1, below any real position, makes the pause-settle
                    // loop run at least once.
                    mPaused = true;
                    mVideoView.seekTo(0);
                    mVideoView.pause();
                    mStartButton.setImageResource(R.drawable.play_video);
                    mLastPauseCheckPosition = -1;
                    mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);

                    break;
                case R.id.controller_start:

                    // Three cases: after completion it restarts from 0, while playing it pauses,
                    // otherwise it resumes from the current position.
                    if (mStopped) {
                        // If the media is stopped start from beginning.
                        mStopped = false;
                        mPaused = false;
                        mVideoView.seekTo(0);
                        mVideoView.start();
                        mStartButton.setImageResource(R.drawable.pause);
                    } else if (mVideoView.isPlaying()) {
                        mPaused = true;
                        mVideoView.pause();
                        mStartButton.setImageResource(R.drawable.play_video);
                    } else {
                        mPaused = false;
                        mVideoView.start();
                        mStartButton.setImageResource(R.drawable.pause);
                    }
                    break;
                case R.id.controller_forward:
                    // forward 30s
                    mStopped = false;

                    int currentPosition = mVideoView.getCurrentPosition();
                    int duration = mVideoView.getDuration();
                    // Example: at 100000 ms with a duration of 120000 ms, 100000 + 30000 = 130000
                    // is clamped to 120000, the end.
                    int seekToPosition = currentPosition + FORWARD_REWIND_OFFSET;
                    if (seekToPosition > duration) {
                        seekToPosition = duration;
                    }
                    mVideoView.seekTo(seekToPosition);
                    // A seek while paused can let the player move on, so the pause-settle loop
                    // re-pauses until the position stops changing.
                    if (mPaused) {
                        mLastPauseCheckPosition = -1;
                        mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
                    }

                    break;
                case R.id.controller_rewind:
                    // rewind 30s
                    mStopped = false;

                    // Example: at 20000 ms, 20000 - 30000 = -10000 is clamped to 0.
                    int seekBackwardPosition = mVideoView.getCurrentPosition() - FORWARD_REWIND_OFFSET;
                    if (seekBackwardPosition <= 0) {
                        seekBackwardPosition = 0;
                    }
                    mVideoView.seekTo(seekBackwardPosition);
                    if (mPaused) {
                        mLastPauseCheckPosition = -1;
                        mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
                    }
                    break;
            }
        }
    };
    /**
     * Two latest positions read by the pause-settle loop; callers set the last one to -1 before
     * starting the loop so the first comparison differs.
     */
    private long mPauseCheckPosition = 0;
    private long mLastPauseCheckPosition = -1;

    /**
     * Both the intent and its data URI are required, and the activity finishes at once if either
     * is missing. mCanSeek, the playlist and the index must be read before setupUI, which uses
     * them. The timer thread must exist before any click can post to it.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the intent
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mUrlType = intent.getType();
        mUri = intent.getData();

        if (mUri == null) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.not_support_video_type, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }
        // The playlist is optional; without it the list stays empty and the title keeps its layout
        // text.
        ArrayList<MediaData> lists = intent.getParcelableArrayListExtra(HLS_PATH_LIST);
        if (lists != null) {
            mPlayList.addAll(lists);
        }
        mCurrentPlayIndex = intent.getIntExtra(HLS_CURRENT_INDEX, 0);
        mCanSeek = intent.getBooleanExtra(HLS_CAN_SEEK, true);

        // After recreation, the position saved by onSaveInstanceState is restored here and applied
        // in onResume.
        if (savedInstanceState != null) {
            mPositionWhenPaused = savedInstanceState.getLong(HLS_POSITION, -1);
        }
        mMainHandler = new Handler();
        // Create a new Thread for time recorder
        HandlerThread t = new HandlerThread("update_progress");
        t.start();
        mThreadHandler = new Handler(t.getLooper(), mThreadCallback);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setupUI and setVolumeUI look up views, so the layout must be set first.
        setContentView(R.layout.media_play);
        setupUI();
        setVolumeUI();
    }


    /**
     * The URI is set on every start, so coming back from the background prepares the media again;
     * onResume then seeks to the saved position.
     */
    @Override
    public void onStart() {
        super.onStart();
        mVideoView.setVideoURI(mUri);
    }

    /**
     * Saves the position for onResume and for the bundle. Clearing both handlers stops the hide
     * timer, the progress poll and the pause-settle loop while the activity is not in front.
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
     * Playback always resumes unpaused here, whatever the pause state was before. The captured
     * position seeds stall detection, and the first progress message restarts the poll loop that
     * onPause cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Seeking is applied only when the player reports it can seek forward and a position above
        // 0 was saved; the value is then reset to -1 so it is used once.
        if (mVideoView.canSeekForward() && mPositionWhenPaused > 0) {//seek if the media can be seek.
            mVideoView.seekTo((int) mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        mPaused = false;
        mVideoView.start();
        mCurrentPosition = mVideoView.getCurrentPosition();
        mThreadHandler.sendEmptyMessage(THREAD_MSG_UPDATE_PROGRESS);
        mStartButton.setImageResource(R.drawable.pause);
        scheduleToHideOverlay();
    }


    /**
     * Quitting the looper ends the timer thread created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quit();
        }
    }

    /**
     * mPositionWhenPaused was filled by onPause, or still holds the value restored from an earlier
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(HLS_POSITION, mPositionWhenPaused);
    }

    /**
     * Reached only for configuration changes the activity handles itself. The bars are shown again
     * with a new hide timer, and the popup is dismissed; showPlayList shows the same window on the
     * next tap.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mTitleBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        scheduleToHideOverlay();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Marks the player paused and stopped so the start button replays from 0. The seek bar and
     * current time jump to mDuration, the duration last read by the progress poll, or 0 if it
     * never read one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int playListSize = mPlayList.size();
        Log.i(TAG, "onCompletion,current play index:" + mCurrentPlayIndex + " playListSize:" + playListSize);
        mPaused = true;
        mStopped = true;
        mStartButton.setImageResource(R.drawable.play_video);
        mVideoSeekBar.setProgress((int) mDuration);
        mCurrentTimeView.setText(stringForTime(mDuration));
    }

    /**
     * Both branches show the unsupported-type toast and finish the activity. Returning true
     * reports the error as handled, so MediaPlayer does not then call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        int playListSize = mPlayList.size();
        if (mCurrentPlayIndex < (playListSize - 1)) {
            mCurrentPlayIndex++;
            MediaData data = mPlayList.get(mCurrentPlayIndex);
            Toast toast = Toast.makeText(getApplicationContext(), R.string.not_support_video_type, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.not_support_video_type, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
        return true;
    }


    /**
     * A finger lift toggles the bars: visible bars are hidden at once with any pending hide
     * cancelled, and hidden bars are shown with a fresh 10 s hide timer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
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
        return super.onTouchEvent(event);
    }

    /**
     * Duration and position last read by the progress poll, in milliseconds; startPlay resets
     * mDuration to 0.
     */
    long mDuration = 0;
    long mPosition = 0;
    /**
     * Progress poll run on the UI thread once per PAUSE_INTERVAL; it always posts the next run
     * before returning, so it continues until onPause clears the handler.
     */
    private Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            // While the user drags, this run only reschedules and leaves mCurrentPosition
            // untouched.
            if (isChanging) {
                mThreadHandler.sendEmptyMessageDelayed(THREAD_MSG_UPDATE_PROGRESS, PAUSE_INTERVAL);
                return;
            }
            mPosition = mVideoView.getCurrentPosition();
            // position unchanged since the last check: show buffering and restart playback
            if (mCurrentPosition == mPosition) {
                // A stall while not paused shows the spinner and nudges the player with pause then
                // start. All controls are disabled until the position moves again.
                if (!mPaused) {
                    mProgressBar.setVisibility(View.VISIBLE);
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
                // The position moved. If controls were already set up, only the bar and time are
                // refreshed. If mCurrentPosition is 0 or stop is disabled after a stall or
                // startPlay, the duration is read and the controls are configured again.
                if (mCurrentPosition != 0 && mStopButton.isEnabled()) {
                    if (mCanSeek && mDuration > 0) {
                        mVideoSeekBar.setProgress((int) mPosition);
                        mCurrentTimeView.setText(stringForTime(mPosition));
                    }
                } else {
                    // Example: the first moving poll reads a duration of 120000 with seeking
                    // allowed, so the bar max is 120000 ms and the total shows "02:00". A duration
                    // of 0 or less, as for a live stream, shows "--" and leaves only start and
                    // stop usable.
                    mDuration = mVideoView.getDuration();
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
                        mVideoSeekBar.setMax((int) mDuration);
                        mVideoSeekBar.setProgress((int) mCurrentPosition);
                        mCurrentTimeView.setText(stringForTime(mCurrentPosition));
                        mTotalTimeView.setText(stringForTime(mDuration));

                    }
                }
            }
            // Recording the new position is what lets the next run detect a stall, or a move after
            // one.
            mCurrentPosition = mPosition;

            mThreadHandler.sendEmptyMessageDelayed(THREAD_MSG_UPDATE_PROGRESS, PAUSE_INTERVAL);
        }
    };


    /**
     * Runs on the timer thread; both message types only forward work to the UI thread and return
     * true to consume the message.
     */
    private Handler.Callback mThreadCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case THREAD_MSG_UPDATE_PROGRESS:
                    // mProgressChecker touches views, so it runs on the UI thread and reposts
                    // itself through this handler.
                    runOnUiThread(mProgressChecker);
                    break;
                case THREAD_MSG_PAUSE_PLAY:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    mPauseCheckPosition = mVideoView.getCurrentPosition();
                    Log.v(TAG, "THREAD_MSG_PAUSE_PLAY,1:" + mPauseCheckPosition + " 2:" + mLastPauseCheckPosition);
                    // This loop re-issues pause every PAUSE_INTERVAL while the player stays paused and
                    // its position is still changing after a seek. It stops once two reads in a
                    // row match, which means the player has settled. Any other pause state ends it
                    // at once.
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
     * Checks whether the position has advanced. If it has not and playback is not paused, it
     * stores the position, nudges the player with pause then start, and checks again after 500 ms
     * on the main handler.
     */
    private Runnable mVideoPositionThread = new Runnable() {

        @Override
        public void run() {
            try {
                long currentPos = mVideoView.getCurrentPosition();
                Log.v(TAG, "current pos : " + currentPos);
                if (mPaused || mCurrentPosition != currentPos) {
                    Log.v(TAG, "start increasing position");
                } else {
                    mCurrentPosition = currentPos;
                    mVideoView.pause();
                    mVideoView.start();
                    //repost after half a sec
                    mMainHandler.postDelayed(mVideoPositionThread, 500);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Ends the fade started by startHiding; the views become invisible, so later touches see them
     * as hidden and show them again.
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


    public void scheduleToHideOverlay() {
        // Earlier pending posts are removed, so only the latest call schedules a hide.
        // startHideAnimation skips views that are no longer visible.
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

    private void startHideAnimation(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(hideAnimation);
        }
    }

    /**
     * Removes a pending hide and clears any animation set on the bars, so the bars stay up while
     * the user interacts.
     */
    private void cancelHiding() {
        mMainHandler.removeCallbacks(startHidingRunnable);
        mBottomBar.setAnimation(null);
        mTitleBar.setAnimation(null);
    }

    /**
     * Loaded once from setupUI; this activity is the listener, so onAnimationEnd finishes the
     * hide.
     */
    public void setAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.player_out);
        hideAnimation.setAnimationListener(this);
    }

    protected void showOverlay() {
        mTitleBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every overlay view and listener; it depends on mCanSeek, mPlayList and
     * mCurrentPlayIndex already read in onCreate.
     */
    protected void setupUI() {

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        playlistButton = (ImageView) findViewById(R.id.play_list_btn);
        playlistButton.setOnClickListener(mClickListener);
        // The playlist button starts invisible whatever mCanSeek is; without seeking, the time row
        // is also removed from the layout.
        playlistButton.setVisibility(View.INVISIBLE);
        mTimeProgressBar = findViewById(R.id.time_progress_bar);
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
        mVideoSeekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setOnPreparedListener(mediaPlayerOnPreparedListener);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.requestFocus();
        mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
        // The title comes from the playlist only when the start index is below the list size.
        int listSize = mPlayList.size();
        if (listSize >= 1) {
            if (mCurrentPlayIndex < listSize) {
                MediaData data = mPlayList.get(mCurrentPlayIndex);
                mTitleView.setText(data.name);
            }
        }

        // One adapter instance backs the popup list; it copies mPlayList and highlights
        // mCurrentPlayIndex.
        mPlayListAdapter = new PlayListAdapter(this);
        mPlayListAdapter.setDataList(mPlayList);

        setAnimation();
    }


    /**
     * Loads a new path into the same VideoView; an empty or null path is ignored.
     * mCurrentPlayIndex must already point at the chosen entry, since the title is read from it.
     */
    public void startPlay(String uri) {

        if (TextUtils.isEmpty(uri)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(uri);
        mVideoView.start();

        // Controls stay disabled until the progress poll sees the position move. Stop is disabled,
        // so the poll takes its configuration branch and reads the new duration.
        mRewindButton.setEnabled(false);
        mForwardButton.setEnabled(false);
        mStopButton.setEnabled(false);
        mStartButton.setEnabled(false);
        mVideoSeekBar.setEnabled(false);

        mStartButton.setImageResource(R.drawable.pause);

        mPaused = false;
        mDuration = 0;
        // Seeds stall detection with the position of the new media.
        mCurrentPosition = mVideoView.getCurrentPosition();

        // Redrawing the list moves the highlight to the new index.
        mTitleView.setText(mPlayList.get(mCurrentPlayIndex).name);
        if (mPlayListAdapter != null) {
            mPlayListAdapter.notifyDataSetChanged();
        }
        scheduleToHideOverlay();
    }

    /**
     * Handles the time seek bar, whose max is the duration in milliseconds, so its progress maps
     * straight to a seek position.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Dragging counts as a seek, so a finished track resumes from the drop point instead
            // of restarting from 0.
            isChanging = true;
            mStopped = false;
            cancelHiding();

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isChanging = false;
            // Seeks to the drop point and restores the 10 s hide; if paused, the pause-settle loop
            // keeps the player from moving on.
            mVideoView.seekTo(bar.getProgress());

            scheduleToHideOverlay();
            if (mPaused) {
                mLastPauseCheckPosition = -1;
                mThreadHandler.sendEmptyMessage(THREAD_MSG_PAUSE_PLAY);
            }

        }
    }

    /**
     * Volume state for STREAM_MUSIC: mAdjustVolume marks a user drag on the volume bar, and
     * mVolumeBeforeMute is what unmuting restores.
     */
    private boolean mAdjustVolume;
    private int mCurrentVolume;
    private int mVolumeBeforeMute;
    private int mMaxVolume;
    private SeekBar mVolumeSeekBar;
    private AudioManager mAudioManager;
    private ImageView mVolumeImageView;

    private View mTimeProgressBar;

    /**
     * Builds the volume controls from the current STREAM_MUSIC level. Bar values are stream volume
     * steps, from 0 to the stream maximum. Each control is skipped if the layout lacks it.
     */
    public void setVolumeUI() {
        mVolumeImageView = (ImageView) findViewById(R.id.controller_volume);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.controller_volumbar);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        if (mVolumeImageView != null) {

            if (mCurrentVolume > 0) {
                soundEnabled = true;
                mVolumeImageView.setImageResource(R.drawable.volume);
            } else {
                soundEnabled = false;
                mVolumeImageView.setImageResource(R.drawable.mute);

            }
        }
        if (mVolumeSeekBar != null) {
            // Programmatic setProgress calls, from key events or mute, also trigger
            // onProgressChanged, but mAdjustVolume is false then, so they do not write back to
            // AudioManager.
            mVolumeSeekBar.setMax(mMaxVolume);
            mVolumeSeekBar.setProgress(mCurrentVolume);
            mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // At the end of a user drag the final value is applied and the icon set; the
                    // flag is cleared, and the hide timer restarts even for a non-user stop.
                    if (mAdjustVolume) {
                        mCurrentVolume = mVolumeSeekBar.getProgress();

                        if (mCurrentVolume <= 0) {
                            soundEnabled = false;
                            mVolumeImageView.setImageResource(R.drawable.mute);
                        } else {
                            soundEnabled = true;
                            mVolumeImageView.setImageResource(R.drawable.volume);
                        }
                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, mCurrentVolume,
                                16);
                        mAdjustVolume = false;
                    }
                    scheduleToHideOverlay();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Only a touch on the bar enables volume writes.
                    mAdjustVolume = true;

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Each drag step is written to the stream at once, and hiding is cancelled for
                    // the whole drag.
                    if (mAdjustVolume) {
                        mCurrentVolume = progress;
                        if (mCurrentVolume <= 0) {
                            soundEnabled = false;
                            mVolumeImageView.setImageResource(R.drawable.mute);
                        } else {
                            // The icon is changed only when moving from muted to audible, not on
                            // every step.
                            if (!soundEnabled) {
                                soundEnabled = true;
                                mVolumeImageView
                                        .setImageResource(R.drawable.volume);
                            }
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                progress, 16);
                        cancelHiding();
                    }
                }
            });
        }
        if (mVolumeImageView != null) {
            mVolumeImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Muting sets the stream volume and the seek bar to 0. Unmuting sets the
                    // stream to the volume read from AudioManager just before muting.
                    if (soundEnabled) {
                        mVolumeBeforeMute = mAudioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        mCurrentVolume = 0;
                        mVolumeImageView.setImageResource(R.drawable.mute);
                        mVolumeSeekBar.setProgress(0);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                0, 16);
                    } else {
                        mCurrentVolume = mVolumeBeforeMute;
                        mVolumeImageView.setImageResource(R.drawable.volume);
                        mVolumeSeekBar
                                .setProgress(mCurrentVolume);
                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, mCurrentVolume,
                                16);
                    }
                    soundEnabled = !soundEnabled;
                }
            });
        }
    }


    /**
     * Volume keys re-sync the volume bar with the stream level as read at key-down; the key still
     * goes to the default handling through super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mVolumeSeekBar != null) {
                    mCurrentVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                Log.v(TAG, "onkeydown");
                if (mVolumeSeekBar != null) {
                    mCurrentVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean soundEnabled = true;

    /**
     * The stream level is read again on every key release. The mute icon and soundEnabled follow
     * it for any key, and the volume bar for the two volume keys.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolumeImageView != null) {
            if (mCurrentVolume <= 0) {
                soundEnabled = false;
                mVolumeImageView.setImageResource(R.drawable.mute);
            } else {
                soundEnabled = true;
                mVolumeImageView.setImageResource(R.drawable.volume);
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (mVolumeSeekBar != null) {
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.v(TAG, "onkeydown");
                if (mVolumeSeekBar != null) {
                    mVolumeSeekBar.setProgress(mCurrentVolume);
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Formats milliseconds as m:ss fields, adding hours only when needed. Example: 3725000 ms
     * gives 3725 s, which is 1 h, 2 min and 5 s, so "1:02:05"; 65000 ms gives "01:05".
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = ((int) timeMs) / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Shows a full-screen playlist popup. The window and its content are built on the first call,
     * and later calls show the same window again.
     */
    public void showPlayList() {
        if (mPopupWindow != null) {
            mPopupWindow.update();
            mPopupWindow.showAtLocation(mTitleBar, Gravity.NO_GRAVITY, 0, 0);
            return;
        }
        if (mPopupPane == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mPopupPane = (LinearLayout) inflater.inflate(R.layout.popup_video_window, null);
        }

        mPopupPane.findViewById(R.id.back_btn).setOnClickListener(mPopupViewListener);
        mPopupPane.findViewById(R.id.play_list_btn).setOnClickListener(mPopupViewListener);
        // find the ListView resource
        ListView mTabList = (ListView) mPopupPane.findViewById(R.id.pop_list);
        mTabList.setAdapter(mPlayListAdapter);
        // add the listener to the list
        mTabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before startPlay because startPlay reads the title at that
                // index and the adapter highlights it.
                mCurrentPlayIndex = position;
                MediaData data = (MediaData) mPlayListAdapter.getItem(position);

                startPlay(data.url);

                mPopupWindow.dismiss();
            }
        });
        // Full-screen, focusable and closable by an outside touch, drawn with a translucent
        // background at the top-left through the title bar's window.
        mPopupWindow = new PopupWindow(mPopupPane, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setClippingEnabled(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent1));
        mPopupWindow.update();
        mPopupWindow.showAtLocation(mTitleBar, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Row view cache kept as each row view's tag, so reused rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView mPath;
        public ImageView mThumbnail;
    }

    /**
     * Playlist entry passed through the intent as a parcelable list under HLS_PATH_LIST.
     */
    public static class MediaData implements Parcelable {
        public String name;
        public String url;

        public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {

            @Override
            public MediaData[] newArray(int size) {
                return new MediaData[size];
            }

            @Override
            public MediaData createFromParcel(Parcel source) {
                MediaData mediaData = new MediaData();
                mediaData.name = source.readString();
                mediaData.url = source.readString();
                return mediaData;
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name then url, the same order createFromParcel reads them; changing one side
         * requires the same change on the other.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
        }

    }

    /**
     * List adapter for the playlist popup, highlighting the row at the activity's
     * mCurrentPlayIndex.
     */
    public class PlayListAdapter extends BaseAdapter {
        private List<MediaData> mDataList = new ArrayList<MediaData>();
        private LayoutInflater mLayoutInflater;

        public PlayListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given entries, so later changes to the source list do not reach the adapter;
         * null keeps the current contents.
         */
        public void setDataList(List<MediaData> list) {
            if (list == null) {
                return;
            }
            mDataList.clear();
            mDataList.addAll(list);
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
            ViewHolder holder = null;
            View view = convertView;
            // New rows are inflated and tagged with a holder; reused rows keep the holder set on
            // their first inflation.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.popup_video_list_item, null);
                holder = new ViewHolder();
                holder.mPath = (TextView) view.findViewById(R.id.path_name);
                view.setTag(holder);
            }
            view.setBackgroundResource(R.drawable.translucent1);
            holder = (ViewHolder) view.getTag();
            holder.mPath.setText(mDataList.get(position).name);
            // The playing row is drawn in the blue_light colour, and every other row in opaque
            // white.
            if (position == mCurrentPlayIndex) {
                holder.mPath.setTextColor(MediaPlayerActivity.this.getResources().getColor(R.color.blue_light));
            } else {
                holder.mPath.setTextColor(Color.argb(255, 255, 255, 255));
            }

            return view;
        }

    }

    /**
     * The back and playlist buttons inside the popup both just close it.
     */
    private View.OnClickListener mPopupViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
        }
    };
    /**
     * Created on the first showPlayList call and reused afterwards; null until then, which
     * onConfigurationChanged checks.
     */
    private PopupWindow mPopupWindow = null;
    private LinearLayout mPopupPane = null;
}
