/*
 * Lazily builds one process-wide Apache HttpClient and hands the same instance to every caller.
 * The first call creates a thread-safe connection manager with plain "http" on port 80 and "https"
 * on port 443, and later calls return that client. The two int arguments are not read by the shown
 * code, so the first call's settings hold for the whole process.
 */
package com.lannotro.storeshare.upgrade.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SingletonHttpClient {

	private static HttpClient client = null;

	private SingletonHttpClient() {

	}

	/**
	 * Creation happens under the class lock, so concurrent first calls build at most one client.
	 */
	public static HttpClient getHttpClientInstance(int maxConnectionPerRoute,
			int totalMaxConnection) {
		synchronized (SingletonHttpClient.class) {
			if (client == null) {
				synchronized (SingletonHttpClient.class) {
					HttpParams httpParams = new BasicHttpParams();

					// With Expect: 100-continue turned off, request bodies go out at once instead
					// of waiting for an interim server reply.
					HttpProtocolParams.setUseExpectContinue(httpParams, false);
					HttpProtocolParams
							.setVersion(httpParams, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

					// Default factory verifies server certificates and host names
					SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http",
							PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", sf, 443));
					// A thread-safe connection manager lets many threads share the single client.
					ClientConnectionManager ccm = new ThreadSafeClientConnManager(
							httpParams, schemeRegistry);
					client = new DefaultHttpClient(ccm, httpParams);
				}
			}

		}
		return client;
	}
}
