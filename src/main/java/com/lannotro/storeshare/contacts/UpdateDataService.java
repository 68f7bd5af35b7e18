/*
 * A bound service that runs the contact sync in an AsyncTask. Clients control it through
 * InterBinder. The task walks the SysContactService steps in order, storing the current stage in
 * the volatile sysProgess and broadcasting each stage. stopSysContact reads that stage to cancel
 * the right step, then sets it to 0, which the task checks between steps to skip what is left.
 */
package com.lannotro.storeshare.contacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateDataService extends Service {

	private Context context;

	private ContactService contactService;
	private SysContactService sContactService;

	private int updateProgress = 0;
	/**
	 * 同步通讯录的进度
	 */
	private volatile int sysProgess = 0;
	/**
	 * 同步通讯录的线程
	 */
	private GetLocalContact getLocalContact;
	/**
	 * 上传完成
	 */
	public boolean upLoadCompalte = false;

	/**
	 * 是否是第一次上传
	 */
	public boolean isFirstUpload = true;

	private SharedPreferences sF;

	/**
	 * 在通知栏中的ID
	 */
	public static final int notifiId = 0x63;
	/**
	 * notification
	 */
	private Notification notif = null;
	private NotificationManager notifManager = null;
	
	
	/**
	 * The same binder instance is returned to every client.
	 */
	InterBinder interBinder = new InterBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		contactService = new ContactService(context);

		sContactService = new SysContactService(this);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return interBinder;
	}

	public class InterBinder extends Binder implements UpdateDataInterface {

		@Override
		public void startSysContact() {
			// A new task is created on each start because an AsyncTask can execute only once.
			getLocalContact = new GetLocalContact();
			getLocalContact.execute(0);
		}

		@Override
		public int getSysContactStaus() {
			return sysProgess;
		}


		@Override
		public void stopSysContact() {
			// Cancels only the step for the stage reached; other stage codes only reset the stage
			// and cancel the task.
			switch (sysProgess) {
			case 1:
				sContactService.stopPreparSys();
				break;
			case 2:
				sContactService.stopConnectionUpload();
				break;
			case 3:
				sContactService.stopInsertContacts();
				break;
			case 4:
				sContactService.stopsendMapping();
				break;
			default:
				break;
			}
			// Resetting to 0 makes the task skip its remaining steps at its next stage check.
			sysProgess = 0;
			if (getLocalContact != null) {
				// cancel(true) also interrupts the worker thread.
				getLocalContact.cancel(true);
			}
		}

		@Override
		public void startSaveContactId() {
			
		}
	}


	class GetLocalContact extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {

			HashMap<String, ArrayList<MContact>> mContactlist;
			HashMap<String, Integer> oedContactList;
			
			boolean httpStatus = false;
			try {
				publishProgress((int) 1);
				sysProgess = 1;
				mContactlist = sContactService.preparSys();
				// A null result from preparSys is still uploaded, and it goes out as "[]".
				if (sysProgess != 0) {
					publishProgress((int) 2);
					sysProgess = 2;
					mContactlist = sContactService.startConnectionUpload(
							mContactlist, sF);
					// 15 when stop was called during the upload or the reply could not be parsed
					// into a map.
					if (sysProgess == 0 || mContactlist == null) {
						publishProgress((int) 15);
						sysProgess = 15;
					} else {
						publishProgress((int) 3);
						sysProgess = 3;
						oedContactList = sContactService
								.startInsertContacts(mContactlist);
						if (sysProgess != 0) {
							publishProgress((int) 4);
							sysProgess = 4;
							httpStatus = sContactService.sendMapping(oedContactList);
						}
						// The version file is saved only after the server accepts the mapping, so
						// the next sync compares against versions the server knows.
						if (httpStatus) {
							publishProgress((int) 5);
							sContactService.saveContactRes();
							sysProgess = 5;
						} else {
							publishProgress((int) 6);
							sysProgess = 6;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception broadcasts 101, but sysProgess keeps the last stage that was
				// reached.
				publishProgress(101);
			}
			return httpStatus;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// Each stage code is broadcast under the action "cn.china.storeShare" with extra
			// "progress".
			Intent intent = new Intent("cn.china.storeShare");
			intent.putExtra("progress", values[0]);
			sendBroadcast(intent);

		}

	}

	
}
