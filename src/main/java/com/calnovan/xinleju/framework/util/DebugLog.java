/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message logs as "null". It also has a hook that logs any uncaught exception before passing it
 * on.
 */
package com.calnovan.xinleju.framework.util;

import android.content.Context;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 日志输出（android.util.Log）；未捕获的异常先记录再交给原来的处理器。
 */
public final class DebugLog {

	/**
	 * Tag used for the uncaught-exception log line.
	 */
	private static final String TAG = DebugLog.class.getSimpleName();

	private DebugLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * 记录未捕获的异常，然后交给系统原有的处理器（进程照常结束）。
	 */
	public static void registerUncaughtExceptionHandler(Context context) {
		// The previous handler is read at call time and kept by the new one; handlers set later
		// replace this one, and the earlier one still runs after logging.
		final UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
				// With no earlier handler, the exception is only logged.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
