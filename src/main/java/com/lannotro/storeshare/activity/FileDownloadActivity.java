/*
 * Shows one file, passed in as a "FileBean" extra, and either saves it to a given "SaveDirectory"
 * or fetches it into the client's download cache and then opens it in an external viewer. This
 * screen does not download anything itself. It broadcasts a DOWNLOADFILE intent, binds its
 * progress bar to the proxy that DownloadFileService keeps per file id, and reacts to the START,
 * COMPLETE and ERR broadcasts that carry the same id. If the file is already in the cache, it is
 * opened straight away.
 */
package com.lannotro.storeshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.FileBean;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.ProgressProxyUtil;
import com.lannotro.storeshare.view.NetImageView;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.lang.StringUtil;

import java.io.File;

import sg.com.velnelio.mystorage.android.R;

public class FileDownloadActivity extends BaseActivity {

	/**
	 * Each of these broadcasts carries a "FileId" string extra that the receiver compares with
	 * this screen's file id.
	 */
	public static final String ACTION_DOWNLOAD_START = "com.lannotro.storeshare.DOWNLOADSTART";
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.lannotro.storeshare.DOWNLOADCOMPLETE";
	public static final String ACTION_DOWNLOAD_ERR = "com.lannotro.storeshare.DOWNLOADERR";

	private NetImageView fileIcon;
	private ProgressBar downloadProgress;

	private DownloadFileReceiver downloadReceiver;
	private DownloadFileService.FileDownloadProxy proxy;

	private StoreShareClient client;
	private String saveDirectory;

	private FileBean filebean;

	private void initIntentData() {
		Intent i = this.getIntent();
		filebean = i.getParcelableExtra("FileBean");
		Log.d("demo", "FileDownloadActivity FileBean:" + filebean.toString());

		// This extra is optional. When it is present, the file is saved to that directory instead
		// of being cached and opened.
		saveDirectory = i.getStringExtra("SaveDirectory");

		if (filebean == null) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding first stops progress updates from reaching a bar whose screen is being
		// destroyed.
		if (proxy != null) {
			ProgressProxyUtil.unbindProgressBar(proxy);
			proxy = null;
		}
		// This pairs with the registration in onCreate.
		this.unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_file_download);

		initIntentData();

		downloadReceiver = new DownloadFileReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DOWNLOAD_START);
		filter.addAction(ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(ACTION_DOWNLOAD_ERR);
		this.registerReceiver(downloadReceiver, filter);

		fileIcon = (NetImageView) findViewById(R.id.file_icon);
		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		downloadProgress.setVisibility(View.GONE);

		// A positive resource id means a built-in icon exists for the suffix; otherwise the icon
		// is loaded by file id.
		int iconResId = IconUtl.getIconResId(filebean.getSuffix_name());
		if (iconResId > 0) {
			fileIcon.setImageResource(iconResId);
		} else {
			fileIcon.startLoadImg(String.valueOf(filebean.getId()));
		}
		TextViewUtil.setText(this, R.id.file_name, filebean.getName());

		// Calling getClient also replaces the application's shared client.
		client = ((StoreShareApplication) getApplication()).getClient();

		if (StringUtil.isValid(saveDirectory)) {
			downloadFile(filebean.getId(), filebean.getName(), filebean.getType(), saveDirectory);
			bindProgressBar();
		} else {

			// The cache path is keyed by file id and name. An existing file skips the download and
			// is opened at once.
			File f = client.getDownloadFileCache(getApplicationContext(), String.valueOf(filebean.getId()),
					filebean.getName());
			if (!f.exists()) {
				downloadFile(filebean.getId(), filebean.getName(), filebean.getType());
				bindProgressBar();
			} else {
				openFile(filebean);
			}
		}

	}

	/**
	 * The id is sent as a string, so 42 becomes "42", matching both the proxyMap key and the
	 * receiver's Integer.valueOf parse.
	 */
	private void downloadFile(int fileId, String fileName, String fileType, String saveDirectory) {
		Intent i = new Intent("com.lannotro.storeshare.DOWNLOADFILE");
		i.putExtra("FileId", String.valueOf(fileId));
		i.putExtra("FileName", fileName);
		i.putExtra("FileType", fileType);
		i.putExtra("SaveDirectory", saveDirectory);
		this.sendBroadcast(i);
	}

	private void downloadFile(int fileId, String fileName, String fileType) {
		Intent i = new Intent("com.lannotro.storeshare.DOWNLOADFILE");
		i.putExtra("FileId", String.valueOf(fileId));
		i.putExtra("FileName", fileName);
		i.putExtra("FileType", fileType);
		this.sendBroadcast(i);
	}

	private void openFile(FileBean filebean) {
		client = ((StoreShareApplication) getApplication()).getClient();
		File f = client.getDownloadFileCache(getApplicationContext(), String.valueOf(filebean.getId()),
				filebean.getName());
		// If the cached file is missing, nothing happens and the screen stays open.
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(f);
			// An unknown suffix gives a null MIME type.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filebean.getSuffix_name());
			intent.setDataAndType(uri, mimeType);
			try {
				this.startActivity(intent);
			} catch (Throwable err) {
				ToastUtil.show(FileDownloadActivity.this, getString(R.string.FileDownloadActivity_2));
			} finally {
				// The screen closes whether the viewer started or the launch failed and a toast
				// was shown.
				FileDownloadActivity.this.finish();
			}
		}
	}

	private void bindProgressBar() {
		// The proxy is looked up by the string id. The lookup runs again on DOWNLOAD_START, so a
		// bar bound before the service created its proxy gets bound again.
		proxy = DownloadFileService.proxyMap.get(String.valueOf(filebean.getId()));
		ProgressProxyUtil.bindProgressBar(downloadProgress, proxy);
		downloadProgress.setVisibility(View.VISIBLE);
	}

	private class DownloadFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Every branch also requires the FileId to match this file's id, so broadcasts about
			// other files are ignored.
			if ((intent.getAction().equals(ACTION_DOWNLOAD_START))
					&& filebean.getId() == Integer.valueOf(intent.getStringExtra("FileId"))) {
				bindProgressBar();
			} else if ((intent.getAction().equals(ACTION_DOWNLOAD_COMPLETE))
					&& filebean.getId() == Integer.valueOf(intent.getStringExtra("FileId"))) {

				// A cached download is opened; a download to a directory only shows a toast and
				// closes the screen.
				if (!StringUtil.isValid(saveDirectory)) {
					openFile(filebean);
				} else {
					ToastUtil.show(FileDownloadActivity.this, getString(R.string.FileDownloadActivity_3));
					FileDownloadActivity.this.finish();
				}

			} else if ((intent.getAction().equals(ACTION_DOWNLOAD_ERR))
					&& filebean.getId() == Integer.valueOf(intent.getStringExtra("FileId"))) {
				// On an error the screen stays open, with its progress bar still shown.
				ToastUtil.show(FileDownloadActivity.this, getString(R.string.FileDownloadActivity_1));

			}

		}
	}
}
