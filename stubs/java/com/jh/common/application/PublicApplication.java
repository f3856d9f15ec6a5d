// Stand-in for the maker's framework class com.jh.common.application.PublicApplication: the
// Application base. It keeps the application context for the framework stand-ins that have none
// handed in (login service, addresses, app system, file cache) and the root activity.
package com.jh.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jh.common.login.ILoginService;

import java.lang.ref.WeakReference;

public class PublicApplication extends Application {

	private static Context appContext;

	private WeakReference<Activity> rootActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	/** The application context, or null before the application has been created. */
	public static Context getAppContext() {
		return appContext;
	}

	public void setRootActivity(Activity activity) {
		rootActivity = new WeakReference<Activity>(activity);
	}

	public String getLastUserId() {
		return ILoginService.getIntance().getLastUserId();
	}

	/** Hook through which the framework asks the app for the signed-in user's details. */
	public void getUserInfo(IUserInfo userInfo) {
	}
}
