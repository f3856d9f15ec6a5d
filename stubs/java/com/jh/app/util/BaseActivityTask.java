// Stand-in for the maker's framework class com.jh.app.util.BaseActivityTask: a BaseTask bound to
// an activity, which shows a progress dialog with the given text while doTask runs.
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

public abstract class BaseActivityTask extends BaseTask {

	private final Activity activity;
	private final String loadingText;
	private ProgressDialog dialog;

	public BaseActivityTask(Activity activity, String loadingText) {
		this.activity = activity;
		this.loadingText = loadingText;
	}

	@Override
	void prepare() {
		if (loadingText != null && !activity.isFinishing()) {
			dialog = ProgressDialog.show(activity, null, loadingText, true, false);
		}
	}

	@Override
	void end() {
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
