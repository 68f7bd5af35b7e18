/*
 * Home screen with a search box and buttons that open file listings or other screens. Each listing
 * is opened with FileReadActivity and a Bundle of RootDirId, SortName and a LoadDataType number.
 * onCreate starts a background quota check. It also registers a receiver that clears the search
 * text on the "com.store.logout" broadcast; onDestroy unregisters it after broadcasting close
 * requests to the download and upload services. The static isFocusAble flag ties the search box to
 * the Back key. Tapping the box sets the flag. The first Back press then hides the cursor and
 * keyboard through the handler instead of leaving.
 */
package com.lannotro.storeshare.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.contactbackup.ContactMain;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.upgrade.constants.Constant;
import com.lannotro.storeshare.util.SharedPreferenceUtil;
import com.landatro.android.task.AsyncTask;
import com.landatro.android.util.EditTextUtil;
import com.landatro.android.util.PreferencesUtil;
import com.landatro.android.util.ToastUtil;

import sg.com.velnelio.mystorage.android.R;

public class MainActivity extends BaseActivity {

	private EditText searchEditText;
	ImageView closeIcon;
	StoreShareClient client;
	private ClearSearchBroadcast clearBroad =null;
	/**
	 * Static, so the value is shared by every MainActivity instance; set by a tap on the search
	 * box and cleared by the handler.
	 */
	private static boolean isFocusAble = false;

    /**
     * Clears the search text and hides the clear icon.
     */
    public void onClearClicked(View v) {
        EditTextUtil.setText(this, R.id.search_edit, "");
        closeIcon.setVisibility(View.GONE);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		client = ((StoreShareApplication) getApplication()).getClient();
		initView();
		detectWhetherUserSpaceOnNetIsLimited();
		IntentFilter filter = new IntentFilter("com.store.logout");
		clearBroad=new ClearSearchBroadcast();
		registerReceiver(clearBroad, filter);
		
	}
	
