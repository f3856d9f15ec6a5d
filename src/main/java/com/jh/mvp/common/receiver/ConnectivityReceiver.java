/*
 * Listens for connectivity and airplane-mode broadcasts and passes each one to every registered
 * ConnectivityListener. register hooks the receiver up to a Context. registerListener and
 * unregisterListener manage the shared listener list, which may change at any time, even while a
 * broadcast is being delivered.
 */
package com.jh.mvp.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接收网络连接和飞行模式的变化，转告给注册的 ConnectivityListener。
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * A copy-on-write list lets a listener unregister itself inside its callback without breaking
	 * the loop that is delivering the broadcast.
	 */
	private final List<ConnectivityListener> mListeners = new CopyOnWriteArrayList<ConnectivityListener>();

	/**
	 * 注册接收 CONNECTIVITY_ACTION 和 AIRPLANE_MODE_CHANGED 广播。
	 */
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		context.registerReceiver(this, filter);
	}

	public void registerListener(ConnectivityListener listener) {
		// A null listener is ignored, and adding the same listener twice keeps one entry, so it is
		// called once per broadcast.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(ConnectivityListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
			// The new airplane-mode state comes from the "state" extra; if the extra is absent,
			// listeners are told it is off.
			boolean enabled = intent.getBooleanExtra("state", false);
			for (ConnectivityListener listener : mListeners) {
				listener.onAirplaneModeChanged(context, enabled);
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The state is read from the active network when the broadcast arrives, not from the
			// intent extras, so every listener sees the same connected or disconnected result.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			for (ConnectivityListener listener : mListeners) {
				if (info != null && info.isConnected()) {
					listener.onConnected(context, info.getType(), info);
				} else {
					listener.onDisconnected(context);
				}
			}
		}
	}
}
