// Stand-in for the maker's gold library helpers (com.jinher.gold, not served by any registry): the
// progress view the app shows while it waits for the server.
package com.jinher.gold.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ViewUtil {
	private static ProgressDialog progressView;

	public static void showProgressView(Context context, int messageId) {
		dimissProgressView(context);
		progressView = new ProgressDialog(context);
		progressView.setMessage(context.getString(messageId));
		progressView.setCancelable(false);
		progressView.show();
	}

	public static void dimissProgressView(Context context) {
		if (progressView != null) {
			if (progressView.isShowing()) {
				progressView.dismiss();
			}
			progressView = null;
		}
	}
}
