/*
 * Reads the active network from ConnectivityManager to answer whether any network, or Wi-Fi in
 * particular, is connected.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetworkUtils {

	/**
	 * 当前是否有已连接的网络。
	 */
	public static boolean isNetworkAvaliable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否为 Wi-Fi。
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or there is no active network; both public checks
		// then answer false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
