/*
 * Screen that starts and cancels contact sync through a bound UpdateDataService and shows its
 * progress. onCreate binds the service, whose binder becomes allDataService, registers a receiver
 * for "cn.china.storeShare" broadcasts and prepares a rotating sync icon. Tapping the icon toggles
 * sync: animIsRunning tracks the state, the icon spins while running, and the service is told to
 * start or stop only once it is connected. Progress codes from broadcasts change the hint text;
 * code 5 stores the success time in SharedPreferences, and setTime shows it later.
 */
package com.lannotro.storeshare.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import sg.com.velnelio.mystorage.android.R;

public class AcContact extends Activity  implements
		View.OnClickListener {
	private Animation am;
	private boolean animIsRunning = false;
	private AccessOpenReceiver accessOpenReceiver;

	private LinearLayout syncLay;
	private TextView sysncHint;
	private TextView sysncBtnText;

	/**
	 * Static, and overwritten from string resources in onCreate, so these English defaults apply
	 * only until the first onCreate.
	 */
	public static String SysncContacts = "Sync Contacts";
	public static String CancelSysnc = "Cancel Sync";
	private ImageView syncImage;
	private Context context;
	/**
	 * Null until onServiceConnected and again after a disconnect, so each use checks it first.
	 */
	private UpdateDataInterface allDataService;
	private ServiceConnection serviceConnection = null;
	private SharedPreferences sf;

	/**
	 * One full turn around the view's center every 3000 ms, repeated forever at constant speed;
	 * attaching and then cancelling leaves it idle until onClick calls startNow.
	 */
	void initAnim() {
		// 旋转动画
		LinearInterpolator lin = new LinearInterpolator();
		am = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(3000);
		am.setRepeatCount(Animation.INFINITE);
		am.setInterpolator(lin);
		am.setFillAfter(true);
		am.setFillBefore(true);

		syncImage.setAnimation(am);
		am.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		sf = getSharedPreferences(Cons.SFbaseUser, Context.MODE_PRIVATE);
		syncLay = (LinearLayout) findViewById(R.id.sync_btn);
		syncImage = (ImageView) findViewById(R.id.sync_btn_image);
		sysncHint = (TextView) findViewById(R.id.sysnc_hint);
		sysncBtnText=(TextView) findViewById(R.id.sysnc_btntext);
		SysncContacts=getResources().getString(R.string.msg_contact_sys_contacts);
		CancelSysnc=getResources().getString(R.string.msg_contact_sys_cancel);
		initAnim();

		context = this;
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				allDataService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				allDataService = (UpdateDataInterface) service;
			}
		};
		
		Intent intent = new Intent(this, UpdateDataService.class);
		// Binding is asynchronous, so allDataService stays null for a short time after onCreate;
		// BIND_AUTO_CREATE creates the service if it isn't running.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		IntentFilter iFilter = new IntentFilter(
				"cn.china.storeShare");
		accessOpenReceiver = new AccessOpenReceiver();
		registerReceiver(accessOpenReceiver, iFilter);
		
		ViewTreeObserver vto = syncLay.getViewTreeObserver();
		// Stays registered, so it runs on every layout pass, making the button square with the
		// measured width as its side, 25 dp margins on each side and 40 dp on top, converted
		// through Screen.dip2px.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams lParams= new RelativeLayout.LayoutParams(syncLay.getMeasuredWidth(),  
                        syncLay.getMeasuredWidth());
				Screen screen = new Screen(context);
				lParams.leftMargin = screen.dip2px(25.0f);
				lParams.rightMargin = screen.dip2px(25.0f);
				lParams.topMargin = screen.dip2px(40.0f);
				syncLay.setLayoutParams(lParams);	
			}
		});
		
		syncImage.setOnClickListener(this);
	}

	class AccessOpenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which shows the last sync time.
			int progerss = intent.getIntExtra(
					"progress",0);
			switch (progerss) {
			case 0:// code chu shi hua zhong

				setTime();
				break;
			case 1:// shouji tongxunlu jiazai
					// wan
				sysncHint.setText(R.string.msg_contact_preparation);//准备中
				break;
			case 2:// huoqu yonghu ID
				sysncHint.setText(R.string.msg_contact_connecting);//连接中
				break;
			case 3:// ID jiao yan
				sysncHint.setText(R.string.msg_contact_synchronizing);//正在同步
				break;
			case 4:// tong bu wan bi fan hui
				sysncHint.setText(R.string.msg_contact_completing);//完成
				break;
			case 5:// tong bu hou

				// commit writes synchronously, so setTime right after already reads the new time.
				sf.edit()
						.putLong(Cons.SFContactsSuccess,
								System.currentTimeMillis())
						.commit();
				setTime();
				am.cancel();
				animIsRunning=false;
				sysncBtnText.setText(SysncContacts);
				break;
			// Codes 6, 15 and 101 all reset the screen the same way: cancel hint, idle button
			// label and stopped animation.
			case 6://canel
				sysncHint.setText(CancelSysnc);
				sysncBtnText.setText(SysncContacts);
				am.cancel();
				animIsRunning=false;
				break;
			case 15://no contact
				sysncHint.setText(CancelSysnc);
				sysncBtnText.setText(SysncContacts);
				am.cancel();
				animIsRunning=false;
				break;
			case 101:
				sysncHint.setText(CancelSysnc);
				sysncBtnText.setText(SysncContacts);
				am.cancel();
				animIsRunning=false;
				break;
			default:
				break;
			}
		}
	}

	void setTime() {
		sysncBtnText.setText(SysncContacts);
		// 0 is the default when no sync has succeeded yet; the hint then shows the sync label
		// instead of a date.
		long time = sf.getLong(Cons.SFContactsSuccess, 0);
		if (time != 0) {
			Date date = new Date(time);
			String timeString = date.toLocaleString();
			sysncHint.setText(timeString);
		} else {
			sysncHint.setText(SysncContacts);
		}
	}

	public void onHomeClick(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sync_btn_image:
			// animIsRunning also serves as the sync-running flag; before the service connects, a
			// tap toggles only the screen, and no sync starts or stops.
			if (!animIsRunning) {
				animIsRunning = true;
				am.startNow();
				if (allDataService != null) {
					allDataService.startSysContact();
				}
				sysncBtnText.setText(CancelSysnc);
			} else {
				animIsRunning = false;
				am.cancel();
				if (allDataService != null) {
					allDataService.stopSysContact();
				}
				sysncBtnText.setText(SysncContacts);
				sysncHint.setText(R.string.msg_contact_canceled);
			}

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls undo what onCreate registered; leaving out either would leak the receiver or
		// the service connection.
		unregisterReceiver(accessOpenReceiver);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

	}

}
