/*
 * Builds request URLs from a base server chosen by Cons.getDabao(), a path and URL-encoded query
 * parameters. urlGet adds the query only for a non-empty map, and otherwise uses urlSimple.
 */
package com.lannotro.storeshare.contacts;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UrlMatchUtil {
	
	//TEST
	public static String baseServerTest = "http://testadmin.sync.example/";
	//LIAN
	public static String baseServerLian = "http://sitadmin.sync.example/";
	//DEV
	public static String baseServerDev = "http://devadmin.sync.example/";
	//STAGE
	public static String baseServerStg = "http://stageadmin.sync.example/";
	//APP DEMO：
	public static String baseServerDemo = "http://sit2admin.sync.example/";
	//TRUE
	public static String baseServerTrue = "http://trueadmin.sync.example/";
	
	/**
	 * Values 1 to 6 select the six bases in order; any other value falls back to baseServerLian,
	 * as 2 does.
	 */
	static String getURL(){
		if(Cons.getDabao()==1){
			return baseServerTest;
		}else if(Cons.getDabao()==2){
			return baseServerLian;
		}else if(Cons.getDabao()==3){
			return baseServerDev;
		}else if(Cons.getDabao()==4){
			return baseServerStg;
		}else if(Cons.getDabao()==5){
			return baseServerDemo;
		}else if(Cons.getDabao()==6){
			return baseServerTrue;
		}

		return baseServerLian;
		
	}

	
	/**
	 * A null path yields the base URL alone.
	 */
	public static String urlSimple(String houPath){
		return houPath !=null ? getURL()+houPath:getURL();
		
	}
	
	/**
	 * For path "api/x" and {"_ts":"1700000000"} the result is base + "api/x?_ts=1700000000".
	 */
	public static String urlGet(String houPath, Map<String, String> body)throws Exception {
		if (body != null && !body.isEmpty()) {
			StringBuilder builder = new StringBuilder(getURL() + houPath + "?");
			builder.append(getParams(body));
			return builder.toString();
		} else {
			return urlSimple(houPath);
		}
	}

	public static String urlPost(String houPath) throws Exception {
			StringBuilder builder = new StringBuilder(getURL() + houPath);
		return builder.toString();
	}

	/**
	 * The map must be non-empty, since deleting the trailing "&" of an empty builder would throw;
	 * URLEncoder turns spaces into "+", so later space replacing affects only the path.
	 */
	private static StringBuilder getParams(Map<String, String> params) throws Exception {
		StringBuilder pathBuilder = new StringBuilder();
		Set<Entry<String, String>> paramSet = params.entrySet();

		for (Entry<String, String> param : paramSet) {
			pathBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append("&");
		}
		pathBuilder.deleteCharAt(pathBuilder.length()-1);
		return pathBuilder;
	}

}
