/*
 * Username/password login screen. onStart logs in automatically when credentials are saved in
 * "config", and onLogin does the same from the button; both feed the base task with username then
 * password. On success the credentials and token are saved, the download and upload services
 * start, and GetAccessTask loads account info to open the file list or the share screen.
 * onPreLogin and onPostLogin wrap each attempt in a progress dialog and a disabled button.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.SyncFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.upgrade.UpdateCheckTask;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.task.AsyncTask;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.EditTextUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class LoginActivity extends BaseActivity {
	private static String TAG = "LoginActivity";
    /**
     * A new dialog is made by each onPreLogin; onPostLogin dismisses it only if it is still
     * showing.
     */
    ProgressDialog dialog;
    /**
     * Starts as the application's client; GetAccessTask replaces it with a new client holding the
     * same token.
     */
    StoreShareClient client;
    SharedPreferences sharedPreferences;
    /**
     * Disabled while a login runs, so a second tap cannot start another.
     */
    Button bt;
    boolean isOutShare = false;
    String _dataPath ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Intent intent = getIntent();
		isOutShare = intent.getBooleanExtra("isOutShare", false);
		_dataPath = StringUtil.getString(intent.getStringExtra("_dataPath"), "");
		
		// Without network it shows the dialog and exits, but the setup below still runs in this
		// call.
		if (!NetWorkUtils.isNetworkUsable(this)) {
			NetWorkUtils.showNoNetDialogAc(this);
			NetWorkUtils.exitFromProgram(this);
		}
		bt = (Button) findViewById(R.id.btn_login_confirm);
		StoreShareApplication shareApplication = (StoreShareApplication)getApplication();
		client = shareApplication.getClient();
		sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	/**
	 * Runs on every start, so returning to this screen with both values saved logs in again
	 * unprompted; a missing or invalid value waits for the button.
	 */
	@Override
	protected void onStart() {
		String username = sharedPreferences.getString("username", null);
		String password = sharedPreferences.getString("password", null);	
		if (StringUtil.isValid(username) && StringUtil.isValid(password)) {
			executeTask(this.getResources().getInteger(R.integer.time_out), true, username, password);
		}
		super.onStart();
	}

	@Override
	protected void onTaskPreExecute() {
		super.onTaskPreExecute();
		onPreLogin();
	}

	/**
	 * params[0] is the username and params[1] the password. An HttpException is stored on the
	 * response rather than thrown, so onTaskPostExecute sees it through isOK.
	 */
	@Override
	protected AsyncTaskResponse doTaskInBackground(String... params) {
		AsyncTaskResponse response = new AsyncTaskResponse();
		try {
			client.login(params[0], params[1]);
			response.setString("username", params[0]);
			response.setString("password", params[1]);
			response.setString("token", client.getToken());
		} catch (HttpException e) {
			response.setException(e);
		}
		return response;
	}

	/**
	 * The dialog and button are restored on every outcome. On success "accessToken" is written,
	 * which LaunchActivity's getToken reads on later launches.
	 */
	@Override
	protected void onTaskPostExecute(AsyncTaskResponse response) {
		super.onTaskPostExecute(response);
		onPostLogin();
		if (!response.isOK()) {
			ToastUtil.show(LoginActivity.this, getString(R.string.LoginActivity_1));
		}else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("username", response.getString("username"));
			editor.putString("password", response.getString("password"));
			editor.putString("accessToken", response.getString("token"));
			editor.commit();
			new GetAccessTask().execute(getResources().getInteger(R.integer.time_out),true,new Void[0]);

			startService(new Intent(this,DownloadFileService.class));
			startService(new Intent(this,UploadFileService.class));
		}
	}

	@Override
	protected void onTaskTimeout() {
		onPostLogin();
		ToastUtil.show(LoginActivity.this, getString(R.string.LoginActivity_1));
	}

	protected void onPreLogin() {
		dialog = ProgressDialogUtil.initDialog(this);
		dialog.show();
		bt.setEnabled(false);
	}

	protected void onPostLogin() {
		bt.setEnabled(true);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Trims both fields and uses a fixed 30000 ms limit instead of the time_out resource onStart
	 * uses.
	 */
	public void onLogin(View v) {
		String username = EditTextUtil.getEditTextString(this,
				R.id.edt_userName).toString().trim();
		String password = EditTextUtil.getEditTextString(this,
				R.id.edt_password).toString().trim();
		executeTask(30000, true,username,password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks for an upgrade each time the screen resumes.
		Log.i(TAG,"==== Check Upgrade ====");
		new UpdateCheckTask(this,false).execute();
	}

	/**
	 * Builds a fresh client from the token the login just set and reads "homedir" as the root
	 * folder id. It opens FileReadActivity with table (LoadDataType 0) and gallery (1) bundles, or
	 * ShareInterfaceActivity for shared launches, then finishes. A null reply keeps the screen
	 * open with a network error toast.
	 */
	private class GetAccessTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json;
			try {
				synchronized (client) {
					client = new StoreShareClient(client.getToken());
				}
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
					int accountInfo = result.getInt("homedir");

					RootFolderBean rootFolderBean = RootFolderBean.getInstance();
					rootFolderBean.setRootDirId(accountInfo);
					String rootDirIdstr = RootFolderBean.getInstance().getRootDirId();
					// An empty root id returns before any navigation, leaving this screen shown.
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
						Intent intent = new Intent(LoginActivity.this,ShareInterfaceActivity.class);
						intent.putExtra("isOutShare", isOutShare);
						intent.putExtra("_dataPath", _dataPath);
						intent.putExtra("type", true);
						startActivity(intent);
					}else {
						Intent fileReadIntent = new Intent(LoginActivity.this,FileReadActivity.class);
						fileReadIntent.putExtra("Title", "All Files");
						fileReadIntent.putExtra("LoadDataParamsTableStyle", LoadDataParamsTableStyle);
						fileReadIntent.putExtra("LoadDataParamsGalleryStyle", LoadDataParamsGalleryStyle);
						startActivity(fileReadIntent);
					}

					// Unlike reLogIn in LaunchActivity, sync here starts for shared launches too.
					boolean isSync = sharedPreferences.getBoolean("autoSync", false);
					if (isSync) {
						startService(new Intent(LoginActivity.this,SyncFileService.class));
					}
					
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(LoginActivity.this, getString(R.string.network_error_tip));
			}
			super.onPostExecute(result);
		}

		/**
		 * Only a toast; the screen stays.
		 */
		@Override
		protected void onTimeout() {
			super.onTimeout();
			ToastUtil.show(LoginActivity.this, getString(R.string.network_error_tip));
		}

	}
}
