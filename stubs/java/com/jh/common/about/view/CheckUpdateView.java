// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// "check update" row of the About screen, a title and an arrow. There is no update server; this
// build is the newest, and a tap says so.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CheckUpdateView extends LinearLayout {
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	};
	private final TextView titleView;
	private final ImageView iconView;
	private String title;
	private int drawId;
	private int textColor;
	private int textSize;

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		iconView = new ImageView(context);
		addView(iconView);
	}

	public void setTitles(String title) {
		this.title = title;
	}

	public void setDrawIds(int drawId) {
		this.drawId = drawId;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Shows the title, colour, size (sp) and icon set before. */
	public void setResourcesContent() {
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		iconView.setImageResource(drawId);
	}
}
