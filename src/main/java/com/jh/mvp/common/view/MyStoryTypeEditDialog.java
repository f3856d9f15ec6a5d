/*
 * A dialog offering rename, delete and cancel for a play list. Its layout supplies the three
 * buttons, and the caller attaches a click listener to each one.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jh.mvp.R;

/**
 * 播放列表的操作框：重命名、删除、取消
 */
public class MyStoryTypeEditDialog extends Dialog {

	public MyStoryTypeEditDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.mystorytypeeditdialoglayout);
		// The window fills the screen width; the caller sets it at the bottom.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setUpdateClickListener(View.OnClickListener listener) {
		// The listeners do not dismiss the dialog; the caller's listener must do that.
		findViewById(R.id.mystory_edit_update).setOnClickListener(listener);
	}

	public void setDeleteClickListener(View.OnClickListener listener) {
		findViewById(R.id.mystory_edit_delete).setOnClickListener(listener);
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		findViewById(R.id.mystory_edit_cancle).setOnClickListener(listener);
	}
}
