// Stand-in for the maker's framework view com.jh.common.search.view.SearchEditTextView: the
// one-line text box of the search bar; the keyboard's search action (or Enter) hands the typed text
// to its treatResultCallBack.
package com.jh.common.search.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchEditTextView extends EditText {

	public interface treatResultCallBack {
		void treatResult(String keyWord);
	}

	private treatResultCallBack callBack;

	public SearchEditTextView(Context context) {
		this(context, null);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_TEXT);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (enter && event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (callBack != null) {
						callBack.treatResult(getText().toString());
					}
					return true;
				}
				return enter;
			}
		});
	}

	public void setTreatResultCallBack(treatResultCallBack callBack) {
		this.callBack = callBack;
	}
}
