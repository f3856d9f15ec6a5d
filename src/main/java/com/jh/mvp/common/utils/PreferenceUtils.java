/*
 * Thin wrappers over SharedPreferences that apply fixed defaults on read and commit every write
 * synchronously. String sets are copied in both directions, so a set the caller holds is never the
 * instance the preferences keep.
 */
package com.jh.mvp.common.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 的读写工具，写入立即提交。
 */
public class PreferenceUtils {

	public static int getInt(SharedPreferences sp, String key) {
		// A missing key reads as 0, and getString below returns null for a missing key.
		return sp.getInt(key, 0);
	}

	public static void putInt(SharedPreferences sp, String key, int value) {
		// commit writes to disk before returning, so avoid calling these on the main thread in
		// tight loops.
		sp.edit().putInt(key, value).commit();
	}

	public static String getString(SharedPreferences sp, String key) {
		return sp.getString(key, null);
	}

	public static void putString(SharedPreferences sp, String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Returns a copy, so the caller may change it and store it back with putStringSet.
	 */
	public static Set<String> getStringSet(SharedPreferences sp, String key, Set<String> defValues) {
		Set<String> values = sp.getStringSet(key, null);
		if (values == null) {
			return defValues;
		}
		return new HashSet<String>(values);
	}

	public static void putStringSet(SharedPreferences sp, String key, Set<String> values) {
		// The copy means later changes to the caller's set do not affect the stored value.
		sp.edit().putStringSet(key, values == null ? null : new HashSet<String>(values)).commit();
	}
}
