/*
 * Wraps the contact-backup HTTP calls: each execute method builds a fresh HttpClientWrapper, adds
 * form parameters, POSTs to a URL from getRequestURL with the shared requestHeaders, and turns the
 * response into a map, a string or a Reader. The constructor has to run first, because it takes
 * the device info, token and header map from StoreShareApplication and adds the token, user-agent
 * and "Connection: close" headers. Request exceptions are printed, not thrown, so a failed request
 * shows up as status 0 and a null or empty result. mPhoneInform is static, so each new instance
 * replaces the device map that every instance sees.
 */
package com.lannotro.storeshare.contactbackup.service;

import android.content.Context;
import android.content.res.Resources;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.contactbackup.ContactUtils;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landatro.javase.lang.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;

import sg.com.velnelio.mystorage.android.R;

public class NetService {
	public static final String TAG = "NetService";
	private Context mContext;
	/**
	 * Static, yet reassigned by every constructor call; executeBackupPost reads its os_name and
	 * os_version entries.
	 */
	private static HashMap<String, String> mPhoneInform = new HashMap<String, String>();
	private static Gson mGson;
	String TOKEN ;
	private boolean isUrlAddTime;
	private android.content.res.Resources mResources;
	private HashMap<String, String> requestHeaders;
	
	static {
		// Built once for all instances; only class fields marked @Expose take part in Gson
		// conversion.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	public NetService(Context context) {
		mContext = context;
		mPhoneInform = ((StoreShareApplication) mContext
				.getApplicationContext()).getPhoneIm();
		TOKEN = ((StoreShareApplication) mContext.getApplicationContext()).getClient().getToken();
		requestHeaders=((StoreShareApplication) mContext.getApplicationContext()).getNetHeaderParamter();
		// Changes the map the application returned, so every request from this instance carries
		// the session token under x-hydra-token.
		requestHeaders.put("x-hydra-token", TOKEN);
		requestHeaders.put("user-agent", StoreShareUtil.getUserAgent());
		requestHeaders.put("Connection", "close");
		mResources=mContext.getResources();
		// While this is false, getRequestURL adds no time query; nothing in this class sets it to
		// true.
		isUrlAddTime=false;
	}
	
	/**
	 * Sends contacts and device fields to the backup path and returns the server's JSON object as
	 * a string map, with "responseCode" always added from the HTTP status.
	 */
	public HashMap<String, String> executeBackupPost(String postBodystr,
			int type) throws InterruptedException {
		HashMap<String, String> returnBackupMap = new HashMap<String, String>();
		HttpClientWrapper client = new HttpClientWrapper();
		client.setRawEntity(true);
		client = addBackupParams(client, mPhoneInform, postBodystr, type);
		
		String path = mContext.getResources().getString(
				R.string.contact_backup_path);
		String URL = getRequestURL(path);
		HttpResponseData resp=null;
		try{
			resp=client.request(HttpMethod.POST,URL,requestHeaders);			
		}catch(Exception e){
			e.printStackTrace();
		}
		// Stays 0 when the request threw, so callers see responseCode "0".
		int statusCode = 0;
		String respData=null;
		if(resp!=null){
			statusCode=resp.getStatusCode();
			if(resp.getStream()!=null){
				respData=ContactUtils.streamToString(resp.getStream());
			}
		}
		
		try {
			Type typeToken = new TypeToken<HashMap<String, String>>() {
			}.getType();
			
			// A null body leaves the map empty, so the result holds only responseCode; a body
			// {"id":"7"} with status 200 gives {id=7, responseCode=200}.
			if (respData != null) {
				returnBackupMap = mGson.fromJson(respData, typeToken);
			}
		} catch (Exception e) {
			// If parsing throws, the map is still the empty one from the start, so only the status
			// comes back.
			e.printStackTrace();
			returnBackupMap.put("responseCode", String.valueOf(statusCode));
			return returnBackupMap;
		}
		returnBackupMap.put("responseCode", String.valueOf(statusCode));
		return returnBackupMap;
	}
	
