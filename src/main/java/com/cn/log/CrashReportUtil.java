package com.cn.log;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the stack trace of an uncaught exception to a file in the app's files folder, then hands
 * the exception on to the handler that was installed before.
 */
public class CrashReportUtil implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashReportUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public void onCreate() {
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportUtil) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stackTrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stackTrace));
		try {
			FileOutputStream out = mContext.openFileOutput("crash-" + System.currentTimeMillis() + ".log",
					Context.MODE_PRIVATE);
			out.write(stackTrace.toString().getBytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
