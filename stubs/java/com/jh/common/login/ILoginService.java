// Stand-in for the maker's framework sign-in service com.jh.common.login.ILoginService (a plain
// stand-in, no account server): a lasting anonymous user id made at the first start, the name-based
// id of a user signed in through LoginActivity, both kept in SharedPreferences, and the local
// broadcast "com.jh.login.broadcast" (int extra "login_content": 1 signed in, 2 signed out, 3
// anonymous again) on every change.
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.application.PublicApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ILoginService {

	public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";
	public static final String LOGIN_CONTENT = "login_content";
	public static final int LOGIN_USER = 1;
	public static final int LOGOUT = 2;
	public static final int LOGIN_ANONYMOUS = 3;

	private static final String PREFS = "jh_login";
	private static final String KEY_ANONYMOUS_ID = "anonymous_user_id";
	private static final String KEY_LOGIN_ID = "login_user_id";

	private static ILoginService instance;

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		Context context = PublicApplication.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized boolean isUserLogin() {
		SharedPreferences prefs = prefs();
		return prefs != null && prefs.getString(KEY_LOGIN_ID, null) != null;
	}

	/** The signed-in user's id, else the anonymous id (made and kept at the first call). */
	public synchronized String getLoginUserId() {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return null;
		}
		String userId = prefs.getString(KEY_LOGIN_ID, null);
		if (userId == null) {
			userId = prefs.getString(KEY_ANONYMOUS_ID, null);
		}
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ANONYMOUS_ID, userId).commit();
		}
		return userId;
	}

	public String getLastUserId() {
		return getLoginUserId();
	}

	/** Signs the named user in; the same name always gives the same user id. */
	public void login(Context context, String userName) {
		String userId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
		synchronized (this) {
			prefs().edit().putString(KEY_LOGIN_ID, userId).commit();
		}
		send(context, LOGIN_USER);
	}

	/** Signs the user out (the account screen's sign-out) and goes back to the anonymous id. */
	public void logout(Context context) {
		synchronized (this) {
			prefs().edit().remove(KEY_LOGIN_ID).commit();
		}
		send(context, LOGOUT);
	}

	/** Signs the user out and goes back to the anonymous id. */
	public void reAnonymousLogin(Context context) {
		synchronized (this) {
			prefs().edit().remove(KEY_LOGIN_ID).commit();
		}
		send(context, LOGIN_ANONYMOUS);
	}

	private void send(Context context, int content) {
		Intent intent = new Intent(LOGIN_BROADCAST);
		intent.putExtra(LOGIN_CONTENT, content);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
