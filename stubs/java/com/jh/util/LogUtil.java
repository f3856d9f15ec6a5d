// Stand-in for the maker's framework class com.jh.util.LogUtil: writes messages to the Android log.
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	private static final String TAG = "JH";

	private final String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	public static LogUtil newInstance(Context context) {
		return new LogUtil(context == null ? TAG : context.getClass().getSimpleName());
	}

	public static void println(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public void info(String message) {
		Log.i(tag, String.valueOf(message));
	}
}
