package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;

import com.jh.mvp.R;

/**
 * 播放列表中故事的操作框。Only its type is used, by a field that nothing sets.
 */
public class MyStoryListEditDialog extends Dialog {

	public MyStoryListEditDialog(Context context) {
		super(context, R.style.dialog_style);
	}
}
