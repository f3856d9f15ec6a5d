/*
 * A content-height action sheet with add, share, edit, delete and cancel buttons. Each click is
 * forwarded to the matching ButtonClickDeal method, and the dialog never dismisses itself. Share
 * starts hidden, and the control* methods switch each button between visible and gone.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.jh.mvp.R;

public class StoryOperateDialog extends Dialog implements View.OnClickListener {

	public StoryOperateDialog(Context context) {
		this(context, R.style.dialog_style);
	}

	public StoryOperateDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(true);
		setContentView(R.layout.dialog_story_operate);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addToButton = (Button) findViewById(R.id.story_operate_add);
		shareButton = (Button) findViewById(R.id.story_operate_share);
		editButton = (Button) findViewById(R.id.story_operate_edit);
		deleteButton = (Button) findViewById(R.id.story_operate_delete);
		cancleButton = (Button) findViewById(R.id.story_operate_cancle);
		addToButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
		// Share stays hidden until controlShareButtonShow(true) is called.
		shareButton.setVisibility(View.GONE);
	}

	private Button addToButton, shareButton, editButton, deleteButton, cancleButton;
	private ButtonClickDeal buttonClickDeal;

	public void setButtonClickDeal(ButtonClickDeal buttonClickDeal) {
		this.buttonClickDeal = buttonClickDeal;
	}

	/**
	 * Also swaps the delete button's background: dialog_bg_bottom_selector while add is visible,
	 * dialog_bg_all_selector when it is gone.
	 */
	public void controlAddToButtonShow(boolean isShow) {
		if (addToButton != null) {
			addToButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
			deleteButton.setBackgroundResource(isShow ? R.drawable.dialog_bg_bottom_selector : R.drawable.dialog_bg_all_selector);
		}
	}

	public void controlShareButtonShow(boolean isShow) {
		if (shareButton != null) {
			shareButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void controlEditButtonShow(boolean isShow) {
		if (editButton != null) {
			editButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void controlDeleteButtonShow(boolean isShow) {
		if (deleteButton != null) {
			deleteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a handler every click is ignored, including cancel, so the dialog stays open.
		if (buttonClickDeal != null) {
			if (v.getId() == R.id.story_operate_add) {
				buttonClickDeal.addTo();
			} else if (v.getId() == R.id.story_operate_edit) {
				buttonClickDeal.edit();
			} else if (v.getId() == R.id.story_operate_share) {
				buttonClickDeal.share();
			} else if (v.getId() == R.id.story_operate_delete) {
				buttonClickDeal.delete();
			} else if (v.getId() == R.id.story_operate_cancle) {
				buttonClickDeal.cancle();
			}
		}
	}

	/**
	 * Receives one call per button press; the implementer decides whether to dismiss the dialog.
	 */
	public interface ButtonClickDeal {
		public void addTo();

		public void edit();

		public void share();

		public void delete();

		public void cancle();
	}
}
