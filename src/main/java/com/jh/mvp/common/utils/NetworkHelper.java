/*
 * Answers whether a download, an upload or a push may happen now, using live connectivity from
 * NetworkUtils together with the user's switches in the default SharedPreferences. A switch that
 * was never set reads as on, which means Wi-Fi only. Picture and story downloads share one switch.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jh.mvp.BBStoryApplication;

/**
 * 按“设置”页面的开关判断当前能否下载、上传和推送。开关存放在默认的 SharedPreferences 中，
 * 键名与 SettingActivity 写入的一致；从未设置时与开关显示的默认值（打开）一致。
 */
public class NetworkHelper {

	/** 仅在 Wi-Fi 下下载（图片和故事） */
	public static final String KEY_DOWNLOAD_WIFI = "switcher_download_pic_wifi";
	/** 仅在 Wi-Fi 下上传 */
	public static final String KEY_UPLOAD_WIFI = "switcher_upload_pic_wifi";
	/** 接收推送消息 */
	public static final String KEY_PUSH_MSG = "switcher_push_msg";

	private static NetworkHelper mInst;

	private Context mContext;

	private NetworkHelper(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized NetworkHelper getInst() {
		if (mInst == null) {
			mInst = new NetworkHelper(BBStoryApplication.getInst());
		}
		return mInst;
	}

	public boolean isStoryCanDownload() {
		return isAllowed(KEY_DOWNLOAD_WIFI);
	}

	public boolean isPicCanDownload() {
		return isAllowed(KEY_DOWNLOAD_WIFI);
	}

	public boolean isStoryCanUpload() {
		return isAllowed(KEY_UPLOAD_WIFI);
	}

	public boolean isMsgCanPush() {
		return getPreferences().getBoolean(KEY_PUSH_MSG, true);
	}

	/**
	 * Needs a connection; with the Wi-Fi-only switch on, that connection must be Wi-Fi.
	 */
	private boolean isAllowed(String wifiOnlyKey) {
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			return false;
		}
		// With the Wi-Fi-only switch on, a mobile connection gives false; with it off, any
		// connection gives true.
		if (getPreferences().getBoolean(wifiOnlyKey, true)) {
			return NetworkUtils.isWifiConnected(mContext);
		}
		return true;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
}
