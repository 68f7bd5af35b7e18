/*
 * Watches this app's traffic against a megabyte limit read from "warnValue". The total is the
 * stored baseline "dataStartAt" plus the TrafficStats counters since boot. With a non-zero limit,
 * one thread polls every two minutes and, once the total reaches the limit, posts a notification
 * and stops the service. A second thread, on the first day of a month, stores the negated current
 * counters as the new baseline so the total restarts at zero. A zero limit stops the service right
 * away.
 */
package com.lannotro.storeshare.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.IBinder;

import com.lannotro.storeshare.activity.SettingDeviceActivity;

import java.util.Calendar;

import sg.com.velnelio.mystorage.android.R;

public class FlowCount extends Service {

	boolean isItOver = false;
	float limiteValue = 0;
	/**
	 * Volatile because the reset thread writes it and the polling thread reads it.
	 */
	volatile float storeValue;
	int uid;
	/**
	 * onDestroy sets this flag and interrupts resetThread, which ends that thread's sleep so its
	 * loop can see the flag and exit.
	 */
	volatile boolean destroyed = false;
	volatile Thread resetThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		Thread thread = resetThread;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final PackageManager packageManager = getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
			uid = applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
		// Read as a whole number of megabytes, the same unit the totals in isAllFlowUsed use.
		limiteValue = sharedPreferences.getInt("warnValue", 0);
		storeValue = sharedPreferences.getFloat("dataStartAt",  0);
		
		if (limiteValue != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isAllFlowUsed() != true) {
						try {
							// Waits 120000 ms, two minutes, between checks.
							Thread.sleep(1000 * 60 * 2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					makeNotification();
					stopItSelf();
				}
			}).start();
	
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					resetThread = Thread.currentThread();
					while (!destroyed) {
						if (isTodayFirstDayOfThisMonth() != true) {
							try {
								// 1000*60*60*24 is 86400000 ms, one day, which still fits in an
								// int.
								Thread.sleep(1000 * 60 * 60 * 24);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							if (isTodayFirstDayOfThisMonth() == true) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								float total = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
								float totalInMB = (total / 1024f) / 1024f;
								// For example, if the counters read 300 MB at reset, the baseline
								// becomes -300 and isAllFlowUsed computes 300 - 300 = 0; each new
								// megabyte then adds 1.
								float shouldWriteValue = -totalInMB;
								editor.putFloat("dataStartAt", shouldWriteValue);
								storeValue = shouldWriteValue;
								editor.commit();
								try {
									// The L suffix is needed because 1000*60*60*24*28 = 2419200000
									// exceeds Integer.MAX_VALUE. A 28-day sleep also keeps the
									// same first day from triggering a second reset.
									Thread.sleep(1000L * 60 * 60 * 24 * 28);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			})
			.start();
		}else{
			stopItSelf();
		}
	}

	public boolean isTodayFirstDayOfThisMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		// Calendar.DATE is the day of the month, so the result is true only on the 1st.
		final int i = calendar.get(Calendar.DATE);
		return i == 1 ? true : false;
	}

	public void stopItSelf() {
		FlowCount.this.stopSelf();
	}

	public void makeNotification() {
		Intent intent = new Intent(this, SettingDeviceActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String tips = "your data is running out";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_yellow,
				"Data Traffic Warn", when);
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification = Notification.Builder.recoverBuilder(FlowCount.this, notification).setContentTitle("tips")
				.setContentText(tips).setContentIntent(pendingIntent).build();
		// Notification id 0 replaces any earlier notification that this service posted with the
		// same id.
		notificationManager.notify(0, notification);

	}

	public boolean isAllFlowUsed() {
		try {
			float download = (TrafficStats.getUidRxBytes(uid) / 1024f) / 1024f;
			float upload = (TrafficStats.getUidTxBytes(uid) / 1024f) / 1024f;
			float total = download + upload + storeValue;

			// Reaching the limit exactly counts as used up, which ends the polling loop in
			// onCreate.
			if (total >= limiteValue) {
				isItOver = true;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
