/*
 * Provides one process-wide Apache HttpClient, created on the first call and returned to every
 * later caller. The class lock guards creation, so concurrent first calls build only one client,
 * and the thread-safe connection manager lets several threads share it.
 */
package com.lannotro.storeshare.contactbackup.service;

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

/**
 * 单例HttpClient采用ThreadSafeClientConnManager线程安全类，支持https请求
 */
public class SingletonHttpClient {
	
	private static HttpClient client=null;
	
	private SingletonHttpClient(){}
	
	public static HttpClient getHttpClientInstance(){
		// The lock covers both the null check and the assignment, so two threads can't each see
		// null and build separate clients.
		synchronized (SingletonHttpClient.class) {
			if(client==null){
				HttpParams httpParams = new BasicHttpParams();
				
				//关闭Expect: 100-Continue
				HttpProtocolParams.setUseExpectContinue(httpParams, false);
				// Uses HTTP/1.1, with UTF-8 as the default content charset for entities that don't
				// set one.
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				
				SchemeRegistry schemeRegistry = new SchemeRegistry();  
		        // Maps http to port 80 and https to port 443 with the default SSL socket factory;
		        // these are the only two schemes registered.
		        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); //注册通用协议
		        schemeRegistry.register(new Scheme("https", sf, 443)); //注册https请求协议 
		        
		        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		        
		        client = new DefaultHttpClient(ccm, httpParams);
			}
		}
		return client;
	}
}
