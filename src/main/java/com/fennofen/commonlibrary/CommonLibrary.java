/*
 * Builds a per-SSO-key token. It first loads a 10-character random string from app preferences, or
 * creates and stores one for that key. It then joins that string with device identifiers, the
 * library version and the current time into a '#'-separated record, which is encrypted and
 * Base64-encoded. Each call resets and refills the randomString field, so calls on one instance
 * share that state.
 */
package com.fennofen.commonlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.bouncycastle.util.encoders.Base64;

import unnamed.DeviceInfo;

public class CommonLibrary {

	private Context context;
	private String randomString;

	/**
	 * The preference file name is this prefix plus the ssoKey, so each key keeps its own stored
	 * random string.
	 */
	public static final String PREFERENCE_NAME = "MSSO";
	public static final String PREFERENCE_1 = "APP_RANDOM_STRING";
	public static final String LIBRARY_VERSION = "1.2";

	public static void main(String[] args) {

	}

	public CommonLibrary(Context context) {
		this.context = context;
		this.randomString = null;
	}

	/**
	 * Builds a '#'-separated device record, encrypts it with ssoKey minus its dashes, and returns
	 * it Base64-encoded. If encryption throws, an empty string is returned.
	 */
	public String getOTAC(String ssoKey) {

		// Cleared first so a value read for an earlier key is not reused when this key has nothing
		// stored.
		this.randomString = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					PREFERENCE_NAME + ssoKey, Context.MODE_PRIVATE);
			if (preferences.contains(PREFERENCE_1)) {
				this.randomString = preferences.getString(PREFERENCE_1, null);
			}
		} catch (Exception e) {
		}

		// A new value is made and saved only when nothing was stored or reading failed; later
		// calls with the same key reuse it.
		if (this.randomString == null) {
			try {
				String uuid = UUID.randomUUID().toString();
				// For example, "1b4e28ba-2fa1-11d2-883f-0016d3cca427" loses its dashes, and the
				// first 10 characters give "1b4e28ba2f".
				this.randomString = uuid.replace("-", "").substring(0, 10);

				SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME
						+ ssoKey, Context.MODE_PRIVATE).edit();
				editor.putString(PREFERENCE_1, randomString);
				editor.commit();
			} catch (Exception e) {
			}
		}

		DeviceInfo info = new DeviceInfo(this.context);
		// randomString is still null here only if generating or saving threw, and then the record
		// gets an empty field.
		String randString = randomString;
		if (randString == null)
			randString = "";

		// Missing or empty identifiers become the literal text "null", so no field in the record
		// is left blank.
		if (info.deviceId == null || info.deviceId.equals(""))
			info.deviceId = "null";
		if (info.subscriberId == null || info.subscriberId.equals(""))
			info.subscriberId = "null";
		if (info.pseudoId == null || info.pseudoId.equals(""))
			info.pseudoId = "null";
		if (info.fallbackId == null || info.fallbackId.equals(""))
			info.fallbackId = "null";
		if (info.manufacturer == null || info.manufacturer.equals(""))
			info.manufacturer = "null";
		if (info.model == null || info.model.equals(""))
			info.model = "null";

		// Record layout:
		// AND#deviceId|fallbackId|pseudoId#subscriberId#version#time#manufacturer#model#random#,
		// ending with '#'.
		info.placeholder = "AND#";
		info.placeholder = info.placeholder + info.deviceId + "|"
				+ info.fallbackId + "|" + info.pseudoId + "#";
		info.placeholder = info.placeholder + info.subscriberId + "#";
		info.placeholder = info.placeholder + LIBRARY_VERSION + "#";
		info.placeholder = info.placeholder
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
						System.currentTimeMillis())) + "#";
		info.placeholder = info.placeholder + info.manufacturer + "#";
		info.placeholder = info.placeholder + info.model + "#";
		info.placeholder = info.placeholder + randString + "#";

		String otc = info.placeholder;
		try {

			// Any failure during encoding or encryption makes the method return "" instead of the
			// plain record.
			otc = new String(Base64.encode(DeviceInfo.encrypt(ssoKey.replace(
					"-", ""), otc.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			otc = "";
		} catch (Exception e) {
			e.printStackTrace();
			otc = "";
		}
		return otc;
	}

}
