// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// QR code row of the About screen, a title and an arrow; the About screen handles its taps.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QRCodeView extends LinearLayout {
	private final TextView titleView;
	private final ImageView iconView;
	private String title;
	private int drawId;
	private int textColor;
	private int textSize;

	public QRCodeView(Context context, AttributeSet attrs) {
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
