/*
 * A lazily created singleton that forwards verbose, debug, info and error messages to
 * android.util.Log with the caller's tag.
 */
package com.jh.mvp.common.utils;

import android.util.Log;

/**
 * 日志工具，统一输出到 android.util.Log。
 */
public class LogUtils {

	private static LogUtils mInst;

	private LogUtils() {
	}

	public static synchronized LogUtils getInst() {
		if (mInst == null) {
			mInst = new LogUtils();
		}
		return mInst;
	}

	public void logV(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public void logD(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void logI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void logE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
