/*
 * Holds one shared Android Context in a lazily created singleton. getContext returns null until
 * setContextService has been called.
 */
package com.lannotro.storeshare.util;

import android.content.Context;

public class ContextService {
	private static ContextService service;
	private Context mContext;
	
	private ContextService(){
		
	}
	
	public static synchronized ContextService getInstance(){
		if(service == null){
			service = new ContextService();
		}
		return service;
	}
	
	public synchronized void setContextService(Context context){
		mContext = context;
	}
	
	public synchronized Context getContext(){
		return mContext;
	}

}
