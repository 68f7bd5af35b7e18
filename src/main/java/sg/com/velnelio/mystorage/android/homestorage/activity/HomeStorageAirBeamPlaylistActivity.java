/*
 * Shows the music queue of a remote renderer and lets the user pick a track to play there, keeping
 * in step with the control screen through broadcasts. onCreate reads the renderer bookmark,
 * current position and track list from the launching intent and builds the two DMS endpoints. It
 * then binds the list to an adapter that draws thumbnails through a cached image fetcher. A tap
 * posts the new play index to the renderer, asks for its state, and broadcasts the chosen track,
 * its length and the renderer's time to the control screen. Two receivers, live from onCreate to
 * onDestroy, move the highlighted row and swap in a new list after tracks are added.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageAirBeamPlaylistListviewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageCache;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetStateMediaInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageSetPlayIndexInRendererTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Class: HomeStorageAirBeamPlaylistActivity 
 * Description: playlist
 * Functions: 
 * 1. show music list 
 * 2. choose music to play 
 * 3. update music list by add song after add operation in control view
 */
public class HomeStorageAirBeamPlaylistActivity extends FragmentActivity {

    private static String TAG = HomeStorageAirBeamPlaylistActivity.class.getSimpleName();

    /**
     * Extra key used both for the list in the launching intent and for the refreshed list in the
     * add-status broadcast, so both senders must use this same key.
     */
    public static String MEDIA_INFO_LIST = "media_info_list";
    /**
     * Sub-folder name given to the image cache params for thumbnail storage.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private HomeStorageImageFetcher mImageFetcher;
    private HomeStorageAirBeamPlaylistListviewAdapter airBeamPlaylistListviewAdapter;
    private int mImageThumbSizeWidth;
    private int mImageThumbSizeHeight;
    private int mImageThumbSpacing;
    /**
     * Current play position shown in the local list.
     */
    private int currentPosition = 0;
    private ImageView backBtn;
    private TextView titleView;
    private ImageView playlistBtn;
    private ListView playListView;
    private ProgressBar progressBar;

    /**
     * Set on each pick: true only when the pick lands on the last playable item.
     */
    private Boolean lastOneInRenderer = false;
    /**
     * Milliseconds added to the renderer's reported time before it is sent to the control screen;
     * a state that converts to 30000 ms goes out as 31000.
     */
    private long AUTO_ADD_TIME = 1000;

    /**
     * Media server address, filled in getDataFromIntent and read by initURL only when
     * getDmsUrlByLogin is set.
     */
    private String mServerIpAddress = null;
    private String mUrlToGetStateMediaInRenderer = null;
    private String mUrlToSetPlayIndexInRenderer = null;
    /**
     * Identifies the renderer in both task requests and comes from the launching intent.
     */
    private String rendererBookmark;

    /**
     * When true, the server address comes from default preferences rather than from the intent.
     */
    private Boolean isFromMyRG = false;

    // receives current play position broadcast
    private GetCurrentPositionBroadcast getCurrentPositionBroadcast;
    // receives add status from control view to refresh playlist
    private GetAddStatusBroadcast getAddStatusBroadcast;

