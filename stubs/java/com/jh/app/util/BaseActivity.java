// Stand-in for the maker's framework class com.jh.app.util.BaseActivity: an Activity base with a
// loading indicator (a progress dialog).
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {

	private ProgressDialog loadingDialog;

	public void showLoading() {
		showLoading(null);
	}

	protected void showLoading(String message) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
