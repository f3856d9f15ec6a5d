/*
 * Lazily created singleton that stores ad strings by ID in the "ad_sp" SharedPreferences file, and
 * each write commits synchronously.
 */
package com.jh.mvp.ad.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告数据保存帮助类
 *
 */
@SuppressLint("CommitPrefEdits")
public class ADSpUtil {
	private static ADSpUtil instance;
	private SharedPreferences sp;
	private static Context context;
	private static String spName = "ad_sp";
	private ADSpUtil(Context context) {
		ADSpUtil.context = context;
	}
	
	/**
	 * The Context from the first call is kept for the life of the process, and the contexts of
	 * later calls are ignored.
	 */
	public static ADSpUtil getInstance(Context context) {
		if(null == instance) {
			instance = new ADSpUtil(context);
		}
		return instance;
	}
	
	private SharedPreferences getSp() {
		if(null == sp) {
			// The preferences are opened once, on first use, and then cached.
			sp = context.getSharedPreferences(spName, Context.MODE_APPEND);
		}
		return sp;
	}
	
	public void commitADData(String id, String object) {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(id, object);
		edit.commit();
	}
	
	public String getADDataWithStoryId(String id) {
		// Returns an empty string when nothing is stored under the ID.
		return getSp().getString(id, "");
	}

	public void clearADDatas() {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.clear().commit();
	}
	
	public void clearADDataWithId(String id) {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(id).commit();
	}
}
