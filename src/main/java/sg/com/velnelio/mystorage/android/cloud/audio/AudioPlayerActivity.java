/*
 * Plays a list of audio items through a bound AudioPlayService and shows one album page per item
 * in a ViewPager. The list comes either from a parcelable extra or, for a file URI, from a
 * background scan of the file's folder. Commands go to the service as startService intents
 * carrying "play_content" or "play_action" extras, and status callbacks from the service update
 * the title, times, seek bar, play icon and the current album fragment. The parsed list and the
 * service connection can arrive in either order, and whichever comes second starts playback. On
 * destroy the service is stopped and unbound.
 */
package sg.com.velnelio.mystorage.android.cloud.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class AudioPlayerActivity extends FragmentActivity {

    private static final String TAG = "AudioPlayerActivity";
    private static final String AUDIO_LIST = "audio_list";

    /**
     * Stays null until the intent extra or the folder scan supplies it, so code that reads it must
     * allow for null.
     */
    private List<AudioItem> mAudioList = null;
    private AudioPlayService mPlayService = null;
    private TextView mTitleView = null;
    private TextView mCurrentTimeView = null;
    private TextView mDurationView = null;
    private SeekBar mAudioSeekBar = null;
    private ImageView mPlayView = null;
    private ViewPager mViewPager = null;
    private AlbumPagerAdapter mAlbumPagerAdapter = null;

    /**
     * Set as soon as binding is requested, not when the connection arrives, and cleared in
     * doUnbindService. It therefore marks the activity as still alive rather than the service as
     * connected.
     */
    private boolean mIsBound = false;
    /**
     * Index of the page last selected in the pager, starting at 0. onServiceConnected uses it to
     * pick the item to play, and onPageSelected uses it to find the page to deselect.
     */
    private int mCurrentPlayItemIndex = 0;
    /**
     * Assigned only in onPageSelected, so it stays null until the first page selection and the
     * status callbacks skip it until then.
     */
    private AlbumFragment mCurrentAlbumFragment = null;

    /**
     * Invoked from doInBackground rather than after it, so this runs off the UI thread; all of its
     * work is posted to the UI thread.
     */
    private ParseAudioFileListTask.OnParseCompleteListener onLocalListParseComplete =
            new ParseAudioFileListTask.OnParseCompleteListener() {

                @Override
                public void onComplete(final List<AudioItem> audioItems, final int currentPos) {
                    // The posted runnable runs after onCreate returns, because onCreate also runs
                    // on the UI thread. So mAlbumPagerAdapter and mViewPager already exist by
                    // then, even though the scan starts before setUI.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mIsBound is cleared in onDestroy, after which nothing is started.
                            if (!mIsBound) {
                                return;
                            }
                            mAudioList = audioItems;

                            // The list may finish parsing before or after the service connects.
                            // If the service is not connected yet, onServiceConnected hands over
                            // the list and starts playback.
                            if (mPlayService != null) {
                                mPlayService.setAudioItemList(mAudioList);
                                if (mAudioList.size() > currentPos) {
                                    Intent intent = new Intent(AudioPlayerActivity.this,
                                            AudioPlayService.class);
                                    intent.putExtra("play_content", mAudioList.get(currentPos));
                                    startService(intent);
                                }
                            }
                            mAlbumPagerAdapter.setAlbumItemList(mAudioList);
                            mViewPager.setCurrentItem(currentPos);
                        }
                    });
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        parseIntent();
        setContentView(R.layout.audio_player);
        setUI();
        doBindService();
    }

    void doBindService() {
        // BIND_AUTO_CREATE creates the service if needed, and the connection arrives later through
        // mConnection.onServiceConnected.
        bindService(new Intent(this, AudioPlayService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        // The guard keeps a second call from unbinding twice, which unbindService would reject.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent serviceIntent = new Intent(this, AudioPlayService.class);
        stopService(serviceIntent);
        doUnbindService();
    }

    /**
     * The folder scan starts only when the intent has a data URI, the list extra is missing or
     * empty, and the scheme is "file". In every other case mAudioList stays as the extra left it.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        mAudioList = intent.getParcelableArrayListExtra(AUDIO_LIST);
        if (uri != null) {
            if (mAudioList == null || mAudioList.size() <= 0) {
                if (intent.getScheme().equals("file")) {
                    String path = uri.getPath();
                    // The scan reports through onLocalListParseComplete, which replaces mAudioList
                    // and selects the scanned file's position.
                    new ParseAudioFileListTask(onLocalListParseComplete).execute(path);
                }
            }
            Log.i(TAG, "audio intent:" + uri.getPath());
        } else if (mAudioList != null && mAudioList.size() > 0) {

        }
    }

    private void setUI() {
        findViewById(R.id.back_btn).setOnClickListener(mOnClickListener);
        mTitleView = (TextView) findViewById(R.id.title);
        mCurrentTimeView = (TextView) findViewById(R.id.current_time);
        mDurationView = (TextView) findViewById(R.id.duration);
        mAudioSeekBar = (SeekBar) findViewById(R.id.audio_seek);
        mAudioSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPlayView = (ImageView) findViewById(R.id.operation_play);
        mPlayView.setOnClickListener(mOnClickListener);
        mViewPager = (ViewPager) findViewById(R.id.album_pager);
        // Keeps two pages alive on each side of the current one, so up to five album fragments can
        // exist at once.
        mViewPager.setOffscreenPageLimit(2);

        mAlbumPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());
        // mAudioList is null here unless it came from the intent extra, and setAlbumItemList
        // ignores null, so the pager starts empty while a scan is pending.
        mAlbumPagerAdapter.setAlbumItemList(mAudioList);
        mViewPager.setAdapter(mAlbumPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mAudioList.size() > position) {
                Intent intent = new Intent(AudioPlayerActivity.this,
                        AudioPlayService.class);
                intent.putExtra("play_content",
                        mAudioList.get(position));
                startService(intent);
            }

            // The fragment can be null if the adapter has not created that page yet, in which case
            // mCurrentAlbumFragment keeps its previous value.
            Fragment fragment = mAlbumPagerAdapter.getFragment(position);
            if (fragment != null) {
                mCurrentAlbumFragment = (AlbumFragment) fragment;
                mCurrentAlbumFragment.onSelected(true);
            }

            Fragment prevFragment = mAlbumPagerAdapter.getFragment(mCurrentPlayItemIndex);
            if (prevFragment != null) {
                ((AlbumFragment) prevFragment).onSelected(false);
            }

            mCurrentPlayItemIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.operation_play:
                    Intent intent = new Intent(AudioPlayerActivity.this, AudioPlayService.class);
                    // The service interprets the action code. The activity switches the icon only
                    // when the service reports onPause or onResume.
                    intent.putExtra("play_action", 2);
                    startService(intent);
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new
            SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Sent as the user starts dragging the seek bar, before any seek is requested.
                    Intent intent = new Intent(AudioPlayerActivity.this, AudioPlayService.class);
                    intent.putExtra("play_action", 5);
                    startService(intent);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Intent intent = new Intent(AudioPlayerActivity.this, AudioPlayService.class);
                    intent.putExtra("play_action", 6);
                    // The progress is in the same units as the seek bar maximum, which onStart
                    // sets to the duration reported by the service.
                    intent.putExtra("seek_position",
                            seekBar.getProgress());
                    startService(intent);
                }
            };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            AudioPlayService.AudioPlayBinder binder = (AudioPlayService.AudioPlayBinder) service;
            mPlayService = binder.getService();
            mPlayService.setAudioStatusListener(mAudioStatusListener);
            mPlayService.setAudioItemList(mAudioList);

            // Returns early while the list is still pending or is shorter than the index. An empty
            // list therefore never sends a play request.
            if (mAudioList == null || mAudioList.size() <= mCurrentPlayItemIndex) {
                return;
            }
            Intent intent = new Intent(AudioPlayerActivity.this,
                    AudioPlayService.class);
            intent.putExtra("play_content",
                    mAudioList.get(mCurrentPlayItemIndex));
            startService(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped, and mIsBound stays true, so a later scan result still
            // updates the pager but no longer pushes the list to the service.
            mPlayService = null;
        }
    };

    private AudioPlayService.AudioStatusListener mAudioStatusListener =
            new AudioPlayService.AudioStatusListener() {
                @Override
                public void onStart(final AudioItem audioItem, final int duration) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (audioItem != null) {
                                mTitleView.setText(audioItem.getName());
                            }
                            mCurrentTimeView.setText(Utils.stringForTime(0L));
                            mDurationView.setText(Utils.stringForTime(duration));
                            mAudioSeekBar.setMax(duration);
                            mAudioSeekBar.setProgress(0);
                            mPlayView.setImageResource(R.drawable.audio_pause);
                        }
                    });
                    if (mCurrentAlbumFragment != null) {
                        mCurrentAlbumFragment.onRotate(true);
                    }
                }

                @Override
                public void onPause(AudioItem audioItem) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While paused the button shows the play icon, and onResume switches
                            // it back to the pause icon.
                            mPlayView.setImageResource(R.drawable.audio_play);
                        }
                    });
                    if (mCurrentAlbumFragment != null) {
                        mCurrentAlbumFragment.onRotate(false);
                    }
                }

                @Override
                public void onResume(AudioItem audioItem) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayView.setImageResource(R.drawable.audio_pause);
                        }
                    });
                    if (mCurrentAlbumFragment != null) {
                        mCurrentAlbumFragment.onRotate(true);
                    }
                }

                @Override
                public void onProgress(AudioItem audioItem, final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentTimeView.setText(Utils.stringForTime(progress));
                            mAudioSeekBar.setProgress(progress);
                        }
                    });
                    if (mCurrentAlbumFragment != null) {
                        mCurrentAlbumFragment.onProgressUpdate(progress);
                    }
                }
            };

    /**
     * Scans the folder of the given file for audio files and reports the resulting list through
     * the listener. The listener is called from doInBackground itself, before the list is
     * returned.
     */
    public static class ParseAudioFileListTask extends AsyncTask<String, Void, List<AudioItem>> {

        /**
         * Owned by one task run and handed to the listener as is, so running the same task
         * instance again would append to the earlier results.
         */
        private List<AudioItem> audioItemList = new ArrayList<AudioItem>();
        private OnParseCompleteListener mOnParseCompleteListener = null;

        public ParseAudioFileListTask(OnParseCompleteListener listener) {
            super();
            this.mOnParseCompleteListener = listener;
        }

        public void setOnParseCompleteListener(OnParseCompleteListener listener) {
            this.mOnParseCompleteListener = listener;
        }

        public interface OnParseCompleteListener {
            public void onComplete(List<AudioItem> audioList, int selectedItem);
        }

        @Override
        protected List<AudioItem> doInBackground(String... params) {
            if (params == null || params.length <= 0) {
                return null;
            }

            File file = new File(params[0]);
            File dir = file.getParentFile();
            // listFiles returns null for an unreadable folder, and the loop condition then yields
            // an empty list.
            File[] files = dir.listFiles();
            String path;
            String selectPath = params[0];
            int selectPos = 0;
            String suffix = null;
            String mime = null;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                // Files without an extension are skipped before any MIME lookup.
                suffix = Utils.getSuffixName(files[i].getName());
                if (TextUtils.isEmpty(suffix)) {
                    continue;
                }
                mime = mimeTypeMap.getMimeTypeFromExtension(suffix);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    AudioItem item = new AudioItem();
                    path = files[i].getAbsolutePath();
                    item.setUrl(path);
                    // MediaMetadataRetriever is only used from API 10 (GINGERBREAD_MR1) up. Below
                    // that, the file name is used as the title.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(path);
                            item.setName(mediaMetadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                        } catch (RuntimeException e) {
                            item.setName(Utils.getFileName(path));
                        } finally {
                            try {
                                // The retriever is released in every case, and a failure during
                                // release is only logged so that the scan can go on.
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        item.setName(Utils.getFileName(path));
                    }
                    // Recorded before the add, so size() equals the index that the item is about
                    // to get.
                    if (path.equals(selectPath)) {
                        selectPos = audioItemList.size();
                    }
                    audioItemList.add(item);
                }
            }
            if (mOnParseCompleteListener != null) {
                mOnParseCompleteListener.onComplete(audioItemList, selectPos);
            }
            return audioItemList;
        }
    }

    /**
     * Pager adapter that adds, removes and caches AlbumFragment pages itself. It keeps one
     * fragment slot per position and batches the adds and removes into one transaction, which
     * finishUpdate commits.
     */
    class AlbumPagerAdapter extends PagerAdapter {
        private List<AudioItem> mAudioItemList = new ArrayList<AudioItem>();
        private FragmentManager mFragmentManager = null;
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem = null;
        /**
         * Indexed by page position. A null entry means no fragment is held for that position. The
         * list is padded with nulls so that it can be set at any position.
         */
        private List<Fragment> mFragments = null;

        public AlbumPagerAdapter(FragmentManager fm) {
            mFragmentManager = fm;
            mFragments = new ArrayList<Fragment>();
        }

        /**
         * Appends to the items already held rather than replacing them, and refreshes the pager. A
         * null list leaves everything unchanged.
         */
        public void setAlbumItemList(List<AudioItem> list) {
            if (list != null) {
                mAudioItemList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = null;
            if (mFragments.size() > position) {
                fragment = mFragments.get(position);
            }
            if (fragment != null) {
                return fragment;
            }
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            fragment = getItem(position);
            fragment.setMenuVisibility(false);

            mCurTransaction.add(container.getId(), fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;

            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            mFragments.set(position, null);
            mCurTransaction.remove(fragment);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        /**
         * Creates an AlbumFragment with no arguments, so the fragment gets no audio item from this
         * adapter. It is stored at its position, padding with nulls as needed.
         */
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position >= 0 && position < mFragments.size()) {
                fragment = mFragments.get(position);
            }
            if (fragment == null) {
                fragment = new AlbumFragment();
                while (mFragments.size() <= position) {
                    mFragments.add(null);
                }
                mFragments.set(position, fragment);
            }

            return fragment;
        }

        /**
         * Returns null for positions outside the list or for slots cleared by destroyItem.
         */
        public Fragment getFragment(int position) {
            if (position >= 0 && position < mFragments.size()) {
                return mFragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count follows the audio list, not the number of fragments created.
            return mAudioItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page belongs to a fragment when the view is that fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no page keeps its position after
            // notifyDataSetChanged, so each call makes it destroy and rebuild the live pages.
            return POSITION_NONE;
        }
    }

    /**
     * A FragmentPagerAdapter variant that keeps its own positional list of AlbumFragments and
     * sizes the pager from the appended audio items. Page transactions are left to the base class.
     */
    public static class AlbumFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList = null;
        private List<AudioItem> mAudioItemList = new ArrayList<AudioItem>();

        public AlbumFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentList = new ArrayList<>();
        }

        public void setAlbumItemList(List<AudioItem> list) {
            if (list != null) {
                mAudioItemList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (mFragmentList.size() > position) {
                fragment = mFragmentList.get(position);
            }
            if (fragment != null) {
                return fragment;
            }
            while (mFragmentList.size() <= position) {
                mFragmentList.add(null);
            }
            fragment = new AlbumFragment();
            mFragmentList.set(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class detaches the fragment, the slot is cleared so that getItem
            // builds a new fragment for this position next time.
            super.destroyItem(container, position, object);
            mFragmentList.set(position, null);

        }

        @Override
        public int getCount() {
            return mAudioItemList.size();
        }
    }
}
