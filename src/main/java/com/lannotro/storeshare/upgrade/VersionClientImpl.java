/*
 * Queries the version endpoint with an HTTP GET and turns the JSON body into a
 * VersionClientResponse. Both constructors create an HttpClientHandler for the base URL and one
 * header set that is sent unchanged with every request: connection close, no cache, and the given
 * user agent under X-User-Agent. The four-argument getCurrentVersion delegates with domain ID -1,
 * which leaves domain_id out of the query.
 */
package com.lannotro.storeshare.upgrade;

import android.util.Log;

import com.lannotro.storeshare.upgrade.http.HttpClientHandler;
import com.lannotro.storeshare.upgrade.http.HttpHeaders;
import com.lannotro.storeshare.upgrade.http.HttpMethod;
import com.lannotro.storeshare.upgrade.http.HttpParams;
import com.lannotro.storeshare.upgrade.http.HttpResponseData;
import com.lannotro.storeshare.upgrade.utils.JSONUtil;

public class VersionClientImpl implements VersionClient {

	private static final String TAG = "VersionClientImpl";

	private static final String HTTP_X_USER_AGENT = "X-User-Agent";
	private static final String HTTP_CONNECTION = "Connection";
	private static final String HTTP_CONNECTION_CLOSE = "Close";
	private static final String HTTP_CACHE = "Cache";
	private static final String HTTP_NO_CACHE = "No-Cache";

	/**
	 * Resolved against the base URL given to the constructor.
	 */
	private static final String CLIENT_VERSION = "2/client/version";

	private HttpClientHandler client;
	private HttpHeaders headers;

	/**
	 * Create VersionClientImpl using default max connection.
	 * 
	 * @param serverUrl
	 * @param userAgent
	 */
	public VersionClientImpl(String serverUrl, String userAgent) {
		this.client = new HttpClientHandler(serverUrl);
		this.headers = new HttpHeaders();
		headers.put(HTTP_CONNECTION, HTTP_CONNECTION_CLOSE);
		headers.put(HTTP_CACHE, HTTP_NO_CACHE);
		headers.put(HTTP_X_USER_AGENT, userAgent);
	}

	/**
	 * Create VersionClientImpl using max connection.
	 * 
	 * @param url
	 * @param userAgent
	 * @param maxConnectionPerRoute
	 * @param maxTotalConnection
	 */
	public VersionClientImpl(String url, String userAgent,
			int maxConnectionPerRoute, int maxTotalConnection) {
		this.client = new HttpClientHandler(url, maxConnectionPerRoute,
				maxTotalConnection);
		this.headers = new HttpHeaders();
		headers.put(HTTP_CONNECTION, HTTP_CONNECTION_CLOSE);
		headers.put(HTTP_CACHE, HTTP_NO_CACHE);
		headers.put(HTTP_X_USER_AGENT, userAgent);
	}

	@Override
	public VersionClientResponse getCurrentVersion(int domainId, String clientType,
			String clientVersion, String os, String deviceModel) {

		HttpParams params = new HttpParams();

		// Only positive IDs are sent; 0 or -1 omits the parameter.
		if (domainId > 0) {
			// Each parameter value is passed as a one-element array.
			params.putParam("domain_id", new long[] { domainId });
		}
		params.putParam("client_type", new String[] { clientType });
		params.putParam("client_version", new String[] { clientVersion });

		Log.i(TAG, "==== Client Version ====");
		Log.i(TAG, clientType + " " + clientVersion);

		params.putParam("os", new String[] { os });
		params.putParam("device_model", new String[] { deviceModel });

		HttpResponseData resp = client.request(HttpMethod.GET,
				VersionClientImpl.CLIENT_VERSION, headers, params);

		// The body stream is parsed without any status check here; any exception from the request
		// or the parsing reaches the caller, and UpdateCheckTask treats it as a failed check.
		return JSONUtil.deSerialize(resp.getStream(), VersionClientResponse.class);
	}

	@Override
	public VersionClientResponse getCurrentVersion(String clientType,
			String clientVersion, String os, String deviceModel) {
		// -1 fails the domainId > 0 test, so no domain_id is sent.
		return getCurrentVersion(-1, clientType, clientVersion, os, deviceModel);
	}

}
