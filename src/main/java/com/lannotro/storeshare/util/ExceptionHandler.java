/*
 * Global uncaught-exception hook that first calls NetWorkUtils.exitFromProgram and then passes the
 * error on to the handler that was the default when this one was first created.
 */
package com.lannotro.storeshare.util;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	static ExceptionHandler mhandler;
	static Thread.UncaughtExceptionHandler defaultExceptionHandler;
	static Context contex;

	/**
	 * The Context is replaced on every call. The previous default handler is captured only on the
	 * first call.
	 */
	public static ExceptionHandler getInstance(Context con) {
		contex = con;
		if (mhandler == null) {
			mhandler = new ExceptionHandler();
			defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		return mhandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		NetWorkUtils.exitFromProgram(contex);
		defaultExceptionHandler.uncaughtException(thread, ex);
	}

}
