/*
 * Static helpers for the contact backup code: building dialogs, logging under one shared tag,
 * reformatting and stamping times, reading UTF-8 streams, and checking the network. None of them
 * keep state between calls.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

import sg.com.velnelio.mystorage.android.cloud.util.DateUtil;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

public class ContactUtils {
	/**
	 * Every SysLog line is logged under this tag, and the caller's tag goes into the message text.
	 */
	public static final String PREFIX = "Contact_Backup_Reset";

	public static Dialog createCustomisedDialog(Activity mActivity,
			int fullScreenView, int dialogId) {
		Dialog customisedDialog = new Dialog(mActivity, fullScreenView);
		customisedDialog.setContentView(dialogId);
		return customisedDialog;
	}
	public static void SysLog(String tag, String message){
		Log.i(PREFIX, tag+"  : "+message);
	}
	
	public static String convertDateFormat(String backupDate) {
		return DateUtil.convert(backupDate, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String getDefaultDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	public static String getRequestTime() {
		String requestTime ;
		// Whole seconds since the epoch, because integer division drops the milliseconds:
		// 1700000000999 ms gives "_ts1700000000".
		requestTime = "_ts"+String.valueOf(System.currentTimeMillis()/1000L);
		return new StringBuilder(requestTime).toString();
	}
	
	/**
	 * Line breaks are lost because readLine strips them and each line is appended directly, so
	 * "a\nb" becomes "ab". On an IOException the text read so far is returned, and the stream is
	 * closed either way.
	 */
	public static String streamToString(InputStream contactinfo, int buffer_size){
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(contactinfo, "UTF-8"),buffer_size);
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			StreamUtil.close(contactinfo);
		}
		SysLog("****", " length :"+sb.toString().length());
		return sb.toString();
	}
	
	public static String streamToString(InputStream contactinfo){
		return streamToString(contactinfo, 1024);
	}

	/**
	 * Returns null only when building the reader throws. Closing the returned reader is left to
	 * the caller.
	 */
	public static Reader streamToReader(InputStream objectStream) {
		try {
			return new BufferedReader(new InputStreamReader(objectStream, "UTF-8"), 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean isNetworkUsable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// False both when there is no active network and when the active one reports itself
		// unavailable.
		return networkInfo != null && networkInfo.isAvailable();
	}
	
	
}
