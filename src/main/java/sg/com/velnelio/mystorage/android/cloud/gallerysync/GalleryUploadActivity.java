/*
 * Screen for gallery auto-upload: it starts GalleryUploadService and listens for three broadcasts
 * from it (file record, upload progress, full storage), which it shows in the progress bar,
 * thumbnail and remaining-count text. The three toggle buttons store their state in the default
 * SharedPreferences under "switch_on", "switch_photos_off" and "switch_videos_off". Turning a
 * switch on, or turning the main switch off, starts the service again. onCreate restores the last
 * saved file record and switch states if auto-upload was left on. Turning the main switch on also
 * schedules a timer that restarts the service every six hours, and the timer stops when the switch
 * goes off or the activity is destroyed.
 */
package sg.com.velnelio.mystorage.android.cloud.gallerysync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.gallerysync.service.GalleryUploadService;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class GalleryUploadActivity extends Activity {

	private ImageView back;
	private TextView title;
	private TextView auto_sync_head;
	private ToggleButton toggleButton, toggleButtonPhotos, toggleButtonVideos;

	// -------------Create progress bar start-------------

	private ProgressBar progressBar;
	private TextView uploading_fileName_info;
	private TextView uploading_fileSize_info;
	private ImageView thumbnail;

	// ------------Create progress bar end--------------
	private int file_need_upload = 0;
	private LinearLayout progress_and_info;
	private LinearLayout choose_sync_layout;
	private ImageView mDefaultSyncView;
	private LinearLayout mid_layout;
	/**
	 * Upload fraction from the progress broadcast, in 0..1 after clamping; it is multiplied by 100
	 * for the bar.
	 */
	private float file_progress_uploading = 0;
	private Boolean file_is_last_one = false;
	private String file_name_uploading;
	private String file_size_uploading;
	private String file_path_uploading;
	private TextView remaining_info;
	private String mFullSpaceMessage;
	private GetGalleryUploadRecordProgressBroadcast mGetGalleryUploadRecordProgressBroadcast;
	private GetGalleryUploadRecordBroadcast mGetGalleryUploadRecordBroadcast;
	private GetGalleryUploadFullSpaceRecordBroadcast mGetGalleryUploadFullSpaceRecordBroadcast;
	private SharedPreferences mSharedPreferences;
	/**
	 * Copies of the preference values taken once in onCreate; the click listeners read the
	 * preferences directly instead of these.
	 */
	private Boolean mSwitch_on = false;
	private Boolean mSwitch_photos_off = false;
	private Boolean mSwitch_videos_off = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_upload);
		init();

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title.setText(R.string.galley_upload_title);
		auto_sync_head.setText(R.string.auto_sync_head);

		// Started on every creation, whether or not auto-upload is on.
		Intent uploadService = new Intent(this, GalleryUploadService.class);
		this.startService(uploadService);

		// upload record broadcast receiver
		IntentFilter filter1 = new IntentFilter(
				"cn.com.broadcast.gallery.upload.record");
		// The three receivers registered here are unregistered in onDestroy; each pair must stay
		// matched, or unregistering throws or the receiver leaks.
		mGetGalleryUploadRecordBroadcast = new GetGalleryUploadRecordBroadcast();
		registerReceiver(mGetGalleryUploadRecordBroadcast, filter1);

		// progress broadcast receiver
		IntentFilter filter2 = new IntentFilter(
				"cn.com.broadcast.gallery.upload.record.progress");
		mGetGalleryUploadRecordProgressBroadcast = new GetGalleryUploadRecordProgressBroadcast();
		registerReceiver(mGetGalleryUploadRecordProgressBroadcast, filter2);

		// full space broadcast receiver
		IntentFilter filter3 = new IntentFilter(
				"cn.com.broadcast.gallery.upload.full.space.record");
		mGetGalleryUploadFullSpaceRecordBroadcast = new GetGalleryUploadFullSpaceRecordBroadcast();
		registerReceiver(mGetGalleryUploadFullSpaceRecordBroadcast, filter3);

		// read history record on SharedPreferences created by editor
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With these defaults, a first run starts with auto-upload off and neither media type
		// marked off.
		mSwitch_on = mSharedPreferences.getBoolean("switch_on", false);//-->initial toggleButton
		mSwitch_photos_off = mSharedPreferences.getBoolean("switch_photos_off", false);//-->initial toggleButtonPhotos
		mSwitch_videos_off = mSharedPreferences.getBoolean("switch_videos_off", false);//-->initial toggleButtonVideos

		// read latest file record on SharedPreferences created by editor
		this.mLatestFilePath = mSharedPreferences.getString("latest_file_path", null);
		this.mLatestFileName = mSharedPreferences.getString("latest_file_name", null);
		this.mLatestFileSize = mSharedPreferences.getString("latest_file_size", null);
		// The -1 defaults mark a missing record; the check below skips the remaining text in that
		// case.
		this.mLatestFileNeedToUpload = mSharedPreferences.getInt("latest_file_need_to_upload", -1);
		this.mLatestFileUploadProgress = mSharedPreferences.getFloat("latest_file_upload_progress", -1);

		// Only the UI and the service are restored here; the six-hour timer is not scheduled until
		// the main switch is clicked on.
		if (mSwitch_on == true) {
			Intent mIntent = new Intent(this, GalleryUploadService.class);//-->switched on last time, so continue uploading right away
			this.startService(mIntent);
			toggleButton.setChecked(true);//-->initial toggleButton
			this.choose_sync_layout.setVisibility(View.VISIBLE);
			this.progress_and_info.setVisibility(View.VISIBLE);
			this.thumbnail.setVisibility(View.VISIBLE);
			if (mLatestFilePath != null) {
				displayThumbnail(mLatestFilePath, thumbnail);//-->view thumbnail
			}
			if (mLatestFileName != null) {
				this.uploading_fileName_info.setText(mLatestFileName);//-->view filename
			}
			if (mLatestFileSize != null) {
				this.uploading_fileSize_info.setText(mLatestFileSize);//-->view filesize
			}
			if (mLatestFileNeedToUpload != -1) {
				// The remaining_info string takes one argument; with 5 files left it is formatted
				// with "5".
				Object[] mString = new Object[] {
						String.valueOf(mLatestFileNeedToUpload) };
				String need_upload = String.format(this.getResources()
						.getString(R.string.remaining_info), mString[0]);
				this.remaining_info.setText(need_upload);//-->view remaining info
			}
			this.mDefaultSyncView.setImageResource(R.drawable.shape_bg);//-->view default blue view
			
			// Preferences store "off" flags, so each media toggle is set to the opposite of its
			// flag.
			if (mSwitch_photos_off == true) {
				toggleButtonPhotos.setChecked(false);//-->initial toggleButtonPhotos
			}
			else{
				toggleButtonPhotos.setChecked(true);//-->initial toggleButtonPhotos
			}
			
			if (mSwitch_videos_off == true) {
				toggleButtonVideos.setChecked(false);//-->initial toggleButtonVideos
			}else{
				toggleButtonVideos.setChecked(true);//-->initial toggleButtonVideos
			}
		}
		/**
		 * @listener for toggleButton
		 */
		toggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent;
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// By the time the click listener runs, the toggle has already flipped, so
				// isChecked gives the new state.
				if (toggleButton.isChecked()) {
					choose_sync_layout.setVisibility(View.VISIBLE);
					progress_and_info.setVisibility(View.VISIBLE);
					thumbnail.setVisibility(View.VISIBLE);
					mDefaultSyncView.setImageResource(R.drawable.shape_bg);
					progressBar.setProgress(0);
					Object[] mString = new Object[] {
							String.valueOf(file_need_upload) };
					String need_upload = String.format(GalleryUploadActivity.this
							.getResources().getString(R.string.remaining_info),
							mString[0]);
					remaining_info.setText(need_upload);
					mEditor.putBoolean("switch_on", true);//-->after toggle switch on for auto upload ,write history record
					// Turning auto-upload on always re-enables both photos and videos, so the
					// preferences are reset to match.
					mEditor.putBoolean("switch_photos_off", false);
					mEditor.putBoolean("switch_videos_off", false);
					mEditor.commit();
					toggleButtonPhotos.setChecked(true);
					toggleButtonVideos.setChecked(true);
					// The first run fires with no delay, so the service is started right away and
					// then every six hours.
					doTimer();
				} else {
					choose_sync_layout.setVisibility(View.GONE);
					progress_and_info.setVisibility(View.INVISIBLE);
					file_progress_uploading = 0;
					thumbnail.setVisibility(View.INVISIBLE);
					mDefaultSyncView
							.setImageResource(R.drawable.default_auto_upload_cloud);
					// Stop the periodic restarts before recording the off state.
					cancelTimer();
					mEditor.putBoolean("switch_on", false);//-->after toggle switch off for auto upload ,write history record
					mEditor.putBoolean("switch_photos_off", false);
					mEditor.putBoolean("switch_videos_off", false);
					mEditor.commit();

					// Once switch_on is committed as false, the service is started again.
					mIntent = new Intent(GalleryUploadActivity.this,
							GalleryUploadService.class);
					GalleryUploadActivity.this.startService(mIntent);
				}
			}
		});

		/**
		 * @listener for toggleButtonPhotos
		 */
		toggleButtonPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent;
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// Clear the photos flag, then start the service again.
				if (toggleButtonPhotos.isChecked()) {
					mEditor.putBoolean("switch_photos_off", false);//-->after toggle switch photos back on ,write history record
					mEditor.commit();
					
					mIntent = new Intent(GalleryUploadActivity.this,
							GalleryUploadService.class);//-->make service work again to toggle photos switch
					GalleryUploadActivity.this.startService(mIntent);
				} else {
					mEditor.putBoolean("switch_photos_off", true);
					mEditor.commit();
					
					// The other flag is read from the preferences, not from the videos toggle.
					Boolean mSwitch_videos_off_current = mSharedPreferences.getBoolean("switch_videos_off", false);
					
					// photos and videos both off: switch auto upload off
					if (mSwitch_videos_off_current == true) {
						// Photos and videos are both off now, so the whole feature is turned off.
						// Both flags go back to false so that turning the main switch on later
						// starts with both types enabled.
						choose_sync_layout.setVisibility(View.GONE);
						progress_and_info.setVisibility(View.INVISIBLE);
						file_progress_uploading = 0;
						thumbnail.setVisibility(View.INVISIBLE);
						mDefaultSyncView.setImageResource(R.drawable.hs_auto_upload_poster);
						cancelTimer();
						mEditor.putBoolean("switch_on", false);//-->after toggle switch off for auto upload ,write history record
						mEditor.putBoolean("switch_photos_off", false);
						mEditor.putBoolean("switch_videos_off", false);
						mEditor.commit();
						
						// setChecked does not trigger the main toggle's click listener, so its off
						// branch is not run and the service is not started here.
						toggleButton.setChecked(false);
					}
				}
			}
		});

		/**
		 * @listener for toggleButtonVideos
		 */
		toggleButtonVideos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent;
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				if (toggleButtonVideos.isChecked()) {
					// Same flow as the photos toggle, with the two flags swapped.
					mEditor.putBoolean("switch_videos_off", false);//-->after toggle switch videos back on ,write history record
					mEditor.commit();
					
					mIntent = new Intent(GalleryUploadActivity.this,
							GalleryUploadService.class);
					GalleryUploadActivity.this.startService(mIntent);
				} else {
					mEditor.putBoolean("switch_videos_off", true);
					mEditor.commit();
					
					Boolean mSwitch_photos_off_current = mSharedPreferences.getBoolean("switch_photos_off", false);
					
					// photos and videos both off: switch auto upload off
					if (mSwitch_photos_off_current == true) {
						// Both media types are off, so reset everything exactly as in the photos
						// listener.
						choose_sync_layout.setVisibility(View.GONE);
						progress_and_info.setVisibility(View.INVISIBLE);
						file_progress_uploading = 0;
						thumbnail.setVisibility(View.INVISIBLE);
						mDefaultSyncView.setImageResource(R.drawable.hs_auto_upload_poster);
						cancelTimer();
						mEditor.putBoolean("switch_on", false);//-->after toggle switch off for auto upload ,write history record
						mEditor.putBoolean("switch_photos_off", false);
						mEditor.putBoolean("switch_videos_off", false);
						mEditor.commit();
						
						toggleButton.setChecked(false);
					}
				}
			}
		});

	}

	/**
	 * Must run after setContentView, since every listener and receiver uses the views found here.
	 */
	void init() {
		back = (ImageView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		// The shared title bar's dropdown has no use on this screen.
		findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);
		auto_sync_head = (TextView) findViewById(R.id.auto_sync_head);
		toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
		toggleButtonPhotos = (ToggleButton) findViewById(R.id.toggle_button_photos);
		toggleButtonVideos = (ToggleButton) findViewById(R.id.toggle_button_videos);
		progressBar = (ProgressBar) this.findViewById(R.id.sync_upload_progress);// find the
																						// progress bar
		this.progressBar.setProgress(0);
		uploading_fileName_info = (TextView) this
				.findViewById(R.id.uploading_fileName_info);
		uploading_fileSize_info = (TextView) this
				.findViewById(R.id.uploading_fileSize_info);
		remaining_info = (TextView) this.findViewById(R.id.remaining_info);
		thumbnail = (ImageView) this.findViewById(R.id.thumbnail_sync);// find the
																			// thumbnail
		this.choose_sync_layout = (LinearLayout) this
				.findViewById(R.id.choose_sync_layout);
		this.progress_and_info = (LinearLayout) this
				.findViewById(R.id.progress_and_info);
		this.mDefaultSyncView = (ImageView) findViewById(R.id.default_sync_view);
	}

	private Handler mHandler;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private String TAG = "Current File Record";
	private String mLatestFilePath = null;
	private String mLatestFileName = null;
	private String mLatestFileSize = null;
	private int mLatestFileNeedToUpload = -1;
	private float mLatestFileUploadProgress = -1;

	public void doTimer() {
		// Cancelling first keeps only one timer running when the switch is turned on again.
		cancelTimer();

		// The handler belongs to the thread that calls doTimer, which is the UI thread via the
		// click listener, so the Timer thread's message is handled there and startService runs on
		// the main thread.
		mHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case UPDATE_SYNC:
					Intent mIntent = new Intent(GalleryUploadActivity.this, GalleryUploadService.class);
					GalleryUploadActivity.this.startService(mIntent);
					break;
				}
			}
		};
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPDATE_SYNC);
				// default time interval is 6 hours
			}
		};
		// The period is 6 * 60 * 60 * 1000 = 21,600,000 ms; the first run is immediate.
		mTimer.schedule(mTimerTask, 0, 6 * 60 * 60 * 1000);
	}

	/**
	 * A final int with a constant initializer counts as a constant, which lets the handler use it
	 * as a case label even though it is declared below.
	 */
	final int UPDATE_SYNC = 1;

	/**
	 * Timer.cancel stops future runs, and removeMessages drops any restart already queued but not
	 * yet handled. The handler itself is kept and replaced on the next doTimer.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mHandler != null) {
			mHandler.removeMessages(UPDATE_SYNC);
		}
	}

	/**
	 * Updates the whole panel on each progress report: remaining count, file name, size and
	 * thumbnail, then the bar.
	 */
	public class GetGalleryUploadRecordProgressBroadcast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.broadcast.gallery.upload.record.progress"
					.equals(intent.getAction())) {
				file_progress_uploading = intent.getFloatExtra("file_progress_uploading", 0);
				file_is_last_one = intent.getBooleanExtra("file_is_last_one", false);
				// Missing extras fall back to 0, false and null.
				file_need_upload = intent.getIntExtra("file_need_upload", 0);
				file_name_uploading = intent.getStringExtra("file_name_uploading");
				file_size_uploading = intent.getStringExtra("file_size_uploading");
				file_path_uploading = intent.getStringExtra("file_path_uploading");
				Log.i(TAG, "Current File Progress: " + String.valueOf(file_progress_uploading));
				Object[] mString = new Object[] { String.valueOf(file_need_upload) };
				String need_upload = String.format(getResources().getString(R.string.remaining_info), mString[0]);
				remaining_info.setText(need_upload);
				uploading_fileName_info.setVisibility(View.VISIBLE);
				uploading_fileSize_info.setVisibility(View.VISIBLE);
				uploading_fileName_info.setText(file_name_uploading);
				uploading_fileSize_info.setText(file_size_uploading);
				displayThumbnail(file_path_uploading, thumbnail);
				Log.i(TAG, "Current File Need Upload: " + String.valueOf(file_need_upload));
				Log.i(TAG, "Current File Name: " + file_name_uploading);
				Log.i(TAG, "Current File Size: " + file_size_uploading);
				Log.i(TAG, "Current File Path: " + file_path_uploading);
				// Progress at or above 1 is clamped, so 1.2 shows 100 while 0.37 shows 37. Only
				// the last file replaces the remaining count with the finished text.
				if (file_progress_uploading >= 1) {
					if (file_is_last_one == true) {
						file_progress_uploading = 1;
						remaining_info.setText(R.string.gallery_upload_over);
					} else {
						file_progress_uploading = 1;
					}
				}
				progressBar.setProgress((int) (100 * file_progress_uploading));
			}
		}
	}

	/**
	 * @broadcast for gallery upload
	 */
	public class GetGalleryUploadRecordBroadcast extends BroadcastReceiver {
		/**
		 * Reports which file is next without changing the bar, except when none are left.
		 */
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.broadcast.gallery.upload.record"
					.equals(intent.getAction())) {
				file_need_upload = intent.getIntExtra("file_need_upload", 0);
				file_name_uploading = intent
						.getStringExtra("file_name_uploading");
				file_size_uploading = intent
						.getStringExtra("file_size_uploading");
				file_path_uploading = intent
						.getStringExtra("file_path_uploading");
				Object[] mString = new Object[] { String
						.valueOf(file_need_upload) };
				String need_upload = String.format(getResources().getString(
						R.string.remaining_info), mString[0]);
				// Zero remaining means the batch is done: show the finished text and a full bar
				// instead of the file details.
				if (file_need_upload == 0) {
					remaining_info.setText(R.string.gallery_upload_over);
					progressBar.setProgress(100);
				} else {
					remaining_info.setText(need_upload);
					uploading_fileName_info.setVisibility(View.VISIBLE);
					uploading_fileSize_info.setVisibility(View.VISIBLE);
					uploading_fileName_info.setText(file_name_uploading);
					uploading_fileSize_info.setText(file_size_uploading);
					displayThumbnail(file_path_uploading, thumbnail);
				}
			}
		}
	}

	/**
	 * Picks the image from the file suffix via Utils.getIconResId, which this method treats as -1
	 * for a photo, -2 for a video, or else a drawable id.
	 */
	public void displayThumbnail(String filePath, ImageView imageView) {

		String suffix = Utils.getSuffixName(filePath);
		int iconResId = Utils.getIconResId(suffix);
		if (iconResId == -1) {// photo
			// Photos are decoded to a square bitmap sized by sync_thumbnail_size.
			imageView.setImageBitmap(Utils.getResizedBmp(filePath,
					(int) getResources().getDimension(
							R.dimen.sync_thumbnail_size), (int) getResources()
							.getDimension(R.dimen.sync_thumbnail_size), false));
		} else if (iconResId == -2) {// video
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			// If no video frame can be made, a generic file icon is shown instead.
			if (bitmap != null && (!bitmap.isRecycled())) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.file_generic);
			}
		} else {
			imageView.setImageResource(iconResId);
		}
	}

	/**
	 * @broadcast for gallery upload full space
	 */
	public class GetGalleryUploadFullSpaceRecordBroadcast extends
			BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.broadcast.gallery.upload.full.space.record"
					.equals(intent.getAction())) {
				// The service supplies the message text; it is logged and shown as a short toast.
				mFullSpaceMessage = intent.getStringExtra("full_space_message");
				Log.i(TAG,
						"Full Space: " + String.valueOf(mFullSpaceMessage));
				Toast.makeText(GalleryUploadActivity.this, mFullSpaceMessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// unregister broadcast
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic restarts so no Timer thread outlives the screen, then unregisters the
		// three receivers from onCreate.
		cancelTimer();
		super.unregisterReceiver(mGetGalleryUploadRecordBroadcast);
		super.unregisterReceiver(mGetGalleryUploadRecordProgressBroadcast);
		super.unregisterReceiver(mGetGalleryUploadFullSpaceRecordBroadcast);
	}
}
