/*
 * Lets the user switch automatic upload on or off and shows upload progress reported by
 * broadcasts. onCreate restores the switch and completion flags from the default shared
 * preferences. It then registers four broadcast receivers, which update the progress text,
 * progress bar and thumbnail or close the screen; onDestroy unregisters them. Switching on stores
 * the flag and starts HomeStorageAutoUploadService. Switching off clears both stored flags and
 * broadcasts a switch-status intent with auto_upload set to false. With a true quick_setup extra,
 * skip and next buttons appear, and next opens the family sharing screen in quick-setup mode.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageAutoUploadService;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageAutoUploadActivity extends FragmentActivity {
	/**
	 * Log tag used by the receivers when an expected extra is missing or to trace received file
	 * details.
	 */
	private static String TAG = HomeStorageAutoUploadActivity.class.getSimpleName();

	private TextView titleView, skipBtn, nextBtn, progressInfo;
	private ImageView backBtn, editBtn, thumbnailView, progressDefaultPoster;
	private ToggleButton toggleButton;
	private LinearLayout progressInfoLayout;
	private ProgressBar progressBar;
	
	private SharedPreferences mSharedPreferences;
	/**
	 * Mirrors the preferences "switch_status_on" and "auto_upload_complete"; they are read only in
	 * initView, and toggle writes the preferences without reassigning these fields.
	 */
	private Boolean mSwitchOn = false;
	private Boolean mAutoUploadComplete = false;
	private GetAutoUploadFileInfoBroadcast getAutoUploadFileInfoBroadcast;
	private GetAutoUploadProgressInfoBroadcast getAutoUploadProgressInfoBroadcast;
	private GetAutoUploadZeroFilesBroadcast getAutoUploadZeroFilesBroadcast;
	private GetQuickSetupDoneBroadcast getQuickSetupDoneBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs_auto_upload);
		
		// Preferences must be loaded before initView, which reads both flags from them.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// findView has to run first because initView and every receiver dereference the views it
		// binds.
		findView();
        initView();
        
        // The receivers write to the views, so they are registered after binding; they stay
        // registered until onDestroy.
        IntentFilter autoUploadprogressInfo = new IntentFilter("cn.com.broadcast.auto.upload.progress.info");
        getAutoUploadProgressInfoBroadcast = new GetAutoUploadProgressInfoBroadcast();
        this.registerReceiver(getAutoUploadProgressInfoBroadcast, autoUploadprogressInfo);
        
        IntentFilter autoUploadFileInfo = new IntentFilter("cn.com.broadcast.auto.upload.file.info");
        getAutoUploadFileInfoBroadcast = new GetAutoUploadFileInfoBroadcast();
        this.registerReceiver(getAutoUploadFileInfoBroadcast, autoUploadFileInfo);
        
        IntentFilter autoUploadZeroFiles = new IntentFilter("cn.com.broadcast.auto.upload.zero.files");
        getAutoUploadZeroFilesBroadcast = new GetAutoUploadZeroFilesBroadcast();
        this.registerReceiver(getAutoUploadZeroFilesBroadcast, autoUploadZeroFiles);
        
        // A broadcast of this action with quick_setup_done true finishes this screen through
        // back().
        IntentFilter quickSetupDone = new IntentFilter("cn.com.broadcast.quick.setup.done");
        getQuickSetupDoneBroadcast = new GetQuickSetupDoneBroadcast();
        this.registerReceiver(getQuickSetupDoneBroadcast, quickSetupDone);
	}
	
	private void findView() {
		backBtn = (ImageView) this.findViewById(R.id.back_btn);
		titleView = (TextView) this.findViewById(R.id.title);
		editBtn = (ImageView) this.findViewById(R.id.dropdown);
		
		skipBtn = (TextView) this.findViewById(R.id.skip_btn);
		nextBtn = (TextView) this.findViewById(R.id.next_btn);
		
        progressDefaultPoster = (ImageView) this.findViewById(R.id.hs_auto_upload_default_poster);
        thumbnailView = (ImageView) this.findViewById(R.id.thumbnail);
        progressInfoLayout = (LinearLayout) this.findViewById(R.id.hs_auto_upload_progress_layout);
        progressBar = (ProgressBar) this.findViewById(R.id.hs_auto_upload_progress);
        progressInfo = (TextView) this.findViewById(R.id.hs_auto_upload_progress_info);
        toggleButton = (ToggleButton) this.findViewById(R.id.toggle_button);
	}
	
	private void initView() {
		backBtn.setOnClickListener(clickListener);
		titleView.setText(R.string.home_storage_info_auto_upload);
		// The edit icon is hidden in both normal and quick-setup mode.
		editBtn.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		// In quick-setup mode back is hidden, so skip (which also calls back()) and next are the
		// on-screen exits.
		if (Boolean.valueOf(intent.getBooleanExtra("quick_setup", false))) {
			backBtn.setVisibility(View.INVISIBLE);
			editBtn.setVisibility(View.INVISIBLE);		
			skipBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
			skipBtn.setText(this.getResources().getString(R.string.hs_quick_setup_skip));
	        nextBtn.setText(this.getResources().getString(R.string.hs_quick_setup_next));
	        skipBtn.setOnClickListener(clickListener);
	        nextBtn.setOnClickListener(clickListener);
		}
		
		// Example: switch on and complete true shows the progress layout with the complete text
		// and bar at 100; switch on and complete false shows the layout without changing its text
		// or bar; switch off leaves the default poster as laid out.
		mSwitchOn = mSharedPreferences.getBoolean("switch_status_on", false);
		mAutoUploadComplete = mSharedPreferences.getBoolean("auto_upload_complete", false);
		if (mSwitchOn) {
			toggleButton.setChecked(true);
			progressDefaultPoster.setVisibility(View.GONE);
			progressInfoLayout.setVisibility(View.VISIBLE);
			if (mAutoUploadComplete) {
				progressInfo.setText(this.getResources().getString(R.string.hs_auto_upload_complete));
				progressBar.setProgress(100);
			}
		}
        toggleButton.setOnClickListener(clickListener);
	}
	
    /**
     * One listener serves all buttons and dispatches on view id; skip and back share the same exit
     * path.
     */
    private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				back();	
				break;
			case R.id.next_btn:
				next();
				break;
			case R.id.skip_btn:
				back();
				break;
			case R.id.toggle_button:
				toggle();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Finishes with the slide-out animation; onKeyDown repeats these two steps for the hardware
	 * back key.
	 */
	private void back() {
		HomeStorageAutoUploadActivity.this.finish();
		HomeStorageAutoUploadActivity.this.overridePendingTransition(0, R.anim.hs_out_from_left);
	}
	
	/**
	 * This screen is not finished here, so it stays in the back stack under the family sharing
	 * screen.
	 */
	private void next() {
		Intent intent = new Intent();
        intent.setClass(HomeStorageAutoUploadActivity.this, HomeStorageFamilySharingActivity.class);
        intent.putExtra("quick_setup", true);
        startActivity(intent);
        HomeStorageAutoUploadActivity.this.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

	private void toggle() {
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		// A ToggleButton flips its checked state before onClick fires, so isChecked is the state
		// the user just chose.
		if (toggleButton.isChecked()) {
			progressDefaultPoster.setVisibility(View.GONE);
			progressInfoLayout.setVisibility(View.VISIBLE);
			
			progressBar.setProgress(0);
			progressInfo.setText(this.getResources().getString(R.string.hs_auto_upload_start_message));
			
			editor.putBoolean("switch_status_on", true);
			// commit writes synchronously, so the flag is stored before the service is started
			// below.
			editor.commit();
			
			// Generic icon placeholder until a file-info broadcast supplies a real thumbnail.
			thumbnailView.setImageResource(R.drawable.file_generic);
			
			startService(new Intent(HomeStorageAutoUploadActivity.this, HomeStorageAutoUploadService.class));	
		} else {
			progressDefaultPoster.setVisibility(View.VISIBLE);
			progressInfoLayout.setVisibility(View.GONE);
			
			editor.putBoolean("switch_status_on", false);
			// Clearing the completion flag means the next switch-on restores without the complete
			// text and full bar.
			editor.putBoolean("auto_upload_complete", false);
			editor.commit();
			
			// Stopping is signalled only by this broadcast; no stopService call is made.
			Intent intent = new Intent("cn.com.broadcast.auto.upload.switch.status");
			intent.putExtra("auto_upload", false);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Picks the thumbnail from the value Utils.getIconResId returns for the path's suffix: -1
	 * decodes a bitmap resized to a square of sync_thumbnail_size; -2 takes a micro video
	 * thumbnail and falls back to the generic icon when it is null or recycled; any other value is
	 * used as a drawable resource id.
	 */
	private void displayThumbnail(String filePath, ImageView iv) {
		int result = Utils.getIconResId(Utils.getSuffixName(filePath));
		if (result == -1) {
			iv.setImageBitmap(
					Utils.getResizedBmp(filePath, (int)this.getResources().getDimension(R.dimen.sync_thumbnail_size), 
							(int)this.getResources().getDimension(R.dimen.sync_thumbnail_size), false));
		} else if (result == -2){
			Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
			if (videoThumbnail == null || videoThumbnail.isRecycled()) {
				iv.setImageResource(R.drawable.file_generic);
			} else {
				iv.setImageBitmap(videoThumbnail);
			}
		} else {
			iv.setImageResource(result);
		}
	}
	
	/**
	 * Unregisters the four receivers from onCreate; unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        super.unregisterReceiver(getAutoUploadProgressInfoBroadcast);
        super.unregisterReceiver(getAutoUploadFileInfoBroadcast);
        super.unregisterReceiver(getAutoUploadZeroFilesBroadcast);
        super.unregisterReceiver(getQuickSetupDoneBroadcast);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key finish only once; the event is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HomeStorageAutoUploadActivity.this.finish();
			HomeStorageAutoUploadActivity.this.overridePendingTransition(0, R.anim.hs_out_from_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inner (non-static) class so it can reach the activity's views; receivers registered without
	 * a handler run on the main thread, so the view updates are allowed.
	 */
	public class GetAutoUploadProgressInfoBroadcast extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
			if ("cn.com.broadcast.auto.upload.progress.info".equals(intent.getAction())) {
            	String autoUploadProgressInfo = intent.getStringExtra("auto_upload_progress_info");
            	if (autoUploadProgressInfo != null) {
            		// Text is the prefix, a space, then the raw string; the bar takes whatever
            		// HomeStorageUtils.stringConvertToPercent derives from that same string.
            		progressInfo.setText(getResources().getString(R.string.hs_auto_upload_message_prefix) + " " + autoUploadProgressInfo);
            		progressBar.setProgress(HomeStorageUtils.stringConvertToPercent(autoUploadProgressInfo));
            	}
            	else {
            		Log.e(TAG, "Can't get auto upload progress info");
            	}
            }
        }
    }
    
    public class GetAutoUploadFileInfoBroadcast extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if ("cn.com.broadcast.auto.upload.file.info".equals(intent.getAction())) {
            	String autoUploadFileInfoName = intent.getStringExtra("auto_upload_file_info_name");
            	String autoUploadFileInfoPath = intent.getStringExtra("auto_upload_file_info_path");
            	// Size defaults to 0 when absent and is only logged.
            	long autoUploadFileInfoSize = intent.getLongExtra("auto_upload_file_info_size", 0);
            	Log.i(TAG, "autoUploadFileInfoName: " + autoUploadFileInfoName);
            	Log.i(TAG, "autoUploadFileInfoPath: " + autoUploadFileInfoPath);
            	Log.i(TAG, "autoUploadFileInfoSize: " + autoUploadFileInfoSize);
            	// Only the path matters for display; a missing name or size does not stop the
            	// thumbnail update.
            	if (autoUploadFileInfoPath != null) {
            		displayThumbnail(autoUploadFileInfoPath, thumbnailView);
            	}
            	else {
            		Log.e(TAG, "Can't get auto upload file info");
            	}
            }
        }
    }
    
    public class GetAutoUploadZeroFilesBroadcast extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if ("cn.com.broadcast.auto.upload.zero.files".equals(intent.getAction())) {
            	// Only a true extra changes the view to complete text and a full bar; this
            	// receiver does not store the auto_upload_complete preference.
            	Boolean autoUploadZeroFiles = Boolean.valueOf(intent.getBooleanExtra("auto_upload_zero_files", false));
            	if (autoUploadZeroFiles) {
            		progressInfo.setText(getResources().getString(R.string.hs_auto_upload_complete));
            		progressBar.setProgress(100);
            	}
            }
        }
    }
    
    public class GetQuickSetupDoneBroadcast extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) { 
    		if ("cn.com.broadcast.quick.setup.done".equals(intent.getAction())) {
            	Boolean quickSetupDone = Boolean.valueOf(intent.getBooleanExtra("quick_setup_done", false));
            	// Leaves through the same finish-and-animate path as the back and skip buttons.
            	if (quickSetupDone) {
    				back();
                }
            }
        }
    }

}
