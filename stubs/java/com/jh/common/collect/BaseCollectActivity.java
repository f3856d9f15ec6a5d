// Stand-in for the maker's framework class com.jh.common.collect.BaseCollectActivity: the Activity
// base of most screens (the framework's usage statistics are left out), with loading and toast helpers.
package com.jh.common.collect;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

public class BaseCollectActivity extends BaseActivity {

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
