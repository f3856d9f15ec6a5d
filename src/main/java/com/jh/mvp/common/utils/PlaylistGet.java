/*
 * Finds the current user's playlist id in default shared preferences, keyed as "playlist_" plus
 * the user id. getPlaylistAsync does the lookup on a new thread and reports through
 * PlaylistObserver, while getLocalPlaylistId reads it on the caller's thread. Both record the id
 * and the key they used in static fields, so a later call can tell whether the cached id belongs
 * to the current user.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jh.mvp.BBStoryApplication;

import java.util.ArrayList;

public class PlaylistGet {

	private static final String TAG = "PlaylistGet";

	private static final String DEFAULT_NAME = "default";
	private static String mPlaylistId = null;
	private static String mPlaylistKey = null;

	
	/**
	 * The key is rebuilt on every call from the current user id, e.g. user id 42 gives
	 * playlist_42.
	 */
	private static String PLAYLIST_KEY = "playlist_";
	private static String getKey(){
		String id = BBStoryApplication.getInst().getUserId_2();
		String key = PLAYLIST_KEY + id;
		
		LogUtils.getInst().logD("getKey", key);
		return key;
	}

	private static String temp = "";

	/**
	 * Runs the preference lookup off the caller's thread, so onResult is called on this worker
	 * thread.
	 */
	static class ThreadGet extends Thread {

		PlaylistObserver mObserver;

		public ThreadGet(PlaylistObserver observer) {
			mObserver = observer;
		}

		@Override
		public void run() {
			String id = getPlayListId();
			LogUtils.getInst().logV(TAG, "id = " + id);
			// result is true only for a non-empty id; a null observer just drops the result.
			if (null != mObserver)
				mObserver.onResult(null != id && !"".equals(id), id);
			
		}

	}

	public static interface PlaylistObserver {
		public void onResult(boolean result, String id);
	}

	private static String createPlaylistId() {
		new ArrayList<String>();
		return temp;
	}

	private static String getPlaylistId() {
		return temp;
	}

	/**
	 * When nothing is stored it falls back to getPlaylistId, then createPlaylistId; both return
	 * temp, so with temp empty the id stays empty and nothing is written.
	 */
	private static String getPlayListId() {
		Context context = BBStoryApplication.getInst().getApplicationContext();
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		mPlaylistId = share.getString(getKey(), "");
		mPlaylistKey = getKey();
		if (null == mPlaylistId || "".equals(mPlaylistId)) {
			mPlaylistId = getPlaylistId();
			if (null == mPlaylistId || "".equals(mPlaylistId)) {
				mPlaylistId = createPlaylistId();
			}
			if(null != mPlaylistId && !"".equals(mPlaylistId)){
				share.edit().putString(getKey(), mPlaylistId).commit();
			}
		}

		return mPlaylistId;
	}

	public static void getPlaylistAsync(PlaylistObserver observer) {

		new ThreadGet(observer).start();
	}

	/**
	 * Returns the static id first when it belongs to the current user, then the stored one. Gives
	 * null, never "", when neither exists.
	 */
	public static String getLocalPlaylistId() {
		
		// Matching keys show the cached id was read for the current user; after a user switch the
		// key differs and preferences are read again.
		if (null != mPlaylistId && !"".equals(mPlaylistId) && getKey().equals(mPlaylistKey)) {
			return mPlaylistId;
		}
		Context context = BBStoryApplication.getInst().getApplicationContext();
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		mPlaylistId = share.getString(getKey(), "");
		mPlaylistKey = getKey();
		if(null != mPlaylistId && !"".equals(mPlaylistId)){
			return mPlaylistId;
		}
		return null;
	}

	private PlaylistGet() {

	}
}
