/*
 * Checks a version server in the background and, back on the UI thread, offers the user an update.
 * doInBackground sends the app's version name, Android version name and device model through
 * VersionClientImpl, and keeps the response, package info and download URL in fields.
 * onPostExecute then shows an optional dialog, a non-cancelable forced dialog, or a "no update"
 * toast. The confirm buttons open the store page when there is no download URL or the URL contains
 * the package name. Otherwise they download the package, post a notification, and launch the
 * installer once the file is verified to be this app.
 */
package com.lannotro.storeshare.upgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lannotro.storeshare.upgrade.exception.SNCClientException;

import java.io.File;

import sg.com.velnelio.mystorage.android.R;

/**
 * Each instance runs once as an AsyncTask; its fields are written in doInBackground and read
 * afterwards by onPostExecute and the dialog listeners.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "UpdateCheckTask";
	private NotificationManager notificationManager;
	private Context mContext;
	private boolean mFromSetting;
	// 0 = no update, 1 = optional update, 2 = forced update
	private int mUpdateType = 0;
	private String mDownloadUrl;
	/**
	 * Set only for an optional update checked outside settings; it doubles as the
	 * shared-preferences key that records whether the user declined that version.
	 */
	private String mLatestVersion = null;
	private VersionClientResponse mVersionClientResponse;
	private PackageInfo mPackageInfo;

	/**
	 * fromSetting marks a check the user started: it shows optional updates even if declined
	 * before, and toasts when there is none.
	 */
	public UpdateCheckTask(Context context, boolean fromSetting) {
		this.mContext = context;
		mFromSetting = fromSetting;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Boolean needUpdate) {
		// needUpdate is true only when mUpdateType is 1 or 2, so a value of 0 never reaches this
		// switch.
		if (needUpdate) {
			switch (mUpdateType) {
			case 1:
				showUpdateDialog();
				break;
			case 2:
				showForceUpdateDialog();
				break;
			}
		} else if (mFromSetting) {
			// A null response leaves mUpdateType at 0, so a settings check then shows the "no
			// update" toast.
			switch (mUpdateType) {
			case 0:
				Toast.makeText(mContext, R.string.no_app_update, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	}

	@Override
	protected Boolean doInBackground(Void... arg) {
		// Kept in a field because updateNotification and the download callback use it later on the
		// UI thread.
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// The base URL comes from resources and the X-User-Agent header from getUserAgent; on
			// API 19 the os value sent is "Android4.4".
			VersionClient versionClient = new VersionClientImpl(mContext
					.getResources().getString(R.string.url_base_upgrade),
					getUserAgent());
			mPackageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			mVersionClientResponse = versionClient.getCurrentVersion("ANDROID", mPackageInfo.versionName, 
					getAndroidVersionName(Build.VERSION.SDK_INT), getDeviceModel());

			// A null response falls through to the final return false.
			if (mVersionClientResponse != null) {
				Log.d(TAG,
						"version client response:"
								+ mVersionClientResponse.toString());
				mDownloadUrl = mVersionClientResponse.getDownloadUrl();
				mUpdateType = mVersionClientResponse.getUpgrade();
				switch (mUpdateType) {
				case 0:
					return false;
				case 1: {
					if (mFromSetting) {
						return true;
					}
					// an optional update stays hidden once the user declined this version
					mLatestVersion = mVersionClientResponse.getLatestVersion();
					// The key is the version string itself with a default of true, so a version
					// never declined is shown. After Cancel stores false for "2.1", later checks
					// skip "2.1" but still show "2.2". An empty or missing latest version hides
					// the optional update.
					return !TextUtils.isEmpty(mLatestVersion) ? PreferenceManager
							.getDefaultSharedPreferences(mContext).getBoolean(
									mLatestVersion, true)
							: false;
				}
				case 2:
					return true;
				}
			}

		} catch (SNCClientException e) {
			Log.e(TAG, "VersionClient.getCurrentVersion error:" + e.toString());
			// -1 matches no case in onPostExecute, so a failed check stays silent even when
			// started from settings.
			mUpdateType = -1;
		} catch (Exception e) {
			Log.e(TAG, "versionClient.getCurrentVersion error:" + e.toString());
			mUpdateType = -1;
		}

		// Reached on a null response, an upgrade value other than 0, 1 or 2, or any exception.
		return false;
	}

	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mVersionClientResponse.getUpgradeTitle());
		builder.setMessage(mVersionClientResponse.getUpgradeSubTexts());
		builder.setOnCancelListener(null);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mPackageInfo != null)
							try {
								// With no download URL, the store app's details page for this
								// package is opened by its explicit activity class.
								if (TextUtils.isEmpty(mDownloadUrl)) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setClassName("com.android.vending",
											"com.android.vending.AssetBrowserActivity");
									i.setData(Uri.parse("market://details?id="
											+ mPackageInfo.packageName));
									mContext.startActivity(i);
								} else {
									// A download URL that contains the package name is treated as
									// a store link and opens the store; any other URL starts a
									// direct download.
									if (mDownloadUrl
											.contains(mPackageInfo.packageName)) {
										Intent i = new Intent(
												Intent.ACTION_VIEW);
										i.setClassName("com.android.vending",
												"com.android.vending.AssetBrowserActivity");
										i.setData(Uri
												.parse("market://details?id="
														+ mPackageInfo.packageName));
										mContext.startActivity(i);
									} else {
										startDownloadApp();
									}
								}
							} catch (ActivityNotFoundException e) {
								// If the store activity cannot be started, the same choice is
								// made, but the store page opens in the browser instead.
								if (TextUtils.isEmpty(mDownloadUrl)) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ mPackageInfo.packageName)));
								} else {
									if (mDownloadUrl
											.contains(mPackageInfo.packageName)) {
										mContext.startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id="
														+ mPackageInfo.packageName)));
									} else {
										startDownloadApp();
									}
								}
							}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records the decline under the version string so doInBackground skips
						// this version next time; from settings mLatestVersion is still null, so a
						// decline there is not stored.
						if (!TextUtils.isEmpty(mLatestVersion)) {
							PreferenceManager
									.getDefaultSharedPreferences(mContext)
									.edit()
									.putBoolean(mLatestVersion, false).commit();
						}
					}
				});

		builder.create().show();
	}

	public void showForceUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mVersionClientResponse.getUpgradeTitle());
		builder.setMessage(mVersionClientResponse.getUpgradeSubTexts());
		builder.setOnCancelListener(null);
		// Back and outside touches cannot dismiss the dialog.
		builder.setCancelable(false);
		// Held in a variable so the replacement button handler set after show() can call it.
		final DialogInterface.OnClickListener upgrade =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mPackageInfo != null)
							try {
								if (TextUtils.isEmpty(mDownloadUrl)) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setClassName("com.android.vending",
											"com.android.vending.AssetBrowserActivity");
									i.setData(Uri.parse("market://details?id="
											+ mPackageInfo.packageName));
									mContext.startActivity(i);
								} else {
									if (mDownloadUrl
											.contains(mPackageInfo.packageName)) {
										Intent i = new Intent(
												Intent.ACTION_VIEW);
										i.setClassName("com.android.vending",
												"com.android.vending.AssetBrowserActivity");
										i.setData(Uri
												.parse("market://details?id="
														+ mPackageInfo.packageName));
										mContext.startActivity(i);
									} else {
										startDownloadApp();
									}
								}
							} catch (ActivityNotFoundException e) {
								if (TextUtils.isEmpty(mDownloadUrl)) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ mPackageInfo.packageName)));
								} else {
									if (mDownloadUrl
											.contains(mPackageInfo.packageName)) {
										mContext.startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id="
														+ mPackageInfo.packageName)));
									} else {
										startDownloadApp();
									}
								}
							}

					}
				};
		builder.setPositiveButton(R.string.confirm, upgrade);

		// getButton only returns the button once show() has run, so the listener swap below must
		// come after it.
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The button leaves the dialog up: a forced update stays in force until the app is updated.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upgrade.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	private void updateNotification() {
		String strFormated = mContext.getResources().getString(
				R.string.pending_download_app);
		// Starts from a bare Notification with icon, ticker, time and auto-cancel; recoverBuilder
		// carries these into a builder that adds the app-name title and the text.
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = strFormated;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(mContext.getResources()
				.getString(R.string.app_name)).setContentText(strFormated).build();
		Log.d(TAG, " show notification ");
		// The string resource ID serves as the notification ID; the download callback cancels with
		// the same ID.
		notificationManager.notify(R.string.update_app_title, notification);
	}

	private void startDownloadApp() {
		// The notification is posted before the download task starts.
		updateNotification();
		DownloadUrlTask.OnDownloadCompleted lsn = new DownloadUrlTask.OnDownloadCompleted() {

			@Override
			public void onCompleted(int httpCode, String filePath) {
				Log.d(TAG, "DownloadUrlTask.OnDownloadCompleted,filePath:"
						+ filePath);
				// The pending notification is cleared on every completion, and the outcome is
				// judged by the file path alone.
				notificationManager.cancel(R.string.update_app_title);
				// An empty path, or a package with a different name, launches nothing.
				if (!TextUtils.isEmpty(filePath) && isPackageOfThisApp(filePath)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(filePath)),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}

			}
		};
		new DownloadUrlTask(mContext, mDownloadUrl, lsn).execute();

	}

	private boolean isPackageOfThisApp(String filePath) {
		PackageInfo archiveInfo = mContext.getPackageManager()
				.getPackageArchiveInfo(filePath, 0);
		// getPackageArchiveInfo yields null when the file cannot be parsed as a package, which is
		// handled like a name mismatch.
		if (archiveInfo == null
				|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
			Log.e(TAG, "downloaded package does not match this app:" + filePath);
			return false;
		}
		return true;
	}

	public static String getUserAgent() {
		// Example: model "X1" on API 19 gives "ANDROID/X1/Android4.4", since File.separator is "/"
		// on Android.
		StringBuilder strBuilder = new StringBuilder("ANDROID");
		strBuilder.append('/').append(Build.MODEL).append(File.separator)
				.append(getAndroidVersionName(Build.VERSION.SDK_INT));
		return strBuilder.toString();
	}

	public static String getAndroidVersionName(int versionCode) {
		// Returned unchanged for any level without a case below, including every level above
		// KITKAT.
		String name = "Android###";
		switch (versionCode) {
		case Build.VERSION_CODES.CUPCAKE:
			name = "Android1.3";
			break;
		case Build.VERSION_CODES.DONUT:
			name = "Android1.6";
			break;
		case Build.VERSION_CODES.ECLAIR:
			name = "Android2.0";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			name = "Android2.0.1";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			name = "Android2.1";
			break;
		case Build.VERSION_CODES.FROYO:
			name = "Android2.2";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			name = "Android2.3";
			break;
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			name = "Android2.3.3";
			break;
		case Build.VERSION_CODES.HONEYCOMB:
			name = "Android3.0";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR1:
			name = "Android3.1";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			name = "Android3.2";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			name = "Android4.0";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			name = "Android4.0.3";
			break;
		case Build.VERSION_CODES.JELLY_BEAN:
			name = "Android4.1";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR1:
			name = "Android4.2";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR2:
			name = "Android4.3";
			break;
		case Build.VERSION_CODES.KITKAT:
			name = "Android4.4";
			break;
		}
		return name;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
