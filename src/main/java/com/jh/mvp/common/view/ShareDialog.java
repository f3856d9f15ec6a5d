/*
 * Hosts a ShareView inside a dialog sized to 90% of the screen width. The view's cancel button
 * dismisses the dialog. setShareContent and checkSupportShare forward to the view, so content
 * should be set before the dialog is shown.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jh.common.share.ShareView;
import com.jh.mvp.R;

/**
 * 分享框
 * 
 */
public class ShareDialog extends Dialog {
	/**
	 * Created in the constructor and never reassigned in the shown code.
	 */
	private ShareView shareView;

	public ShareDialog(Context context) {
		super(context, R.style.dialog_style);

		shareView = new ShareView(context);
		// The ShareView's own cancel button closes this dialog.
		shareView.setCancleButton(new ShareView.cancleButton() {
			@Override
			public void click() {
				ShareDialog.this.dismiss();
			}
		});
		shareView.setGridView(4, 10);
		shareView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_corners_bg));
		setContentView(shareView);
		// This full-width layout is replaced a few lines below by the 0.9 width set through the
		// window attributes.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// 设置宽度，不全屏显示
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		int swidth = d.getWidth();
		LayoutParams wmlp = getWindow().getAttributes();
		// For example, a 1080 px wide display gives a dialog width of (int)(1080 * 0.9) = 972 px.
		wmlp.width = (int)(swidth * 0.9); // 设置宽度
		getWindow().setAttributes(wmlp);
		setContentView(shareView);
	}

	/**
	 * 
	 * 设置要分享的内容
	 * 
	 * 
	 * @param shareWebPageUrl
	 *            分享链接地址
	 * @param shareTitle
	 *            分享标题
	 * @param shareContent
	 *            分享内容
	 * @param shareImageUrl
	 *            分享图片地址
	 * @param shareMessage
	 *            分享消息
	 * @param shareAppName
	 *            分享应用名字
	 * @param result
	 *            分享结果回调
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle, String shareContent, String shareImageUrl, String shareMessage,
			String shareAppName, ShareView.shareResult result) {
		// The null check drops the call when there is no view.
		if (shareView != null) {
			shareView.setShareContent(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareMessage, shareAppName, result);
		}
	}

	public boolean checkSupportShare() {
		if (shareView != null) {
			return shareView.checkSupportShare();
		}
		// Reports false when there is no view to ask.
		return false;
	}
}
