/*
 * Draws a text label centred over a horizontal progress bar. The label, colour and size are held
 * in one Paint, and each setter redraws the view. The default size is 14sp, scaled by the user's
 * font setting.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar with text: a horizontal progress bar used as a button, with its word drawn in the middle.
 */
public class TextProgressBar extends ProgressBar {
	private String mText = "";
	private final Paint mPaint;

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	public void setText(String text) {
		// Null is stored as "", so onDraw always has a string to draw.
		mText = text == null ? "" : text;
		invalidate();
	}

	/** Takes a colour resource id, as the list adapters pass R.color values. */
	public void setTextColor(int colorResId) {
		mPaint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	/** Takes pixels, as from Resources.getDimension. */
	public void setTextSize(float px) {
		mPaint.setTextSize(px);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// ascent is negative, so this centres the text box vertically; for example, height 40,
		// ascent -13 and descent 3 give a baseline at 25.
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		canvas.drawText(mText, getWidth() / 2f, y, mPaint);
	}
}
