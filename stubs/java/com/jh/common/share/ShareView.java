// Stand-in for the maker's share library (com.jh.common.share, not served by any registry): a
// plain view that keeps the content it is given and offers one button per app on the device that
// takes shared text (ACTION_SEND), plus a cancel button. Choosing an app sends it the content and
// reports success with that app's name; a failed start reports faild, cancel reports cancle.
package com.jh.common.share;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ShareView extends LinearLayout {

	public interface shareResult {
		void success(String appName);

		void faild();

		void cancle();
	}

	public interface cancleButton {
		void click();
	}

	private final GridLayout targetsView;
	private cancleButton cancleButton;
	private shareResult result;
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String shareMessage;
	private String shareAppName;
	private int spacing;

	public ShareView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		targetsView = new GridLayout(context);
		addView(targetsView);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (result != null) {
					result.cancle();
				}
				if (cancleButton != null) {
					cancleButton.click();
				}
			}
		});
		addView(cancel);
	}

	public void setCancleButton(cancleButton cancleButton) {
		this.cancleButton = cancleButton;
	}

	/** Lays the share targets out in the given number of columns, spacing pixels apart. */
	public void setGridView(int numColumns, int spacing) {
		targetsView.setColumnCount(numColumns);
		this.spacing = spacing;
	}

	public void setShareContent(String shareWebPageUrl, String shareTitle, String shareContent, String shareImageUrl,
			String shareMessage, String shareAppName, shareResult result) {
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareMessage = shareMessage;
		this.shareAppName = shareAppName;
		this.result = result;
		showTargets();
	}

	/** True when at least one app on the device takes shared text. */
	public boolean checkSupportShare() {
		return !queryTargets().isEmpty();
	}

	private List<ResolveInfo> queryTargets() {
		return getContext().getPackageManager().queryIntentActivities(createSendIntent(), 0);
	}

	private Intent createSendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent != null ? shareContent : shareWebPageUrl);
		return intent;
	}

	private void showTargets() {
		targetsView.removeAllViews();
		final PackageManager packageManager = getContext().getPackageManager();
		for (final ResolveInfo target : queryTargets()) {
			final String appName = String.valueOf(target.loadLabel(packageManager));
			Button button = new Button(getContext());
			button.setText(appName);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.setMargins(spacing, spacing, spacing, spacing);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share(target, appName);
				}
			});
			targetsView.addView(button, params);
		}
	}

	private void share(ResolveInfo target, String appName) {
		Intent intent = createSendIntent();
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (RuntimeException e) {
			if (result != null) {
				result.faild();
			}
			return;
		}
		if (result != null) {
			result.success(appName);
		}
	}
}
