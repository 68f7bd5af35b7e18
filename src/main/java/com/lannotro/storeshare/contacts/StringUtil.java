/*
 * String helpers for number formatting, stream reading, Base64, simple pattern checks, file names
 * and sizes, array symmetric difference and URL encoding. The encoders split on "/",
 * percent-encode each segment with UTF-8 and turn URLEncoder's "+" into "%20". All methods are
 * static and keep no state.
 */
package com.lannotro.storeshare.contacts;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Patterns for getFloat: two and four decimal places.
	 */
	public static final String floatFormatTwoStr = "0.00";
	public static final String floatFormatFureStr = "0.0000";

	/**
	 * For example getFloat(1.5f, "0.00") gives "1.50"; DecimalFormat rounds half-even by default.
	 */
	public static String getFloat(float vlue, String formatStr) {
		String retstr = null;
		DecimalFormat df = new DecimalFormat(formatStr);
		retstr = df.format(vlue);
		return retstr;
	}

	/**
	 * Lines are joined with no separator, so line breaks are lost; the default charset is used and
	 * the stream is left open for the caller to close.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		StringBuffer out = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			out.append(line);
		}
		return out.toString();
	}

	// 将传入的字符串返回为base64编码字符串
	public static String getBASE64(String s) {
		String s1;
		if (s == null) {
			s1 = null;
			return s1;
		}
		// Base64.DEFAULT wraps long output and ends it with a newline; the input bytes use the
		// platform default charset.
		byte[] b = Base64.encode(s.getBytes(), Base64.DEFAULT);

		s1 = new String(b);

		return s1;
	}

	public static boolean isNumeric(String str) {
		// "[0-9]*" also matches the empty string, so isNumeric("") returns true; a null argument
		// throws NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBb2312(String str) {
		// True only when every character lies in U+4E00..U+9FA5; the "+" makes the empty string
		// false.
		String march = "^[\u4e00-\u9fa5]+$";
		if (str.matches(march)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取消字符串首尾空格
	 * 
	 * @param vlaue
	 * @return
	 */
	public static String noStartEndSpace(String vlaue) {
		String trimmed;
		// trim() removes leading and trailing characters up to U+0020, spaces included; a null
		// value throws NullPointerException.
		trimmed = vlaue.trim();
		while (trimmed.startsWith(" ")) {
			int l = trimmed.length();
			trimmed = trimmed.substring(1, l).trim();
		}
		while (trimmed.endsWith(" ")) {
			int l = trimmed.length();
			trimmed = trimmed.substring(0, l - 1).trim();
		}
		return trimmed;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String getFormatSize(Float size) {
		String danwei;
		float baoMIng = 0;

		// Below 1048576 bytes the result is in KB, else in MB; 1536 gives "1.50KB" and 3145728
		// gives "3.00MB".
		if (size < 1048576) {
			danwei = "KB";
			baoMIng = size / 1024;
		} else {
			danwei = "MB";
			baoMIng = size / 1024 / 1024;
		}
		String format = StringUtil
				.getFloat(baoMIng, StringUtil.floatFormatTwoStr)
				+ danwei;

		return format;
	}

	/**
	 * 获取文件后缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getHouZhui(String fileName) {
		String pf;
		// "Photo.JPG" gives "jpg" and a name without a dot gives ""; split drops trailing empty
		// parts, so "name." gives "name".
		if (fileName.contains(".")) {
			String[] t = fileName.split("\\.");
			pf = t[t.length - 1].toLowerCase();
		} else {
			pf = "";
		}
		return pf;
	}



	/**
	 * 对称差集，返回只在arr1或arr2其中一个里出现的元素。
	 * 
	 * @param arr1
	 * @param arr2
	 * @return
	 */
	public static String[] minus(String[] arr1, String[] arr2) {
		LinkedList<String> list = new LinkedList<String>();
		LinkedList<String> history = new LinkedList<String>();
		String[] longerArr = arr1;
		String[] shorterArr = arr2;
		// After this swap longerArr holds the array that is not longer (arr1 on a tie) and
		// shorterArr the other one.
		if (arr1.length > arr2.length) {
			longerArr = arr2;
			shorterArr = arr1;
		}
		for (String str : longerArr) {
			if (!list.contains(str)) {
				list.add(str);
			}
		}
		// Shared items are removed once; history stops a repeated item from being added back. For
		// {a,b} and {b,c,d} the result is [a,c,d].
		for (String str : shorterArr) {
			if (list.contains(str) && !history.contains(str)) {
				history.add(str);
				list.remove(str);
			} else {
				if (!history.contains(str)) {
					list.add(str);
					history.add(str);
				}
			}
		}
		// The empty array only supplies the type; toArray allocates one of the right size.
		String[] result = {};
		return list.toArray(result);
	}

	public static String encodeUrl(String mUrl) throws Exception {
		StringBuilder sBuilder = new StringBuilder();
		String[] res;
		if (mUrl == null) {
			return null;
		} else {
			res = mUrl.split("/");
			String resEncode;
			// A URL with no "/" is appended unencoded, but the final replace still turns any "+"
			// into "%20".
			if (res.length == 1) {
				sBuilder.append(res[0]);
			} else {
				for (String string : res) {
					if (string.indexOf("http:") > -1) {
						resEncode = string;
					} else {
						resEncode = URLEncoder.encode(string, "UTF-8");
					}
					sBuilder.append(resEncode).append("/");
				}
				// The loop leaves a trailing "/", which is removed unless the input itself ended
				// with one.
				if (!mUrl.endsWith("/")) {
					sBuilder.deleteCharAt(sBuilder.length() - 1);
				}
			}
		}
		return sBuilder.toString().replaceAll("\\+", "%20");
	}

	public static String encodePath(String mPath) throws Exception {
		// "/" is returned unchanged; "/a b/c" becomes "/a%20b/c" because the leading empty part
		// keeps the first slash.
		if (!mPath.equals("/")) {
			StringBuilder sBuilder = new StringBuilder();
			String[] array = mPath.split("/");
			for (String s : array) {
				sBuilder.append(URLEncoder.encode(s, "UTF-8")).append("/");
			}
			if (!mPath.endsWith("/")) {
				sBuilder = sBuilder.deleteCharAt(sBuilder.length() - 1);
			}
			mPath = sBuilder.toString().replaceAll("\\+", "%20");
		}
		return mPath;
	}

	/**
	 * Entry order follows HashMap iteration; an empty map gives "".
	 */
	public static String encodeURLParams(HashMap<String, String> params)
			throws Exception {
		StringBuilder pathBuilder = new StringBuilder();
		Set<Map.Entry<String, String>> paramSet = params.entrySet();

		for (Map.Entry<String, String> param : paramSet) {
			pathBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"))
					.append("&");
		}
		if (pathBuilder.length() > 0) {
			pathBuilder.deleteCharAt(pathBuilder.length() - 1);
		}
		return pathBuilder.toString();
	};
}