    /**
     * Rows of the list. GetAddStatusBroadcast replaces the whole reference, so the click listener
     * reads whichever list arrived last.
     */
    private ArrayList<HomeStorageMusicFileInfo> homeStorageMusicFileInfoArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_playlist);

        // initial image thumbnails' size
        mImageThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_width);
        mImageThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_size_height);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.hs_image_thumbnail_spacing);
        
        // Creates a common pool of image caches and fetcher based on retained fragment.
        HomeStorageImageCache.ImageCacheParams cacheParams = new HomeStorageImageCache.ImageCacheParams(
            this, IMAGE_CACHE_DIR);
        
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        
        // The fetcher is built before initView because the adapter takes it to load row thumbnails
        // at the width and height read above.
        mImageFetcher = new HomeStorageImageFetcher(this, mImageThumbSizeWidth, mImageThumbSizeHeight);
        mImageFetcher.setLoadingImage(R.drawable.image_default);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        
        // Order matters: initURL needs the server address from getDataFromIntent, and initView
        // needs the views from findView and the list from the intent.
        getDataFromIntent();
        initURL();
        findView();
        initView();
        registerBroadcast();
    }

    /**
     * find and attribute view
     */
    private void findView() {
        backBtn = (ImageView) this.findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        playlistBtn = (ImageView) findViewById(R.id.dropdown);
        playListView = (ListView) findViewById(R.id.playlist_list);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    /**
     * initial view
     */
    private void initView() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // back off
                HomeStorageAirBeamPlaylistActivity.this.finish();
                // Plays the slide-out animation instead of the default transition; the back key
                // does the same in onKeyDown.
                HomeStorageAirBeamPlaylistActivity.this.overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        });

        titleView.setText(getResources().getString(R.string.hs_air_beam_playlist_title_txt));
        // The dropdown button in the title bar has no use here, so it is hidden but still keeps
        // its space.
        playlistBtn.setVisibility(View.INVISIBLE);

        // With no list in the intent no adapter is made, so the list stays empty and later
        // position or add-status broadcasts do not redraw it.
        if (homeStorageMusicFileInfoArrayList != null) {
            airBeamPlaylistListviewAdapter = new HomeStorageAirBeamPlaylistListviewAdapter(this,
                homeStorageMusicFileInfoArrayList, mImageFetcher, currentPosition);
            playListView.setAdapter(airBeamPlaylistListviewAdapter);
        }

        // The data is already in hand from the intent, so the loading spinner is hidden at once.
        progressBar.setVisibility(View.GONE);

        playListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Handles a tap in two chained steps: set the renderer's play index, then on success read its
     * state and tell the control screen. Either failure shows a toast and sends no broadcast.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Log.i(TAG, "==== music file infos size: " + homeStorageMusicFileInfoArrayList.size());
            Log.i(TAG, "==== onItemClick position: " + position);
            // Ignores positions past the last list index; with 5 tracks, any position above 4
            // returns.
            if (position > homeStorageMusicFileInfoArrayList.size() - 1) {
                return;
            }
            final HomeStorageMusicFileInfo musicFileInfo = homeStorageMusicFileInfoArrayList.get(position);
            // currentPosition holds a converted index, so the tapped row is converted the same way
            // before comparing; tapping the track already playing does nothing.
            if (HomeStorageUtils.convertToRealPosition(position, homeStorageMusicFileInfoArrayList) == currentPosition) {
                return;
            } else {

                // This check compares the raw row position with getLastSupportPlayPosition, and
                // the flag it sets is passed on to the control screen in the broadcast.
                if (position == HomeStorageUtils.getLastSupportPlayPosition(homeStorageMusicFileInfoArrayList)) {
                    // last one
                    lastOneInRenderer = true;
                } else {
                    lastOneInRenderer = false;
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamPlaylistActivity.this);
                // The stored device token is sent as a Bearer header; with no token stored the
                // header reads Bearer null.
                String token = sharedPreferences.getString("device_token", null);

                String authorization = "Bearer " + token;
                Log.i(TAG, "==== Authorization ====");
                
                // Sends the converted index, not the row position, to the renderer named by the
                // bookmark.
                new HomeStorageSetPlayIndexInRendererTask(HomeStorageAirBeamPlaylistActivity.this,
                    mUrlToSetPlayIndexInRenderer, rendererBookmark, HomeStorageUtils.convertToRealPosition(position, homeStorageMusicFileInfoArrayList),
                    authorization) {
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            // currentPosition and the highlighted row move only after the renderer
                            // accepts the new index.
                            currentPosition = HomeStorageUtils.convertToRealPosition(position, homeStorageMusicFileInfoArrayList);
                            if (airBeamPlaylistListviewAdapter != null) {
                                airBeamPlaylistListviewAdapter.setCurrentPositon(currentPosition);
                            }
                            // send broadcast and update ui
                            new HomeStorageGetStateMediaInRendererTask(HomeStorageAirBeamPlaylistActivity.this,
                                mUrlToGetStateMediaInRenderer, rendererBookmark, authorization) {
                                // Runs once the state request ends; its reply supplies the
                                // renderer's current time, so the broadcast waits for it.
                                protected void onPostExecute(String result) {

                                    if (result != null) {
                                        // These extras give the control screen all it needs to
                                        // redraw without its own request: index, duration, title,
                                        // thumbnail URL, the last-one flag and the time.
                                        Intent intent = new Intent(HomeStorageAirBeamControlActivity.BROADCAST_CHOOSE_FILE_TO_PLAY);
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_POSITION, currentPosition);
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_DURATION, musicFileInfo.getMusicDuration());
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_TITLE, musicFileInfo.getMusicTitle());
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_THUMBNAIL, musicFileInfo.getMusicThumbnailUrl());
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_LAST_ONE_IN_RENDERER, lastOneInRenderer);
                                        intent.putExtra(HomeStorageAirBeamControlActivity.CHOOSE_PLAY_CURRENT_TIME, HomeStorageUtils.getStateStringCastToMillis(result) + AUTO_ADD_TIME);

                                        sendBroadcast(intent);
                                    } else {
                                        Toast.makeText(HomeStorageAirBeamPlaylistActivity.this,
                                            getResources().getString(R.string.hs_get_media_state_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        } else {
                            // A rejected play index leaves currentPosition and the highlighted row
                            // unchanged.
                            Toast.makeText(HomeStorageAirBeamPlaylistActivity.this,
                                getResources().getString(R.string.hs_choose_music_play_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }

        }
    };

    /**
     * get data from intent when init view
     */
    private void getDataFromIntent() {
        // Requires extras on the launching intent; the bookmark, position, source flag and track
        // list are all read from them.
        Bundle bundle = getIntent().getExtras();
        rendererBookmark = bundle.getString(HomeStorageAirBeamControlActivity.RENDERER_BOOKMARK);
        // Defaults to 0 when the extra is missing.
        currentPosition = bundle.getInt(HomeStorageAirBeamControlActivity.CURRENT_POSITION);
        isFromMyRG = bundle.getBoolean(HomeStorageAirBeamControlActivity.RG_FROM, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeStorageAirBeamPlaylistActivity.this);

        // The server address has two sources: the dms_url preference when isFromMyRG is set,
        // otherwise the intent extra. Either yields null if nothing is stored.
        if(isFromMyRG){
            mServerIpAddress = sharedPreferences.getString("dms_url", null);
        } else {
            mServerIpAddress = bundle.getString(HomeStorageAirBeamControlActivity.DMS_SERVER_URL);

        }
        // Null when the extra is absent, in which case initView builds no adapter.
        homeStorageMusicFileInfoArrayList = bundle.getParcelableArrayList(MEDIA_INFO_LIST);
    }

    /**
     * initial DMS url
     */
    private void initURL() {
        
        // The flag picks either the login-based mServerIpAddress or the fixed
        // APIConstants.SERVERS_IP_ADDRESS; the endpoint paths are the same in both branches.
        if (APIConstants.getDmsUrlByLogin) {
            mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.GET_STATE_URL_DEV);
            mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(mServerIpAddress, APIConstants.SET_PLAYINDEX_URL_DEV);
        } else {
            mUrlToGetStateMediaInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.GET_STATE_URL_DEV);
            mUrlToSetPlayIndexInRenderer = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_IP_ADDRESS, APIConstants.SET_PLAYINDEX_URL_DEV);
        }
    }

    /**
     * register broadcast method
     */
    private void registerBroadcast() {
        // The position receiver uses the plain two-argument register, while the add-status
        // receiver below is limited to this app's broadcasts.
        IntentFilter filterCurrentPosition = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_PLAY_CURRENT_POSITION);
        getCurrentPositionBroadcast = new GetCurrentPositionBroadcast();
        this.registerReceiver(getCurrentPositionBroadcast, filterCurrentPosition);
        
        IntentFilter filterAddStatus = new IntentFilter(HomeStorageAirBeamControlActivity.BROADCAST_SEND_ADD_FILE_STATUS);
        getAddStatusBroadcast = new GetAddStatusBroadcast();
        // On API 33 and above, the not-exported flag keeps other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(getAddStatusBroadcast, filterAddStatus, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, senders must hold a permission named after this package, and the null
            // scheduler runs onReceive on the main thread.
            this.registerReceiver(getAddStatusBroadcast, filterAddStatus, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * unregister broadcast
     */
    private void unRegisterBroadcast() {
        // Both receivers are registered once in onCreate, so unregistering both here matches that
        // single registration.
        super.unregisterReceiver(getCurrentPositionBroadcast);
        super.unregisterReceiver(getAddStatusBroadcast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerBroadcast in onCreate so the receivers do not outlive the activity.
        unRegisterBroadcast();
    }

    /**
     * receive broadcast send by current position
     */
    public class GetCurrentPositionBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // current position broadcast
            if (HomeStorageAirBeamControlActivity.BROADCAST_PLAY_CURRENT_POSITION.equals(intent.getAction())) {
                // Falls back to 0 when the extra is missing; the value is stored before the
                // adapter is told, so a later tap compares against it.
                currentPosition = intent.getIntExtra(HomeStorageAirBeamControlActivity.CURRENT_POSITION, 0);
                if (airBeamPlaylistListviewAdapter != null) {
                    airBeamPlaylistListviewAdapter.setCurrentPositon(currentPosition);
                }
            }
        }
    }
    
    public class GetAddStatusBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // media list broadcast
            if (HomeStorageAirBeamControlActivity.BROADCAST_SEND_ADD_FILE_STATUS.equals(intent.getAction())) {
                // Replaces the list reference and hands the same list to the adapter through
                // upgradeData, which keeps the rows and the tap lookups in step. A missing extra
                // sets the list to null.
                homeStorageMusicFileInfoArrayList = intent.getParcelableArrayListExtra(MEDIA_INFO_LIST);
                if (airBeamPlaylistListviewAdapter != null) {
                    airBeamPlaylistListviewAdapter.upgradeData(homeStorageMusicFileInfoArrayList);
                }
            }

        }

    }

    /**
     * set keycode to back off to control view
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a held key finishes with the slide-out animation, and the
        // event still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }

}
