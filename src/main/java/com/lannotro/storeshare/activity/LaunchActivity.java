/*
 * Launch screen that decides where the user goes next, using the "config" preferences as shared
 * state. onCreate reads the share extras and starts the flow-count and sync services if the
 * network is usable and the saved settings ask for them. It then either schedules the background
 * task, when the version_type flag is true, or forwards to LoginActivity. The task labels its
 * result, and onTaskPostExecute routes on that label: "sso" opens LoginSSOActivity with a
 * login-page URL, and "login" runs reLogIn, which loads account info and opens the file list or
 * the share screen.
 */
package com.lannotro.storeshare.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.api.StoreShareSSOClient;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.service.FlowCount;
import com.lannotro.storeshare.service.SyncFileService;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.android.activity.AsyncTaskActivity;
import com.landatro.android.task.AsyncTask;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.PreferencesUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.lang.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class LaunchActivity extends AsyncTaskActivity<Void, AsyncTaskResponse> {
	
	/**
	 * Caller's "_dataPath" extra, empty when absent; passed on unchanged to whichever screen comes
	 * next.
	 */
	String _dataPath ;
	
	StoreShareClient client;
	/**
	 * From the "isOutShare" extra; chooses ShareInterfaceActivity over MainActivity once account
	 * info loads.
	 */
	boolean isOutShare = false;
	/**
	 * Set only when the network is usable in onCreate; the other methods open "config" themselves.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * 判断是否开启同步
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		Intent intent = getIntent();
		
		isOutShare = intent.getBooleanExtra("isOutShare", false);
		_dataPath = StringUtil.getString(intent.getStringExtra("_dataPath"), "");
		
		// With no network the services are skipped and a dialog is posted instead; the login
		// routing below runs either way.
		if (NetWorkUtils.isNetworkUsable(this)) {
			sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			boolean isFlowLimte = sharedPreferences.getBoolean("flowLimite", false); // 取值流量控制
			if (isFlowLimte) {
				startService(new Intent(LaunchActivity.this,FlowCount.class));
			}
			boolean autoSyn = sharedPreferences.getBoolean("autoSync", false);
			if (autoSyn) {
				startService(new Intent(this,SyncFileService.class));
			}
		}else {
			// Created on the main thread, so the delayed message shows the dialog on the UI thread
			// one second after the layout is set.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					NetWorkUtils.showNoNetDialogAc(LaunchActivity.this);
				}
			};
			// 延时1秒显示网络设置对话框
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		// True takes the token/SSO path through the background task; false goes straight to the
		// username/password screen.
		boolean isSso = getResources().getBoolean(R.bool.version_type);
		if (isSso) {
			// Hands the work to doTaskInBackground and onTaskPostExecute through the base class,
			// with the time_out resource as the limit, as in reLogIn.
			scheduleTask(2000, getResources().getInteger(R.integer.time_out), true);
		}else {
			clientLogin();
		}
	}
	
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast, using the app name and icon and an intent
	 * that reopens this activity; "duplicate" false asks the launcher not to add a second copy.
	 */
	public void addShortcut() {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(LaunchActivity.this, R.drawable.icon);
		// 快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, LaunchActivity.class); 
		System.out.println("createIcon");

		// 快捷方式的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	/**
	 * Queries the launcher's favorites for a row titled with the app name and returns true if one
	 * exists. Before API 8 the older launcher authority is used and from API 8 on the launcher2
	 * one, so SDK_INT 7 queries com.android.launcher.settings. A null cursor gives false.
	 */
	public static boolean hasShortCut(Context context) {
		// 获取当前应用名称
		String oldShortCutText = context.getString(R.string.app_name);
		System.out .println(LaunchActivity.getSystemVersion());
		String uri;

		// 2.2以下系统
		if(LaunchActivity.getSystemVersion()<8) {
			uri = "content://com.android.launcher.settings/favorites?notify=true";
		}
		// 2.2以上系统
		else {
			uri = "content://com.android.launcher2.settings/favorites?notify=true";			
		}
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(uri), null, "title=?",
				new String[] { oldShortCutText }, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
	
	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * After 2000 ms opens LoginActivity with the share extras and finishes, so Back does not
	 * return to this screen.
	 */
	public  void clientLogin() {
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				Intent intent = new Intent(LaunchActivity.this,LoginActivity.class);
				intent.putExtra("isOutShare", isOutShare);
				intent.putExtra("_dataPath", _dataPath);
				
				intent.putExtra("type", true);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	/**
	 * Null when no token is saved; LoginActivity writes "accessToken" after a successful login.
	 */
	private String getToken() {
		SharedPreferences shareadPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		return shareadPreferences.getString("accessToken", null);
	}

	@Override
	protected void onTaskPreExecute() {
		super.onTaskPreExecute();
	}

	/**
	 * Runs off the UI thread. Without a valid token it fetches an SSO login page, saves its three
	 * ids to "config" and returns the URL; an exception or a missing URL returns null. With a
	 * token it only sets it on the application's client and leaves the account check to reLogIn.
	 */
	@Override
	protected AsyncTaskResponse doTaskInBackground(Void... params) {
		AsyncTaskResponse response = new AsyncTaskResponse();
		String token = getToken();
		// 判断是否保存accesstoken值
		if (StringUtil.isInvalid(token)) {
			response.setName(getString(R.string.LaunchActivity_1));
			StoreShareSSOClient SSoClient = StoreShareApplication.getSSOClient(this);
			try {
				Map<String, String> returnMap = SSoClient.getLoginPage(LaunchActivity.this);
				SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("cpRequestId", returnMap.get("cpRequestId"));
				editor.putString("otac", returnMap.get("otac"));
				editor.putString("applicationId", returnMap.get("applicationId"));
				editor.commit();
				String url = returnMap.get("url");
				if (url == null) {
					return null;
				}
				response.setString("url", url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else {
			response.setName(getString(R.string.LaunchActivity_2));
			StoreShareClient client = StoreShareApplication.getClient(this);
			client.setToken(token);
		}
		return response;
	}

	/**
	 * A null result shows an error and finishes. "sso", ignoring case, needs the network again
	 * before opening LoginSSOActivity. Any label other than "sso" or "login" leaves this screen
	 * open.
	 */
	@Override
	protected void onTaskPostExecute(AsyncTaskResponse result) {
		super.onTaskPostExecute(result);
		if (result == null) {
			ToastUtil.show(LaunchActivity.this, getString(R.string.LaunchActivity_3));
			finish();
			return;
		}
		if (result != null) {
			if ("sso".equalsIgnoreCase(result.getName())) {
				if (!StoreShareUtil.ifNetWorkUsable(this)) {
					NetWorkUtils.showNoNetDialog(this);
					NetWorkUtils.exitFromProgram(this);
				}else {
					Intent intent = new Intent(LaunchActivity.this, LoginSSOActivity.class);
					intent.putExtra("url", result.getString("url"));
					intent.putExtra("isOutShare", isOutShare);
					intent.putExtra("_dataPath", _dataPath);
					startActivity(intent);
					finish();
				}
			}else if ("login".equalsIgnoreCase(result.getName())) {
				reLogIn();
				
			}
		}
	}
	
	/**
	 * Fetches account info with the client's current token and stores "homedir" in preferences and
	 * RootFolderBean. The table and gallery bundles differ only in LoadDataType (0 and 1). A null
	 * reply shows an error and finishes.
	 */
	public void reLogIn() {
		 new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject json;
				try {
					StoreShareApplication shareApplication = (StoreShareApplication)getApplication();
					client = shareApplication.getClient();
					json = client.getAccountInfo();
				} catch (Exception e) {
					e.printStackTrace();
					json = null;
				}
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					try {
						int homedir = result.getInt("homedir");
						PreferencesUtil.put(LaunchActivity.this, "homedir", Integer.valueOf(homedir));

						RootFolderBean rootFolderBean = RootFolderBean.getInstance();
						rootFolderBean.setRootDirId(homedir);
						String rootDirIdstr = RootFolderBean.getInstance().getRootDirId();
						// An empty root id returns without navigating or finishing.
						if (TextUtils.isEmpty(rootDirIdstr)) {
							return;
						}

						Bundle LoadDataParamsTableStyle = new Bundle();
						LoadDataParamsTableStyle.putString("RootDirId", rootDirIdstr);
						LoadDataParamsTableStyle.putString("SortName", "name");
						LoadDataParamsTableStyle.putInt("LoadDataType", 0);
						
						Bundle LoadDataParamsGalleryStyle = new Bundle();
						LoadDataParamsGalleryStyle.putString("RootDirId", rootDirIdstr);
						LoadDataParamsGalleryStyle.putString("SortName", "name");
						LoadDataParamsGalleryStyle.putInt("LoadDataType", 1);
						if (isOutShare) {
							Intent intent = new Intent(LaunchActivity.this,ShareInterfaceActivity.class);
							intent.putExtra("isOutShare", isOutShare);
							intent.putExtra("_dataPath", _dataPath);
							intent.putExtra("type", true);
							startActivity(intent);
						}else {
							Intent fileReadIntent = new Intent(LaunchActivity.this,MainActivity.class);
							fileReadIntent.putExtra("Title", "All Files");
							fileReadIntent.putExtra("LoadDataParamsTableStyle", LoadDataParamsTableStyle);
							fileReadIntent.putExtra("LoadDataParamsGalleryStyle", LoadDataParamsGalleryStyle);
							startActivity(fileReadIntent);
							
							// Auto sync starts only on the non-share path.
							boolean isSync = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("autoSync", false);
							if (isSync) {
								startService(new Intent(LaunchActivity.this,SyncFileService.class));
							}
						}
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(LaunchActivity.this, getString(R.string.LaunchActivity_3));
					finish();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onTimeout() {
				super.onTimeout();
				ToastUtil.show(LaunchActivity.this, getString(R.string.network_error_tip));
			}
			
		}.execute(this.getResources().getInteger(R.integer.time_out), true, new Void[0]);
	}

	/**
	 * Fires when the scheduled task exceeds its limit; only a toast, the screen stays.
	 */
	@Override
	protected void onTaskTimeout() {
		super.onTaskTimeout();
		ToastUtil.show(LaunchActivity.this, getString(R.string.network_error_tip));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
