package com.task.killer.utils;

/**
 * Wrapper over android.util.Log. A message reaches it only when its priority (android.util.Log's
 * VERBOSE 2 to ASSERT 7) is at or above the filter level, so level 7 keeps all of these quiet.
 */
public class Log {

	private static int sFilterLevel = android.util.Log.VERBOSE;

	public static void setFilterLevel(int level) {
		sFilterLevel = level;
	}

	public static void v(String tag, String msg) {
		if (sFilterLevel <= android.util.Log.VERBOSE) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sFilterLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sFilterLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sFilterLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
