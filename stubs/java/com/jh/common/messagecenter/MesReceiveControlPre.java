// Stand-in for the maker's push library (com.jh.common.messagecenter, not served by any registry):
// the on/off setting for receiving pushed messages, kept in SharedPreferences.
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

public class MesReceiveControlPre {
	private static final String PREFS_NAME = "message_receive_control";
	private static final String KEY_FEEDBACK_MESSAGE = "feedback_message_enable";
	private final SharedPreferences preferences;

	private MesReceiveControlPre(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static MesReceiveControlPre getInstance(Context context) {
		return new MesReceiveControlPre(context);
	}

	public void setFeedbackMessageEnable(boolean enable) {
		preferences.edit().putBoolean(KEY_FEEDBACK_MESSAGE, enable).commit();
	}

	public boolean isFeedbackMessageEnable() {
		return preferences.getBoolean(KEY_FEEDBACK_MESSAGE, true);
	}
}
