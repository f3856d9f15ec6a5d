/*
 * Callbacks that ConnectivityReceiver.onReceive calls on each registered listener; each
 * connectivity broadcast leads to exactly one of onConnected or onDisconnected.
 */
package com.jh.mvp.common.receiver;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 网络连接变化的监听，通过 ConnectivityReceiver.registerListener 注册。
 */
public interface ConnectivityListener {

	/**
	 * @param connectionType ConnectivityManager.TYPE_* of the connected network
	 */
	void onConnected(Context ctx, int connectionType, NetworkInfo networkInfo);

	void onDisconnected(Context ctx);

	void onAirplaneModeChanged(Context ctx, boolean enabled);
}
