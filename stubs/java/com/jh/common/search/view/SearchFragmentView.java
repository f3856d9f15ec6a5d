// Stand-in for the maker's framework view com.jh.common.search.view.SearchFragmentView: the search
// bar, built in code: a sound icon, the SearchEditTextView and a delete mark that clears the text
// and calls the DeleteTextListener.
package com.jh.common.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchFragmentView extends LinearLayout {

	public interface DeleteTextListener {
		void deleteContent();
	}

	private final ImageView soundView;
	private final SearchEditTextView editText;
	private final TextView deleteView;
	private DeleteTextListener deleteTextListener;

	public SearchFragmentView(Context context) {
		this(context, null);
	}

	public SearchFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		soundView = new ImageView(context);
		soundView.setVisibility(GONE);
		addView(soundView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText = new SearchEditTextView(context);
		addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		deleteView = new TextView(context);
		deleteView.setText("×");
		deleteView.setTextSize(20);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		deleteView.setPadding(padding, 0, padding, 0);
		deleteView.setVisibility(GONE);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				if (deleteTextListener != null) {
					deleteTextListener.deleteContent();
				}
			}
		});
		addView(deleteView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				deleteView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	public void setSearchListener(SearchEditTextView.treatResultCallBack callBack) {
		editText.setTreatResultCallBack(callBack);
	}

	public void setDeleteTextListener(DeleteTextListener listener) {
		deleteTextListener = listener;
	}

	public void setSoundSearchImage(int resId) {
		soundView.setImageResource(resId);
		soundView.setVisibility(VISIBLE);
	}

	public void setText(String text) {
		editText.setText(text);
		editText.setSelection(editText.length());
	}
}
