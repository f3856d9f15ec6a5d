/*
 * A dialog with a record entry and an upload entry, shown full width at content height; callers
 * attach a click handler to each entry through the two setters after construction.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jh.mvp.R;

/**
 * 录制，上传故事选择框
 * 
 */
public class RecordTypeSelectDialog extends Dialog {
	public RecordTypeSelectDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.transcribe_select_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setRecordAudioClickListener(View.OnClickListener onClickListener) {
		// Works only because the constructor has already set the content view, so the lookup finds
		// the row.
		this.findViewById(R.id.ll_record).setOnClickListener(onClickListener);
	}

	public void setUpLoadAudioClickListener(View.OnClickListener onClickListener) {
		this.findViewById(R.id.ll_upload_record).setOnClickListener(onClickListener);
	}
}