	/**
	 * Posts the contacts string under "contacts" to a fixed path, not a resource, and returns the
	 * body only for status 200.
	 */
	public String executeContactRecordPost(String postBodystr) {
		HttpClientWrapper client = getHttpClientWrapper();
		client.addParam("contacts", postBodystr);
		String path = "api/1/contact/backup/info/";
		String URL = getRequestURL(path);
		
		HttpResponseData resp=null;
		try{
			resp=client.request(HttpMethod.POST,URL,requestHeaders);
		}catch(Exception e){
			e.printStackTrace();
		}
		String respData=null;
		int statusCode = 0;
		if (resp!=null) {
			statusCode = resp.getStatusCode();
		}
		InputStream returnStream = null;
		// Any exception while reading the body is printed and the method falls through to return
		// null.
		try {
			returnStream=resp.getStream();
			if(returnStream!=null){
				respData=ContactUtils.streamToString(returnStream);
			}
			if (statusCode == 200) {
				return respData;
			} else {
				ContactUtils.SysLog(TAG,
						"--executeContactRecordPost---HttpResponse return ......: "
								+respData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the item id under "id"; request errors are caught, so the status stays 0 and the
	 * result is null.
	 */
	public String executeDeleteItemPost(String postBodystr) throws Exception {
		HttpClientWrapper client = getHttpClientWrapper();
		client.addParam("id", postBodystr);		
		String path = mContext.getResources().getString(
				R.string.delete_item_path);
		String URL = getRequestURL(path);
		
		HttpResponseData resp=null;
		try{
			resp=client.request(HttpMethod.POST,URL,requestHeaders);
		}catch(Exception e){
			e.printStackTrace();
		}
		String respData=null;
		int statusCode = 0;				
		if (resp!=null) {
			statusCode = resp.getStatusCode();
		}
		// The guard is needed because resp is null when the request threw.
		InputStream returnStream = resp!=null ? resp.getStream() : null;
		if(returnStream!=null){
			respData=ContactUtils.streamToString(returnStream);
		}
		if (statusCode == 200) {
			return respData;
		} else {
			ContactUtils.SysLog(TAG, "HttpResponse return ......: "
					+ respData);
		}
		return null;
	}	
	
	/**
	 * Posts with no parameters to the history path; returns the body on 200, otherwise logs it and
	 * returns null.
	 */
	public String executeHistoryPost() throws IllegalStateException,
			IOException {
		HttpClientWrapper client = getHttpClientWrapper();
		String path = mContext.getResources().getString(
				R.string.contact_history_path);
		String URL = getRequestURL(path);
		HttpResponseData resp=null;
		try{
			resp=client.request(HttpMethod.POST,URL,requestHeaders);
		}catch(Exception e){
			e.printStackTrace();
		}
		String respData=null;
		int statusCode = 0;				
		if (resp!=null) {
			statusCode = resp.getStatusCode();
		}
		InputStream returnStream = resp!=null ? resp.getStream() : null;
		if(returnStream!=null){
			respData=ContactUtils.streamToString(returnStream);
		}
		if (statusCode == 200) {
			return respData;
		} else {
			ContactUtils.SysLog(TAG,
					"--.get history backup--HttpResponse return ......: "
							+ respData);
		}
		return null;
	}
	
	/**
	 * Sends record_id and, only on status 200, returns a Reader built by
	 * ContactUtils.streamToReader from the response stream; the caller reads the restored data
	 * from it.
	 */
	public Reader executeRestoreContactPost(String itemBackupTime )
			throws IllegalStateException, IOException {
		HttpClientWrapper client = getHttpClientWrapper();
		client.addParam("record_id", itemBackupTime);
		String path = mContext.getResources().getString(
				R.string.restore_contact_item);
		String URL = getRequestURL(path);
		HttpResponseData resp=null;
		try{
			resp=client.request(HttpMethod.POST,URL,requestHeaders);
		}catch(Exception e){
			e.printStackTrace();
		}
		int statusCode = 0;
		if(resp!=null){
			statusCode=resp.getStatusCode();
		}
		InputStream inputStream=null;
		Reader respJsonReader = null;
		String respData=null;
		// A 200 status can come only from a real response, so resp is non-null inside this branch.
		if (statusCode == 200) {
			inputStream = resp.getStream();
			respJsonReader = ContactUtils
					.streamToReader(inputStream);
		} else {
			// Any other status, including 0 from a failed request, is logged with its body and
			// gives a null Reader.
			inputStream = resp!=null ? resp.getStream() : null;
			if (inputStream != null) {
				respData = ContactUtils.streamToString(inputStream);
			}
			ContactUtils.SysLog(TAG,
					"...........get restore contact..HttpResponse return......"
							+ respData);
			respJsonReader = null;
		}
		return respJsonReader;
	}

	/**
	 * Adds os_name, os_version, device and type only when the map is non-empty: os_name is always
	 * sent as "Android", device takes the map's "os_name" value, and type goes as a decimal
	 * string, so 3 becomes "3". contacts is added whenever bodyString is non-null, and the same
	 * client is returned.
	 */
	private HttpClientWrapper addBackupParams(HttpClientWrapper client,
			HashMap<String, String> postBody, String bodyString, int type) {
		String device =null;
		String version =null;
		String model = "Android";
		if (postBody != null && postBody.size() > 0) {
			device = postBody.get("os_name");
			version = postBody.get("os_version");
			model = "Android";
			client.addParam("os_name",model);
			client.addParam("os_version",version);
			client.addParam("device", device);
			client.addParam("type", String.valueOf(type));
		}
		if (bodyString != null) {
			client.addParam("contacts", bodyString);
		}
		return client;
	}
	
	/**
	 * Chooses the base host by the version_type flag, makes sure exactly one slash joins it to the
	 * path, adds the optional time query and escapes spaces; host "srv" with path "a b/" gives
	 * "srv/a%20b/".
	 */
	private String getRequestURL(String path) {
		int id = R.string.url_base;
		if (!mResources.getBoolean(R.bool.version_type)) {//false =test true=online
			id = R.string.url_base_test;
		}
		String host = mResources.getString(id);

		if (StringUtil.isValid(host) && !host.endsWith("/")) {
			host += "/";
		}

		StringBuilder hostIp =new StringBuilder(host + path);

		if (isUrlAddTime) {
			hostIp.append("?" + ContactUtils.getRequestTime());
		}
		// Only spaces are escaped; every other character passes through unchanged.
		return hostIp.toString().replaceAll(" ", "%20");
	}

	/**
	 * A new wrapper per call keeps one request's parameters out of the next.
	 */
	private HttpClientWrapper getHttpClientWrapper() {
		return new HttpClientWrapper();
	}

}
