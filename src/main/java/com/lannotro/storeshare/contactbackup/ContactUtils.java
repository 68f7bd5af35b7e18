package com.lannotro.storeshare.contactbackup;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.util.Log;

import com.landatro.javase.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtils {
	/**
	 * Log tag for every SysLog line, so the output of all the dump helpers can be filtered by this
	 * one tag.
	 */
	public static final String PREFIX = "Contact_Bake_Reset";
	
	/**
	 * Base address of the backup server; getContactBakeupServer returns it unchanged.
	 */
	public static final String CONTACT_BAKEUP_SERVER = "http://backup-server.example/";
	public static String getContactBakeupServer() {
		return CONTACT_BAKEUP_SERVER;
	}

	/**
	 * Builds a Dialog on the given activity with the given theme and sets the layout resource as
	 * its content; showing it is left to the caller.
	 */
	protected static Dialog createCustomisedDialog(Activity activity,int themeId,int layoutId) {
		Dialog appDialog = new Dialog(activity, themeId);
		appDialog.setContentView(layoutId);
		return appDialog;
	} 
	
	/**
	 * get the network status
	 * @param context
	 * @return
	 */
	public static boolean isNetworkUsable(Context context) {
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// mapped to false instead of being dereferenced.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? false : info.isAvailable();
	}
	
	public static String streamToString(InputStream is) {
		// Delegates with a 1024-character reader buffer.
		return streamToString(is, 1024);
	}
	/**
	 * reads the stream as UTF-8 text and closes it
	 * @param is        inputStream
	 * @param capacity  reader buffer size
	 * @return string
	 */
	public static String streamToString(InputStream is, int capacity) {  
		StringBuffer sb = new StringBuffer();
		try {
			// readLine strips both "\n" and "\r\n" terminators, so the lines are joined with no
			// separator of any kind.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is,"UTF-8"), capacity);
			String s = null;
			while ((s = bufferedReader.readLine()) != null) {
				sb.append(s);// will clear '\n'
			}
		} catch (IOException e) {
			// On a read error any partial text is discarded and null is returned, so callers must
			// handle a null result.
			e.printStackTrace();
			return null;
		} finally {
			// The finally block hands the stream to StreamUtil.close on both the success path and
			// the error path, so the caller must not read from it afterwards.
			StreamUtil.close(is);
		}
		SysLog("****", " length :" + sb.toString().length());
		return sb.toString();
	}
	
	public static Reader streamToReader(InputStream is) {  
		BufferedReader bufferedReader = null;
		try {
			// The stream is wrapped but not read or closed, so ownership passes to whoever holds
			// the returned reader, and closing that reader also closes the stream. If building the
			// UTF-8 reader throws, the trace is printed and null is returned.
			bufferedReader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 1024);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return bufferedReader;
	}
	/**
	 * replaces \\uXXXX escapes in the string with the characters they stand for
	 * @param str
	 * @return
	 */
	public static String unicodeToString(String str) {
		// Group 1 is the whole escape (backslash, 'u' and four hex digits) and group 2 is just the
		// four digits.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}
	/**
	 * removes '-', '*', '|' and '?' from phone numbers
	 */
	public static String matchString(String str,String MIMETYPE) {
		//vnd.android.cursor.item/phone_v2
		if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(MIMETYPE)) {
			//Contacts Phone filter
			Pattern p = Pattern.compile("[-|*|\\|?]");
			// Only phone rows get here. For example, "555-12*3?" becomes "555123".
			Matcher m = p.matcher(str);
			str = m.replaceAll("");
		}
		// Any other MIME type, including null, leaves the value unchanged.
		return str;
	}
	/**
	 * get the request time      _ts
	 * @return
	 */
	public static String getRequestTime() {
		String args = "_ts";
		// Integer division drops the milliseconds, so 5999 ms gives "_ts5".
		String _ts = String.valueOf(System.currentTimeMillis()/1000);
		StringBuilder sb = new StringBuilder(args + _ts);
		return sb.toString();
	}
	/**
	 * formats a yyyyMMddHHmmss... string as yyyy-MM-dd HH:mm:ss...
	 * @param datetime
	 */
	public static String getStringToDate(String datetime) {
		StringBuffer sb = new StringBuffer();
		// At least 14 characters are needed; null or shorter input is returned as it is.
		if(datetime != null && datetime.length() > 13) {
			// Example: "12345678901234" becomes "1234-56-78 90:12:34". Any characters past the
			// fourteenth stay attached to the seconds, so a 17-character input keeps 5 characters
			// there.
			sb.append(datetime.substring(0,4)).append("-").append(datetime.substring(4,6)).append("-").append(datetime.substring(6,8))
			.append(" ").append(datetime.substring(8,10)).append(":").append(datetime.substring(10,12)).append(":")
			.append(datetime.substring(12, datetime.length()));
			datetime = sb.toString();
		}
		return datetime;
	}
	public static String getDefaultDate() {
		// Uses the default locale and time zone, and gives the same layout that getStringToDate
		// produces.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sd.format(new Date());
	}
	   /**
     * this is for test
     * @param result
     */
    public static void dumpJSonData(HashMap<String, ArrayList<VCardProtocol>> result) {
    	// i numbers the entries in log order, which follows HashMap iteration order, not insertion
    	// order.
    	int i = 0;
        // A null or empty map logs nothing.
        if (result != null && result.size() > 0) {
            for (Map.Entry<String, ArrayList<VCardProtocol>> list : result.entrySet()) {
                String key = list.getKey();
                SysLog(" " + i, "  key-- :" + key);
                i++;
                ArrayList<VCardProtocol> uList = list.getValue();
                dumpContactList(uList);
            }
        }
    }
    	public static void dumpMapData(HashMap<String, Integer> result) {
    		int i = 0;
    		if (result != null && result.size() > 0) {
    			for (Map.Entry<String, Integer> list : result.entrySet()) {
    				String key = list.getKey();
    				SysLog(" " + i, "  key-- :" + key + "; value-- " +  String.valueOf(list.getValue()));
    				i++;
    			}
    		}
    	}

    public static void dumpArrayListData(ArrayList<String[]> result) {
    	// The strings of each array are logged one per line, and a dashed line then closes the
    	// group.
    	for(int i = 0;i < result.size();i ++) {
    		String[] str = result.get(i);
    		for(String s : str) {
    			SysLog("TAG","dump  json from servcer" + s);
    		}
    		SysLog("TAG", "------------------------------");
    	}
    }
    
    public static void dumpContactList(ArrayList<VCardProtocol> uList) {
    	if (uList != null && uList.size() > 0) {
    		for (int i = 0; i < uList.size(); i++) {
    			VCardProtocol vc = (VCardProtocol) uList.get(i);
    			// Each contact goes to dumpContactInfo and is followed by a blank log line as a
    			// separator.
    			dumpContactInfo(" ", vc);
    			SysLog("  ", "    ");
    		}
    	}
    	
    }
    public static void dumpContactInfo(String TAG, VCardProtocol vc) {
    }
    
    private static String getAddress(HashMap address) {
    	// A null map gives null. Missing keys show up as "null" in the text, and a non-String
    	// value under one of the five keys throws ClassCastException.
    	String addr = null;
    	if(address != null) {
    		 String postalStreet = (String) address.get("street");
    		 String postalRegion =(String) address.get("region");
    		 String postalCity = (String) address.get("city");
    		 String postalCountry = (String) address.get("country");
    		 String postalCode = (String) address.get("code");
    		 addr = "postalStreet : " + postalStreet + " postalRegion : " + postalRegion + " postalCity : " + postalCity + " postalCountry " + postalCountry + " postalCode : "+ postalCode;
    	}
		return addr;
    }

    public static void SysLog(String TAG, String str) {
        // Logs at info level under PREFIX, with the caller's TAG moved into the message text.
        Log.i(PREFIX, TAG +"  : "+ str );
    }
    
    public static void SysLog2(String TAG, String str) {
    	// Same format as SysLog, but under the fixed "ContactPhone" tag.
    	Log.i("ContactPhone", TAG +"  : "+ str );
    }
}
