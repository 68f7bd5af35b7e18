/*
 * While running, checks shortly after creation and then every six hours whether the "autoSync"
 * preference is on. When it is on and the store root directory has entries, it passes the
 * directory to the upload client's syncMediaPath. onDestroy cancels the timer.
 */
package com.lannotro.storeshare.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.StoreShareUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SyncFileService extends Service {
	
	public static final String COM_LANNOTRO_STORESHARE_SERVICE_SYNCFILESERVICE = "com.lannotro.storeshare.service.SyncFileService";
	SharedPreferences sharedPreferences;
	/**
	 * A java.util.Timer runs its tasks one after another on a single background thread.
	 */
	Timer timer = new Timer();
	StoreShareClient client = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		client = ((StoreShareApplication)getApplication()).getUploadClient();
		sharedPreferences = getSharedPreferences("config", 0);
		Log.e("log", "service Started");
		// The first run comes after 5000 ms, then every 1000*60*60*6 = 21600000 ms, six hours.
		timer.schedule(new SyncFileTask(),5000, 1000*60*60*6);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class SyncFileTask extends TimerTask{
		@Override
		public void run() {
			if(sharedPreferences.getBoolean("autoSync", false)){
				File file = new File(StoreShareUtil.getStoreRoot());
				try {
					// listFiles returns null when the path is not a readable directory; the
					// resulting NullPointerException is caught below, so that run is skipped.
					if(file.listFiles().length > 0){
						Log.i("syncFiles", "start sync");
						client.syncMediaPath(SyncFileService.this, file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
