/*
 * A dialog that asks for a play-list name, with a title, an edit field and OK and cancel buttons
 * taken from its layout. Callers set the title, hint and starting text, attach click listeners,
 * and then read getNewName and getOldName.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.mvp.R;

/**
 * An input dialog for a play list name. setEditText also records the text as the old name, so a
 * rename can tell whether the name changed.
 */
public class MyStoryTypeCreateDialog extends Dialog {
	private TextView mTitle;
	private EditText mContent;
	private String mOldName;

	public MyStoryTypeCreateDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.mystorytypecreatedialoglayout);
		mTitle = (TextView) findViewById(R.id.dialog_title_tv);
		mContent = (EditText) findViewById(R.id.mystory_create_dialog_content);
	}

	public void setDialogTitle(String title) {
		mTitle.setText(title);
	}

	public void setDialogEditHit(String hint) {
		mContent.setHint(hint);
	}

	public void setEditText(String text) {
		mOldName = text;
		mContent.setText(text);
		// Puts the cursor after the last character so the user can keep typing or delete from the
		// end.
		mContent.setSelection(mContent.getText().length());
	}

	public String getOldName() {
		// Null until setEditText has been called, as it is when creating a new list rather than
		// renaming one.
		return mOldName;
	}

	/** The text as typed, not trimmed. */
	public String getNewName() {
		return mContent.getText().toString();
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		// Each call looks up the button from the layout again, so a later call replaces the
		// earlier listener.
		findViewById(R.id.mystory_create_dialog_cancle).setOnClickListener(listener);
	}

	public void setOKClickListener(View.OnClickListener listener) {
		findViewById(R.id.mystory_create_dialog_ok).setOnClickListener(listener);
	}
}
