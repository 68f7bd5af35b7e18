/*
 * Plays audio items through one MediaPlayer in a service that is both started and bound. Commands
 * arrive as intents in onStartCommand carrying an action code and an optional item, while bound
 * clients reach the service through AudioPlayBinder to set a listener and a playlist. play resets
 * the player, prepares the item's URL synchronously, starts it and spawns a progress thread
 * running run, which reports the position to the listener about once a second. Seek start and end
 * pause and wake that thread through the service's own monitor, completion plays the next listed
 * item, and onDestroy releases the player and clears the thread field so the loop exits.
 */
package sg.com.velnelio.mystorage.android.cloud.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;

public class AudioPlayService extends Service implements Runnable,MediaPlayer.OnCompletionListener{
	private static final String TAG = "AudioPlayService";
		
	public static final String PLAY_ACTION = "play_action";
	public static final String PLAY_CONTENT = "play_content";
	public static final String SEEK_POSITION = "seek_position";
	
	private MediaPlayer mMediaPlayer = null;
	private AudioItem mCurrentItem = null;
	private AudioStatusListener mAudioStatusListener = null;
	private List<AudioItem> mAudioItemList = null;

    public static class PlayAction {
        public static final int FORWARD = 4;
        public static final int PAUSE = 2;
        public static final int PLAY = 1;
        public static final int REWIND = 3;
        public static final int STOP = 0;
        public static final int SEEK_START = 5;
        public static final int SEEK_END = 6;
    }


    /**
     * While true, the progress thread waits on this service's monitor; SEEK_END clears it and
     * calls notify.
     */
    private boolean mSeekStart = false;
    
    /**
     * Volatile so a running progress thread sees its replacement and leaves its loop at the next
     * check.
     */
    private volatile Thread mUpdateThread = null;

	private final IBinder mBinder = new AudioPlayBinder();

	public class AudioPlayBinder extends Binder {
		AudioPlayService getService() {
			return AudioPlayService.this;
		}
	}
	
	public AudioPlayService() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if ( null != mMediaPlayer ) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command, so it goes straight to the default return.
		if ( null == intent ) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		AudioItem item = intent.getParcelableExtra(PLAY_CONTENT);
		// An intent without an action code is treated as PLAY.
		int action = intent.getIntExtra(PLAY_ACTION, PlayAction.PLAY);
		switch(action) {
			case PlayAction.PLAY: {
				// With no item, PLAY resumes the current track, or does nothing if no track has
				// been played yet.
				if (null == item) {
					if (null == mCurrentItem) {
						break;
					}
					
					if (!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
					}
					
					break;
				}
				
				// An item equal to the current one resumes where it stopped instead of restarting
				// from the beginning.
				if ( item.equals(mCurrentItem)) {
					if (!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
					}
					
					break;
				}
				
				play(item);
				break;
			}
			case PlayAction.PAUSE: {
				// PAUSE toggles: it pauses when playing, and otherwise starts the player and
				// reports a resume.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					
					if ( null != mAudioStatusListener ) {
						mAudioStatusListener.onPause(mCurrentItem);
					}
					
				} else {
					mMediaPlayer.start();
					
					if ( null != mAudioStatusListener ) {
						mAudioStatusListener.onResume(mCurrentItem);
					}
				}
				break;
			}
			case PlayAction.SEEK_START: {
				mSeekStart = true;
				break;
			}
			case PlayAction.SEEK_END: {
				// seekTo takes milliseconds; a missing position seeks to the start.
				int position = intent.getIntExtra(SEEK_POSITION, 0);
				mMediaPlayer.seekTo(position);
				mSeekStart = false;
				// Wake the progress thread paused during seeking
				synchronized (this) {
					notify();
				}
				break;
			}
			default:
				break;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	public void setAudioItemList(List<AudioItem> audioItemList) {
		mAudioItemList = audioItemList;
    }
	
	private void play(AudioItem item) {
		if ( null == item ) {
			return;
		}
		
		mCurrentItem = item;
		
		// Reset returns a used player to its idle state, which setDataSource requires.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(item.getUrl());
			// prepare blocks until the source is ready; on IOException mCurrentItem has already
			// changed, the player stays reset and no progress thread is started.
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		mMediaPlayer.start();
		if ( null != mAudioStatusListener ) {
			// The new progress thread also calls onStart when it begins, so the listener receives
			// onStart twice for each track.
			mAudioStatusListener.onStart(item, mMediaPlayer.getDuration());
		}
		
		// Each played item starts a new progress thread; the previous one ends once it is replaced.
		Thread previous = mUpdateThread;
		// The new thread is published before the old one is interrupted, so the old one fails its
		// identity check once it wakes.
		mUpdateThread = new Thread(this);
		mUpdateThread.start();
		if ( null != previous ) {
			previous.interrupt();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The list handed over by the player screen goes on with the next track.
		int next = null == mAudioItemList ? -1 : mAudioItemList.indexOf(mCurrentItem) + 1;
		if (next > 0 && next < mAudioItemList.size()) {
			play(mAudioItemList.get(next));
		}
	}

	@Override
	public void run() {
		int progress = 0;
		// Duration is read once; the loop polls the position about once per second until it
		// reaches that value, the player is nulled or this thread is replaced.
		int duration = mMediaPlayer.getDuration();
		
		if ( null != mAudioStatusListener ) {
			mAudioStatusListener.onStart(mCurrentItem, duration);
		}
		
		// The loop exits once the position reaches the duration read at start, the player is
		// nulled, or this thread is no longer mUpdateThread.
		while(null != mMediaPlayer && progress < duration && Thread.currentThread() == mUpdateThread) {
			try {
				synchronized (this) {
					while (mSeekStart) {
						this.wait();
					}
				}
				
				if ( null != mMediaPlayer ) {
					progress = mMediaPlayer.getCurrentPosition();
				}
				
				if ( null != mAudioStatusListener ) {
					mAudioStatusListener.onProgress(mCurrentItem, progress);
				}

				// An interrupt cuts this sleep or the seek wait short; it is caught so the loop
				// conditions are checked again right away.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setAudioStatusListener(AudioStatusListener listener) {
		mAudioStatusListener = listener;
	}
	
	public interface AudioStatusListener {
		public void onStart(AudioItem item, int duration);
		public void onProgress(AudioItem item, int progess);
		public void onPause(AudioItem item);
		public void onResume(AudioItem item);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

        if ( null != mMediaPlayer ) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Clearing the field makes the running thread's identity check fail, and the interrupt
        // wakes it from its sleep or wait.
        Thread thread = mUpdateThread;
        mUpdateThread = null;
        if ( null != thread ) {
            thread.interrupt();
        }
	}
}
