/*
 * On a broadcast, adds this app's traffic since boot, in megabytes, to the running total stored as
 * "dataStartAt" in the "config" preferences, the baseline that FlowCount reads. TrafficStats
 * counters restart at boot, so the total is carried across boots this way. When mobile stats are
 * unsupported, a toast is shown and the stored total is left unchanged.
 */
package com.lannotro.storeshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.R;

public class ShutDownReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", 0);  
        SharedPreferences.Editor editor = sharedPreferences.edit(); 
		// Stays 0 if the package lookup fails, in which case the counters are read for uid 0.
		int uid = 0;
		float storeValue = sharedPreferences.getFloat("dataStartAt", 0);
		
		// TrafficStats reports -1 when the device does not support these counters.
		if (TrafficStats.getMobileRxBytes()==-1){
			Toast.makeText(context, context.getString(R.string.ShutDownReceiver_1),
					Toast.LENGTH_LONG).show();
		}else{
			PackageManager packageManager
			=context.getPackageManager();
			try{
				ApplicationInfo applicationInfo =
					packageManager.
						getApplicationInfo(context.getPackageName(), 0);
				uid = applicationInfo.uid;
			}catch (PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			
			// Bytes divided by 1024 twice give megabytes; for example, 3145728 bytes becomes 3.0.
			float download = (TrafficStats.getUidTxBytes(uid)/1024f)/1024f;
			float upload = (TrafficStats.getUidRxBytes(uid)/1024f)/1024f;
			float total = download + upload + storeValue;

			editor.putFloat("dataStartAt", total);
			// commit writes synchronously, so the new total is stored before onReceive returns.
			editor.commit();
		}
		
		Log.e("shutDown", "i'm shut downing");
	}
}
