/*
 * Runs single sign-on inside a WebView and turns the result into a logged-in session. The login
 * URL comes from the launching intent. When the WebView starts the login page, a progress dialog
 * is shown. When it starts the response page, the full URL goes to the activity's background task,
 * which reads the access token from the query and exchanges it through the SSO client for an
 * application token. On success the token is stored, the transfer services start, and
 * GetAccessTask loads account info to choose the next screen, after which this activity finishes.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.api.StoreShareSSOClient;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.upgrade.UpdateCheckTask;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.activity.AsyncTaskActivity;
import com.landatro.android.task.AsyncTask;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;
import com.landatro.javase.util.DataUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class LoginSSOActivity extends AsyncTaskActivity<String, String> {

	private static String TAG = LoginSSOActivity.class.getSimpleName();

	WebView webView;
	ProgressDialog dialog;

	/**
	 * Both are read from the launching intent in onCreate and are only used when forwarding to
	 * ShareInterfaceActivity.
	 */
	boolean isOutShare;
	String _dataPath;

	StoreShareSSOClient ssoClient;

	/**
	 * Both are matched with startsWith against only the path of each started URL, so any host or
	 * query string still matches.
	 */
	String ssoURL = "/sso/IdeasLogin.jsp";
	String ssoSuccessURL = "/sso/response.jsp";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!NetWorkUtils.isNetworkUsable(this)) {
			NetWorkUtils.exitFromProgram(LoginSSOActivity.this);
		}
		isOutShare = getIntent().getBooleanExtra("isOutShare", false);
		_dataPath = StringUtil.getString(getIntent().getStringExtra(
				"_dataPath"), "");
		// Used only in the background task to exchange the SSO access token for an application
		// token.
		ssoClient = StoreShareApplication.getSSOClient(this);

		webView = new WebView(this);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Page callbacks drive the login flow: onPageStarted routes by path, and onPageFinished
		// closes the progress dialog.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is only created for the login page, so it can still be null when
				// other pages finish.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					URL u = new URL(url);
					String path = u.getPath();
					// the SSO response page carries the token in its query string
					if (path.startsWith(ssoSuccessURL)) {
						// Passes the whole URL as the task's only parameter, with the time-out
						// taken from the integer resource; onTaskTimeout shows the network error
						// toast if it expires.
						executeTask(
								getResources().getInteger(
										R.integer.time_out),
								true, url);
					}
					else if(path.startsWith(ssoURL)){
						 // A new dialog replaces the field each time the login page starts.
						 dialog=ProgressDialogUtil.initDialog(LoginSSOActivity.this);
						dialog.setMessage(getString(R.string.LoginSSOActivity_1));
						dialog.show();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so a page with a certificate problem never
				// reaches the success path.
				handler.cancel();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// The caller must supply the login page address in the "url" extra.
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		setContentView(webView);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected String doTaskInBackground(String... params) {
		// Example: for ".../sso/response.jsp?accessToken=abc&x=1", the text after '?' becomes a
		// map and "abc" goes to the SSO client. With no '?' the index is -1, and null is returned
		// at once.
		int index = params[0].indexOf('?');
		if (index <= 0)
			return null;
		String paramString = params[0].substring(index + 1);
		Map<String, String> data = DataUtil.stringToMap(paramString);
		String ssoToken = data.get("accessToken");
		String tokenExpiry = data.get("tokenApplicationExpiry");
		String token = null;
		// An HttpException is only logged, so null comes back and onTaskPostExecute shows the
		// failure toast.
		try {
			token = ssoClient.getApplicationToken(ssoToken);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return token;
	}

	@Override
	protected void onTaskPostExecute(String token) {
		super.onTaskPostExecute(token);
		// On success the token is set on the shared client for later requests and saved under
		// "accessToken" in the "config" preferences; commit writes it synchronously before the
		// account request starts.
		if (StringUtil.isValid(token)) {
			StoreShareClient client = StoreShareApplication.getClient(this);
			client.setToken(token);

			SharedPreferences sharedPreferences = getSharedPreferences("config",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("accessToken",
					token);
			editor.commit();

			// The account request and both transfer services start together; only navigation waits
			// for GetAccessTask's result.
			new GetAccessTask().execute(getResources().getInteger(
					R.integer.time_out), true);
			 startService(new Intent(this, DownloadFileService.class));
			 startService(new Intent(this, UploadFileService.class));
		} else {
			ToastUtil.show(LoginSSOActivity.this,
					getString(R.string.LoginSSOActivity_2));
		}
	}

	@Override
	protected void onTaskTimeout() {
		super.onTaskTimeout();
		ToastUtil.show(LoginSSOActivity.this,getString(R.string.network_error_tip));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "==== Check Upgrade ====");
		// Runs on every resume, including returns from other screens.
		UpdateCheckTask updateCheckTask = new UpdateCheckTask(this, false);
		updateCheckTask.execute();
	}

	/**
	 * Loads account info with the new token, records the home folder id and opens either the share
	 * screen or the file listing.
	 */
	private class GetAccessTask extends AsyncTask<Void, Void, JSONObject> {

		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				StoreShareClient client = ((StoreShareApplication) getApplication())
						.getClient();
				// Builds a separate client from the shared client's token while holding its lock,
				// so the request below does not run on the shared instance.
				synchronized (client) {
					client = new StoreShareClient(client.getToken());
				}
				json = client.getAccountInfo();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onTimeout() {
			super.onTimeout();
			ToastUtil.show(LoginSSOActivity.this,
					getString(R.string.network_error_tip));
		}

		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					// A missing or non-integer "homedir" throws JSONException, which is only
					// logged: there is no navigation and no toast.
					int homedir = result.getInt("homedir");
					RootFolderBean rootFolderBean = RootFolderBean.getInstance();
					rootFolderBean.setRootDirId(homedir);
					// The id is read back as a String; if it is empty the method returns before
					// super.onPostExecute, and the user stays on this screen.
					String rootDirId = RootFolderBean.getInstance().getRootDirId();
					if (TextUtils.isEmpty(rootDirId)) {
						return;
					}
					// The two bundles differ only in LoadDataType: 0 goes under the table-style
					// extra and 1 under the gallery-style extra.
					Bundle paramsTable = new Bundle();
					paramsTable.putString("RootDirId", rootDirId);
					paramsTable.putString("SortName", "name");
					paramsTable.putInt("LoadDataType",
							0);
					Bundle paramsGallery = new Bundle();
					paramsGallery.putString("RootDirId", rootDirId);
					paramsGallery.putString("SortName", "name");
					paramsGallery.putInt("LoadDataType",
							1);
					if (isOutShare) {
						Intent intent = new Intent(LoginSSOActivity.this,
								ShareInterfaceActivity.class);
						intent.putExtra("isOutShare", isOutShare);
						intent.putExtra("_dataPath", _dataPath);
						intent.putExtra("type", true);
						startActivity(intent);

					} else {
						Intent intent = new Intent(LoginSSOActivity.this,
								FileReadActivity.class);
						intent.putExtra("Title", "All Files");
						intent.putExtra("LoadDataParamsTableStyle",
								paramsTable);
						intent.putExtra("LoadDataParamsGalleryStyle",
								paramsGallery);
						startActivity(intent);
					}
					// Finishing removes this screen, so Back from the next screen does not return
					// to the login page.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(LoginSSOActivity.this,
						getString(R.string.network_error_tip));
			}
			super.onPostExecute(result);
		}
	}

}
