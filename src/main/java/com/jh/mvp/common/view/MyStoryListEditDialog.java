/*
 * A Dialog that only applies dialog_style; it sets no content view and no listeners.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;

import com.jh.mvp.R;

/**
 * Actions on a story in a play list. Only its type is used, by a field that nothing sets.
 */
public class MyStoryListEditDialog extends Dialog {

	public MyStoryListEditDialog(Context context) {
		super(context, R.style.dialog_style);
	}
}
