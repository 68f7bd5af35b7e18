/*
 * Drives a device settings screen whose three settings live in the "config" shared preferences:
 * automatic sync, a bandwidth limit flag and a warning usage value read from the server. onCreate
 * builds the sync label from the count of uploaded media and wires the sync radio group. It then
 * calls init to restore the saved choices, which checks a radio button and so fires the listener
 * that starts or stops SyncFileService. A background task fetches the warning value, caches it and
 * shows it, while a broadcast receiver advances the sync count on each message. onDestroy cancels
 * the task, closes the dialog and unregisters the receiver.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.service.SyncFileService;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.file.FileUtil;
import com.landatro.javase.http.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class SettingDeviceActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance of this screen; init reloads it from preferences
	 * each time the screen is created.
	 */
	static boolean flowLimite = false;
	RadioButton RBSync, RBUnsync;
	Intent syncIntent;
	private static Boolean autoSync;
	ProgressDialog progress;
	RadioGroup radioGroup;
	/**
	 * Stays true until the first checked-change event, which init triggers while restoring the
	 * saved choice, so restoring the choice shows no toast.
	 */
	boolean firstTimeOpen = true;
	private ReceiverSynced receiverSynced;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting);
		syncIntent = new Intent(this, SyncFileService.class);
		progress = ProgressDialogUtil.initDialog(this);
		radioGroup = (RadioGroup) findViewById(R.id.rdg_deviceSetting_sync);
		RBSync = (RadioButton) findViewById(R.id.rb_sync);

		// Counting runs here, before the receiver is registered, so each later broadcast adds one
		// to this starting count; on any failure the label reads just "Sync".
		RBSync.setText("Sync" + getSyncRate());
		RBUnsync = (RadioButton) findViewById(R.id.rb_unsync);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCompoundDrawables draws a drawable only within its bounds, so both icons get
				// a 19 by 19 box first or they would not appear.
				Drawable drawableCheck = getResources().getDrawable(R.drawable.icon_check);
				drawableCheck.setBounds(0, 0, 19, 19);
				Drawable drawableTrans = getResources().getDrawable(R.drawable.icon_transpant);
				drawableTrans.setBounds(0, 0, 19, 19);
				
				if (checkedId == R.id.rb_sync) {
					autoSync = true;
					RBSync.setCompoundDrawables(null, null, drawableCheck, null);
					RBUnsync.setCompoundDrawables(null, null, drawableTrans, null);
					if (!firstTimeOpen) {
						ToastUtil.show(SettingDeviceActivity.this, getResources().getString(R.string.syncTips));
					}
					
					// The service is started on every switch to sync, including the switch made by
					// init when the saved choice is restored.
					startService(syncIntent);
				} else if (checkedId == R.id.rb_unsync) {
					RBSync.setCompoundDrawables(null, null, drawableTrans, null);
					RBUnsync.setCompoundDrawables(null, null, drawableCheck, null);
					autoSync = false;
					if (!firstTimeOpen) {
						ToastUtil.show(SettingDeviceActivity.this, getResources().getString(R.string.closeTips));
					}
					stopService(syncIntent);
				}
				// Persisted on every change, so init can reselect the same button on the next
				// visit.
				writeParameters("autoSync",  autoSync);
				firstTimeOpen = false;
			}
			
		});
		// init must run after the listener is attached, since its setChecked call is what starts
		// or stops the service.
		init();
		// Runs after init, so the cached value that init shows is replaced once the fetched value
		// arrives.
		GetFlow.execute();
        receiverSynced = new ReceiverSynced();
        IntentFilter intentFilter = new IntentFilter();

        // Broadcasts with this action, named after the service class, each bump the synced count
        // shown on the sync button.
        intentFilter.addAction("com.lannotro.storeshare.service.SyncFileService");
        registerReceiver(receiverSynced,intentFilter);
	}
    @Override
    protected void onDestroy() {
        // Cancelling and dismissing here keeps onPostExecute from touching a dialog or views after
        // the screen is gone.
        GetFlow.cancel(true);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (receiverSynced != null) {
            unregisterReceiver(receiverSynced);
        }
        super.onDestroy();
    }
	/**
	 * An AsyncTask instance can be executed only once, so this task is started only from onCreate.
	 */
	AsyncTask GetFlow = new AsyncTask() {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}
		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			progress.dismiss();
			// Null means doInBackground failed; otherwise the label shows the value with an "M"
			// suffix, for example 500 becomes "...500M".
			Integer value = (Integer) o;
			if (value == null) {
				ToastUtil.show(SettingDeviceActivity.this, "Unable to load warning value");
			} else {
				TextViewUtil.setText(SettingDeviceActivity.this, R.id.txt_warn_size, getResources().getString(R.string.device_warn_value) + value + "M");
			}
		}
		
		@Override
		protected Object doInBackground(Object... objects) {
			StoreShareApplication application = (StoreShareApplication) getApplication();
			StoreShareClient client = application.getClient();
			SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
			JSONObject jsonObject;
			Integer warningValue = null;
			try {
				jsonObject = client.getWarningUsage();
				int value = jsonObject.getInt("warning_usage");
				Log.e("warningValue", value + "");
				// The cached value is written only when it differs from the stored one, with 0
				// used when nothing has been stored yet.
				int warnValue = sharedPreferences.getInt("warnValue", 0);
				if(warnValue != value){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("warnValue", value);
					editor.commit();
				}
				warningValue = value;
			} catch (Exception e) {
				Log.e("warningValue", "getWarningUsage failed", e);
			}
			return warningValue;
		}
	};
	private class ReceiverSynced extends BroadcastReceiver {
	     public void onReceive(Context context, Intent intent) {
	    	 // The pre-increment updates the count before it is shown: with 4 of 10 already
	    	 // counted, the next broadcast shows "Sync    (5 of 10 Files)".
	    	 RBSync.setText("Sync    (" + ++synced + " of " + total + " Files)");
	     }
	}
	
	private int total = 0;
	private int synced = 0;
	/**
	 * Returns the suffix for the sync button, for example "    (4 of 10 Files)" when 4 of 10 media
	 * files are recorded as uploaded, or an empty string if counting throws.
	 */
	private String getSyncRate() {
		String syncRate = "";
		File storeRoot = new File(StoreShareUtil.getStoreRoot());
		try {
            syncMediaPath(storeRoot);
            syncRate="    (" + synced + " of " + total + " Files)";
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return syncRate;
	}

	
    /**
     * total is overwritten with the media count but synced is only added to, so the figure is
     * right only when synced starts at zero, as it does on the single call from onCreate.
     */
    public void syncMediaPath(File file) throws HttpException, ParseException, JSONException, FileNotFoundException {
    	
    	// The upload record sits in the given folder and is read as one id per line; when the file
    	// is absent no file counts as synced.
    	File uploadRecordFile = new File(file,".uploaded");
        List<String> existeFileIdList;
		if (uploadRecordFile.exists()) {
        	existeFileIdList = FileUtil.readFileLines(uploadRecordFile);
        } else {
        	existeFileIdList = new ArrayList<String>();
        }

        Set<String> musics= StoreShareUtil.getMediaFiles(getApplicationContext());
        total = musics.size();
        for(String key : musics){
	        // Each media key found among the recorded ids counts once toward synced.
	        if(existeFileIdList.contains(key)) {
	        	synced ++;
	        } 
        }
    }

	/**
	 * Return button
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * Bandwidth limit open button
	 * @param view
	 */
	public void onOpenClicked(View view){
		// Does nothing when the limit is already on, so repeated taps do not rewrite the
		// preference.
		if (!flowLimite) {
			flowLimite = true;
			TextView txt_txtLimit_on = (TextView) findViewById(R.id.txt_deviceSetting_on);
			txt_txtLimit_on.setBackgroundResource(R.drawable.blue_button);
			txt_txtLimit_on.setText("ON");
			TextView txt_txtLimit_off = (TextView) findViewById(R.id.txt_deviceSetting_off);
			txt_txtLimit_off.setBackgroundResource(R.drawable.gray_button);
			txt_txtLimit_off.setText("");
			writeParameters("flowLimite",  flowLimite);
		}
	}

	/**
	 * Bandwidth limit close button
	 * @param view
	 */
	public void onCloseClicked(View view){
		// Mirror of onOpenClicked: acts only when the limit is on, then switches the labels and
		// saves the off state.
		if (flowLimite) {
			flowLimite = false;
			TextView txt_txtLimit_on = (TextView) findViewById(R.id.txt_deviceSetting_on);
			txt_txtLimit_on.setBackgroundResource(R.drawable.gray_button);
			txt_txtLimit_on.setText("");
			TextView txt_txtLimit_off = (TextView) findViewById(R.id.txt_deviceSetting_off);
			txt_txtLimit_off.setBackgroundResource(R.drawable.blue_button);
			txt_txtLimit_off.setText("OFF");
			writeParameters("flowLimite",  flowLimite);
		}
	}

	/**
	 * Mode 0 is private to the app; commit writes synchronously before returning.
	 */
	public void writeParameters(String tag, Boolean value) {
		SharedPreferences sharedPreferences = getSharedPreferences("config",0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(tag, value);
		editor.commit();
	}
	
	public boolean readParameters(String tag) {
		SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
		// A key that was never written reads as false, so on first launch sync and the bandwidth
		// limit both start off.
		return sharedPreferences.getBoolean(tag, false);
	}
	
	public void init() {
		Drawable drawableCheck = getResources().getDrawable(R.drawable.icon_check);
		drawableCheck.setBounds(0, 0, 19, 19);
		Drawable drawableTrans = getResources().getDrawable(R.drawable.icon_transpant);
		drawableTrans.setBounds(0, 0, 19, 19);

		// Checking a button here fires the radio group listener, which starts or stops the service
		// and rewrites the autoSync preference.
		if (readParameters("autoSync")) {
			RBSync.setCompoundDrawables(null, null, drawableCheck, null);
			RBUnsync.setCompoundDrawables(null, null, drawableTrans, null);
			RBSync.setChecked(true);
		} else {
			RBSync.setCompoundDrawables(null, null, drawableTrans, null);
			RBUnsync.setCompoundDrawables(null, null, drawableCheck, null);
            RBUnsync.setChecked(true);
		}
		// The on and off labels are styled the same way as in onOpenClicked and onCloseClicked.
		flowLimite = readParameters("flowLimite");
		if (flowLimite) {
			TextView txt_txtLimit_on = (TextView) findViewById(R.id.txt_deviceSetting_on);
			txt_txtLimit_on.setBackgroundResource(R.drawable.blue_button);
			txt_txtLimit_on.setText("ON");
			TextView txt_txtLimit_off = (TextView) findViewById(R.id.txt_deviceSetting_off);
			txt_txtLimit_off.setBackgroundResource(R.drawable.gray_button);
		} else {
			TextView txt_txtLimit_on = (TextView) findViewById(R.id.txt_deviceSetting_on);
			txt_txtLimit_on.setBackgroundResource(R.drawable.gray_button);
			TextView txt_txtLimit_off = (TextView) findViewById(R.id.txt_deviceSetting_off);
			txt_txtLimit_off.setBackgroundResource(R.drawable.blue_button);
			txt_txtLimit_off.setText("OFF");
		}
		autoWarnValue();
	}

	/**
	 * Shows the cached warning value straight away so the label is filled before the server call
	 * returns.
	 */
	public void autoWarnValue() {
		TextView txt_warn_size = (TextView) findViewById(R.id.txt_warn_size);
		String txt_warn_size_value = txt_warn_size.getText().toString().trim();
		// Keeps the layout text up to and including its last colon; a label such as "Warning: 0MB"
		// with 500 cached becomes "Warning: 500MB", and with no colon only " 500MB" remains.
		String substring = txt_warn_size_value.substring(0, txt_warn_size_value.lastIndexOf(":") + 1);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(substring);
		SharedPreferences sharedPreferences = getSharedPreferences("config",0);
		stringBuffer.append(" ").append(sharedPreferences.getInt("warnValue",0)).append("MB");
		txt_warn_size.setText(stringBuffer.toString());
	}

}
