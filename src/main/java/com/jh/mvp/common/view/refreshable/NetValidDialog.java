/*
 * Gives the answer through the callback, either at once or later from a dialog button, so callers
 * must not expect it before netValid returns.
 */
package com.jh.mvp.common.view.refreshable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.NetworkUtils;

/**
 * Checks the network before a transfer ("download_pic", "download_story", "upload_story") and
 * answers netValid(transfer, true) when it may go ahead: at once over Wi-Fi; over mobile data only
 * if the Wi-Fi-only setting for that transfer is off and the user confirms. Without a network, or
 * when the setting forbids it, a toast explains and the answer is false.
 */
public class NetValidDialog {

	public static interface NetValid {
		public void netValid(String transfer, boolean successed);
	}

	public static void netValid(Context context, final String transfer, final NetValid callback) {
		if (!NetworkUtils.isNetworkAvaliable(context)) {
			Toast.makeText(context, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			callback.netValid(transfer, false);
			return;
		}
		if (NetworkUtils.isWifiConnected(context)) {
			callback.netValid(transfer, true);
			return;
		}
		// Wi-Fi was ruled out above, so allowed is true here only when the Wi-Fi-only switch for
		// this transfer is off.
		boolean allowed;
		int settingToast;
		int prompt;
		if ("download_pic".equals(transfer)) {
			allowed = NetworkHelper.getInst().isPicCanDownload();
			settingToast = R.string.download_pic_setting_toast;
			prompt = R.string.download_pic_network_prop;
		} else if ("upload_story".equals(transfer)) {
			allowed = NetworkHelper.getInst().isStoryCanUpload();
			settingToast = R.string.upload_setting_story_toast;
			prompt = R.string.upload_network_prop;
		} else {
			allowed = NetworkHelper.getInst().isStoryCanDownload();
			settingToast = R.string.download_setting_toast;
			prompt = R.string.download_network_prop;
		}
		if (!allowed) {
			Toast.makeText(context, settingToast, Toast.LENGTH_LONG).show();
			callback.netValid(transfer, false);
			return;
		}
		// The answer arrives later on the main thread, when the user presses OK (true) or Cancel
		// (false).
		new AlertDialog.Builder(context).setTitle(R.string.warn).setMessage(prompt)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.netValid(transfer, true);
					}
				})
				.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.netValid(transfer, false);
					}
				}).show();
	}
}
