/*
 * Sends the contact-sync HTTP requests: a gzip-compressed JSON upload by POST, a mapping upload by
 * PUT and an account-info GET. Each request method first calls init, which rebuilds the shared
 * headers from the application's client token and caches the context's resources. The methods then
 * copy those headers and add their own. URLs come from UrlMatchUtil.urlGet with a "_ts" seconds
 * timestamp as the query. The POST and PUT objects are kept in fields so the cancel methods can
 * abort a running request from another thread.
 */
package com.lannotro.storeshare.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.GZIPCompressUtil;

public class FileService {

	/**
	 * Set by init and overwritten on every request call.
	 */
	public Context context;
	public Resources resources;

	/**
	 * Rebuilt by init on each request; sendSysContact and sendSysContactMapping copy it so their
	 * extra headers never stay in the shared map.
	 */
	public HashMap<String, String> requestHeader;
	/**
	 * Held so canceSendSysContact can abort the upload while executePost is still running.
	 */
	public HttpPost httpPostUpLoadContacts;
	/**
	 * Held so cancesendSysContactMapping can abort the PUT started by sendSysContactMapping.
	 */
	public HttpPut httpPostPutContacts;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// The application context must be a StoreShareApplication, or the cast throws
		// ClassCastException before any header is built.
		this.context = context;
		StoreShareApplication app = (StoreShareApplication) context
				.getApplicationContext();
		StoreShareClient client = app.getClient();
		requestHeader = inits(client);
		resources = context.getResources();

	}

	/**
	 * 增加User-Agent header
	 * 
	 * @return
	 */
	public HashMap<String, String> inits(StoreShareClient client) {
		// Token, User-Agent and "Connection: close" form the base header set that every request in
		// this class sends.
		HashMap<String, String> netHeadParameter = new HashMap<String, String>();
		netHeadParameter.put("User-Agent", StoreShareUtil.getUserAgent());
		netHeadParameter.put("x-hydra-token", client.getToken());
		netHeadParameter.put("Connection", "close");

		return netHeadParameter;
	}

	public static HashMap<String, String> getRequestTime() {
		// Seconds since the epoch, made by integer division of milliseconds; for example
		// 1700000000123 ms becomes "1700000000".
		HashMap<String, String> requestTime = new HashMap<String, String>();
		requestTime.put("_ts",
				String.valueOf(System.currentTimeMillis() / 1000));
		return requestTime;
	}

	public String sendSysContact(Context context, String drivceId,
			String json) throws Exception {
		String resout = null;
		init(context);

		// A fresh map per call, so the gzip and JSON headers go only on this upload.
		HashMap<String, String> mrequestHeader = new HashMap<String, String>();
		mrequestHeader.putAll(requestHeader);
		mrequestHeader.put("device_type", "2");
		mrequestHeader.put("Content-Encoding", "gzip");
		mrequestHeader.put("Compression", "gzip");
		mrequestHeader.put("Accept-Encoding", "gzip");
		mrequestHeader.put("Content-type", "application/json");
		// A null device id is sent as an empty header value instead of skipping the header.
		mrequestHeader.put("device-identifier", drivceId == null? "":drivceId);// 手机的唯一ID

		String path = "/api/0/contact_sync";
		// urlGet appends ?_ts=...; only spaces left in the resulting URL are replaced with %20.
		path = UrlMatchUtil.urlGet(path, getRequestTime()).replaceAll(" ", "%20");
		// The JSON body is gzip-compressed to match the Content-Encoding header set above.
		httpPostUpLoadContacts = UrlConnectionUtil.getHttpPost1(path,
				mrequestHeader, null, GZIPCompressUtil.compressAsBytes(json));

		HttpResponse httpResponse = UrlConnectionUtil
				.executePost(httpPostUpLoadContacts);

		// Only 201 Created is read as success, and its body is expected to be gzip-compressed.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
			InputStream inputStream = null;
			inputStream = UrlConnectionUtil
					.getRequestInputStream(httpResponse);
			if (inputStream != null) {
				GZIPInputStream gzip = null;
				// If the GZIPInputStream constructor throws, gzip stays null, so the finally block
				// closes the raw stream instead.
				try {
					gzip = new GZIPInputStream(inputStream);
					resout = StringUtil.inputStream2String(gzip);
				} finally {
					if (gzip != null) {
						gzip.close();
					} else {
						inputStream.close();
					}
				}
			}
		} else {
			// Any status other than 201 yields the string "1404" rather than null; a 201 with no
			// stream yields null.
			resout = String.valueOf(1404);
		}
		return resout;
	}

	public void canceSendSysContact() {
		if (httpPostUpLoadContacts != null) {
			httpPostUpLoadContacts.abort();
		}
	}

	/**
	 * Returns true only when the PUT answers exactly 200; the body is the mapping JSON as given.
	 */
	public boolean sendSysContactMapping(Context context,
			String drivceId, String value) throws Exception {

		init(context);

		HashMap<String, String> mrequestHeader = new HashMap<String, String>();
		mrequestHeader.putAll(requestHeader);
		mrequestHeader.put("device-identifier", drivceId == null ? "" : drivceId);

		// The route comes from a string resource, unlike the fixed upload path.
		String path = resources.getString(R.string.contact_sync_route);
		path = UrlMatchUtil.urlGet(path, getRequestTime()).replaceAll(" ",
				"%20");
		Log.d("impl", path);
		httpPostPutContacts = UrlConnectionUtil.getHttpPut(path,
				mrequestHeader, null, value);
		int msg = UrlConnectionUtil.getRequestCode(UrlConnectionUtil
				.executePut(httpPostPutContacts));
		if (msg == 200) {
			return true;
		} else {
			return false;
		}
	}

	public void cancesendSysContactMapping() {
		if (httpPostPutContacts != null) {
			httpPostPutContacts.abort();
		}
	}

	/**
	 * Uses only the shared headers; a non-200 answer returns null, and a 200 body is parsed by
	 * Gson into UserInfor.
	 */
	public UserInfor getUserInfor(Context context) throws Exception {
		init(context);
		String path = resources.getString(R.string.file_account_infor);
		path = UrlMatchUtil.urlGet(path, getRequestTime());
		Log.d("impl", path);

		HttpGet httpGet = UrlConnectionUtil.getHttpGet(path, requestHeader);
		HttpResponse httpResponse = UrlConnectionUtil.executeGet(httpGet);

		InputStream inputStream = null;
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			inputStream = httpResponse.getEntity().getContent();

		if (inputStream != null) {
			try {
				Gson gson = new Gson();
				String json = StringUtil.inputStream2String(inputStream);
				Log.i("json", json);
				return gson.fromJson(json, new TypeToken<UserInfor>() {
				}.getType());
			} finally {
				inputStream.close();
			}
		} else {
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
	
		new FileService();
	
	}

}