	/**
	 * Handles the message sent by onKeyDown. It resets the focus flag, hides the cursor and
	 * toggles the soft keyboard with HIDE_IMPLICIT_ONLY.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isFocusAble = false;
			searchEditText.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		};
	};
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK){   
        	// Back is consumed only while the search box has been tapped. The handler clears the
        	// flag, so the next Back press reaches super and leaves normally.
        	if(isFocusAble){
        		searchEditText.setCursorVisible(false);
        		Message message = handler.obtainMessage();
        		handler.sendMessage(message); 
        		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);  
    }  

	@Override
	protected void onDestroy() {
		// The close requests for the transfer services go out before super.onDestroy, and the
		// logout receiver is unregistered after it.
		sendBroadcast(new Intent(
				"com.lannotro.storeshare.CLOSEDOWNLOADSERVER"));
		sendBroadcast(new Intent(
				"com.lannotro.storeshare.CLOSEUPLOADSERVICE"));
		super.onDestroy();
		super.unregisterReceiver(clearBroad);
		// Resets the shared upgrade display flag when this screen is destroyed.
		Constant.displayUpgrade = false;
	}
	/**
	 * Warns with a toast when server space use reaches 80 percent and the "notification"
	 * preference in "config" is still true, which it is by default.
	 */
	public void detectWhetherUserSpaceOnNetIsLimited() {
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				try {
					synchronized (client) {
						// Replaces this activity's client field with a new client built from the
						// current token, read under the old client's lock.
						client = new StoreShareClient(client.getToken());
					}
					String str = client.getNotification().getString(
							"space_used");
					// Example: "85%" splits to "85", which parses as 85; since 85 >= 80, true is
					// returned if the preference allows it. A value such as "85.5%" fails
					// Integer.valueOf, is caught below, and returns false with no toast.
					String usedSpace = str.split("%")[0];
					int spaceValue = Integer.valueOf(usedSpace);
					boolean isClickOkBtn = (getSharedPreferences("config",0))
							.getBoolean("notification", true);
					if (spaceValue >= 80 && isClickOkBtn) {
						return true;
					} else {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					ToastUtil.show(MainActivity.this,getResources().getString(R.string.spaceUsageTips) );
				}
			};

			@Override
			protected void onTimeout() {
				super.onTimeout();
				// The time-out passed to execute comes from the integer resource; on expiry only a
				// network error toast is shown.
				ToastUtil.show(MainActivity.this,getString(R.string.network_error_tip));
			}

		}.execute(getResources().getInteger(R.integer.time_out), true);

	}

	/**
	 * Posts a space-usage notification whose tap reopens MainActivity. recoverBuilder copies the
	 * icon, defaults and flags set on the legacy Notification, then adds the title, text and
	 * intent. Notification id 0 replaces any earlier one with that id. Afterwards a false
	 * "notification" flag is written through SharedPreferenceUtil.
	 */
	public void makeNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String tips = getResources().getString(R.string.spaceUsageTips);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(
				R.drawable.icon_yellow,getString(R.string.MainActivity_1), when);
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.MainActivity_2))
				.setContentText(tips).setContentIntent(contentIntent).build();
		notificationManager.notify(0, notification);
		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
		sharedPreferenceUtil.writeBoolean("notification",
				false);

	}

	/**
	 * Wires the search box: the IME shows a search action, the clear icon tracks whether the text
	 * is empty, and a tap shows the cursor and sets the focus flag.
	 */
	private void initView() {
		closeIcon = (ImageView) findViewById(R.id.img_clear);
		searchEditText = (EditText) this.findViewById(R.id.search_edit);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setOnEditorActionListener(onEditorActionListener);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				MainActivity.this.closeIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		searchEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				searchEditText.setCursorVisible(true);
				isFocusAble = true;
			}
		});

	}

	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Blank input, after trimming, shows a toast and returns false, so the editor action
			// is not consumed.
			String searchFileName = searchEditText.getText().toString().trim();
			if (TextUtils.isEmpty(searchFileName)) {
				toastMsg(getString(R.string.MainActivity_3));
				return false;
			}
			// IME_NULL covers the hardware Enter key. Other action ids return true without
			// searching.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_NULL) {
				Bundle params = new Bundle();
				params.putString("SearchFileName", searchFileName);
				params.putString("SortName", "name");
				params.putInt("LoadDataType",5);
				Intent intent = new Intent(MainActivity.this,FileReadActivity.class);
				intent.putExtra("Title","Search Result");
				intent.putExtra("LoadDataParamsTableStyle", params);
				// The same Bundle, with LoadDataType 5 and the search text, goes under both the
				// table-style and the gallery-style extras.
				intent.putExtra("LoadDataParamsGalleryStyle", params);
				MainActivity.this.startActivity(intent);
			}
			return true;
		}
	};

	private void toastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void onSyncContacts(View v) {
		Intent intent = new Intent(this, ContactMain.class); 
		startActivity(intent);
	}

	public void onAllFiles(View v) {
		Log.i("StoreShare", "onAllFiles"); 
		String rootDirId = RootFolderBean.getInstance().getRootDirId();
		if (TextUtils.isEmpty(rootDirId)) {
			// Falls back to the "homedir" preference when the shared root folder id is empty.
			rootDirId = PreferencesUtil.getString(MainActivity.this, "homedir");
		}
		Log.i("StoreShare","+client.getToken()" + rootDirId);
		Bundle paramsTable = new Bundle();
		paramsTable.putString("RootDirId", rootDirId);
		paramsTable.putString("SortName", "name");
		paramsTable.putInt("LoadDataType",0);
		Bundle paramsGallery = new Bundle();
		paramsGallery.putString("RootDirId", rootDirId);
		paramsGallery.putString("SortName", "name");
		paramsGallery.putInt("LoadDataType",1);
		Intent intent = new Intent(MainActivity.this, FileReadActivity.class);
		intent.putExtra("Title", "All Files");
		intent.putExtra("LoadDataParamsTableStyle", paramsTable);
		intent.putExtra("LoadDataParamsGalleryStyle", paramsGallery);
		startActivity(intent);
	}

	public void onPhotoVideo(View v) {
		// Unlike onAllFiles, there is no preference fallback, so an empty or null root id is
		// passed on as it is.
		String rootDirId = RootFolderBean.getInstance().getRootDirId();
		Bundle params = new Bundle();
		params.putString("SortName", "name");
		params.putInt("LoadDataType",2);
		params.putString("RootDirId", rootDirId);

		Intent intent = new Intent(MainActivity.this, FileReadActivity.class);
		intent.putExtra("Title","Photos/Videos");
		intent.putExtra("LoadDataParamsTableStyle", params);
		intent.putExtra("LoadDataParamsGalleryStyle", params);
		startActivity(intent);
	}

	public void onDocuments(View v) {
		// Same as onPhotoVideo, but with LoadDataType 3; the root id again has no fallback.
		String rootDirId = RootFolderBean.getInstance().getRootDirId();
		Bundle params = new Bundle();
		params.putString("SortName", "name");
		params.putInt("LoadDataType",
				3);
		params.putString("RootDirId", rootDirId);

		Intent intent = new Intent(MainActivity.this, FileReadActivity.class);
		intent.putExtra("Title", "Documents");
		intent.putExtra("LoadDataParamsTableStyle", params);
		intent.putExtra("LoadDataParamsGalleryStyle", params);
		startActivity(intent);
	}

	public void onTrash(View v) {
		// Trash is sorted by "ctime" and carries no RootDirId.
		Bundle params = new Bundle();
		params.putString("SortName", "ctime");
		params.putInt("LoadDataType",
				4);
		Intent intent = new Intent(MainActivity.this, FileReadActivity.class);
		intent.putExtra("Title", "Trash");
		intent.putExtra("LoadDataParamsTableStyle", params);
		intent.putExtra("LoadDataParamsGalleryStyle", params);
		startActivity(intent);
	}

	public void onSharedByMe(View v) {
		startActivity(new Intent(this, FileTrashActivity.class));
	}

	public void onPrivateShare(View v) {
		startActivity(new Intent(this, PrivateShareOutListActivity.class));
	}

	public void onPublicShare(View v) {
		startActivity(new Intent(this, PublicShareListActivity.class));
	}

	public void onOthersShare(View v) {
		startActivity(new Intent(this, PrivateShareInListActivity.class));
	}

	public void onSetting(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	/**
	 * Registered in onCreate for "com.store.logout". It checks the action again and clears only
	 * the search text.
	 */
	public class ClearSearchBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.store.logout".equals(action)){
				searchEditText.setText("");
			}
			
		}
		
	}
}
