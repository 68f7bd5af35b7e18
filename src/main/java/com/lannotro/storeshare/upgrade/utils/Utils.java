package com.lannotro.storeshare.upgrade.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Utils {
	private static String TAG = "Utils";

	public static String getFileName(String fileRemoteAbsolutePath) {
		String fileName = null;

		if (TextUtils.isEmpty(fileRemoteAbsolutePath)) {
			fileName = "";
		} else {
			fileName = null;

			int i = fileRemoteAbsolutePath.lastIndexOf(File.separator);
			if (i >= 0 && i < fileRemoteAbsolutePath.length()) {
				fileName = fileRemoteAbsolutePath.substring(i + 1);
			}
		}
		return fileName;
	}

	public static String generateCacheFile(Context ctx,
			String fileRemoteAbsolutePath) {
		String resFullPath = null;
		String parent;
		try {
			File file = new File(fileRemoteAbsolutePath);
			parent = file.getParent();

			File cahce = getFileCacheDir(ctx);
			String folder = cahce.getAbsolutePath();
			if (parent != null) {
				folder = folder + parent;
			}

			File create = new File(folder);
			if (!create.exists()) {
				create.mkdirs();
			}

			// With the '/', finalize the destination directory
			if (!folder.endsWith(File.separator)) {
				folder = folder + File.separator;
			}

			resFullPath = folder + file.getName();

		} catch (Exception e) {
			Log.e(TAG, "generateCacheFile remotePath:" + fileRemoteAbsolutePath
					+ " error: " + e.toString());
		}
		return resFullPath;
	}

	/**
	 * Get folder of cache directory
	 * 
	 * @param context
	 * @return
	 */
	public static File getFileCacheDir(Context context) {
		String cachePath = getCachePath(context);
		File file = new File(cachePath);
		if (!file.exists()) {
			synchronized (Utils.class) {
				if (!file.mkdirs()) {
					Log.v(TAG, "Make cache dir failed: " + cachePath);
				}
			}
		}

		return new File(cachePath);
	}

	/**
	 * Gets the root cache directory for the app. If the SD card
	 * (EXTERNAL_STORAGE) is present, that external cache directory is
	 * returned. Else the standard internal cache will be used instead. Both
	 * directories depend on the app package name: packageName/cache
	 * 
	 * @return path of the cache directory
	 */
	public static String getCachePath(Context context) {
		String cachePath = null;

		if (context == null) {
			cachePath = "";
		} else {

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// Try to locate the external cache
				File externalCacheDir = getExternalCacheDir(context);
				if (externalCacheDir != null) {
					cachePath = externalCacheDir.getPath();
				} else {
					Log.v(TAG,
							"getCachePath: getExternalCacheDir() error: "
									+ externalCacheDir);
				}
			}

			if (TextUtils.isEmpty(cachePath)) {
				File cacheDir = context.getCacheDir();
				if (cacheDir != null) {
					cachePath = cacheDir.getPath();
				}
			}

			if (TextUtils.isEmpty(cachePath)) {
				Log.v(TAG, "getCachePath: error: " + cachePath);
				cachePath = "";
			}
		}
		return cachePath;
	}

	/**
	 * Get {@link File} of external cache
	 * 
	 * @param context
	 * @return File
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static File getExternalCacheDir(Context context) {
		File cacheDirFile = null;

		if (hasFroyo()) {
			// Android 2.2 or higher
			cacheDirFile = context.getExternalCacheDir();
		} else {
			// Before 2.2
			// <external storage>/Android/data/<package>/cache/
			String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			cacheDirFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + cacheDir);
		}

		return cacheDirFile;
	}

	/**
	 * Check if OS version is Froyo (API 8) or later
	 * 
	 * @return boolean
	 */
	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

}
