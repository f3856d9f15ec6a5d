/*
 * A picker drawn by hand. onMeasure sizes it for the widest item and VISIBLE_ITEMS rows. onDraw
 * paints the rows around mCurrentItem, shifted by mScrollOffset. onTouchEvent passes finger
 * movement to scrollBy, which folds each whole row of offset into mCurrentItem, and on release the
 * leftover offset is rounded to the nearest row. setAdapter and setCurrentItem both clear the
 * offset and redraw.
 */
package com.jh.mvp.common.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows VISIBLE_ITEMS rows of its adapter with the current item in the middle band. Dragging up or
 * down turns the wheel; on release it stops on the row nearest the middle.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR = 0xFF757575;
	private static final int CURRENT_TEXT_COLOR = 0xFF000000;
	private static final int BAND_COLOR = 0x334CAF50;

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private final Paint mPaint;
	private final Paint mBandPaint;
	/**
	 * Row height in pixels: 40 scaled pixels. It is also the spacing of the drawn rows and the
	 * unit that scrollBy counts in.
	 */
	private final int mItemHeight;
	private float mLastY;
	/** The drag not yet turned into whole items, in pixels; positive moves to earlier items. */
	private float mScrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(20 * scaled);
		mBandPaint = new Paint();
		mBandPaint.setColor(BAND_COLOR);
		mItemHeight = Math.round(40 * scaled);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mScrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Values outside the adapter are moved to its nearest end. */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// With no adapter, count - 1 is -1 and the outer max gives 0. Index 12 with 10 items gives
		// 9.
		mCurrentItem = Math.max(0, Math.min(index, count - 1));
		mScrollOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				width = Math.max(width, Math.round(mPaint.measureText(mAdapter.getItem(i))));
			}
		}
		// One row height of room is added beside the widest text.
		width += mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets a parent spec that is exact, or smaller, override these sizes.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// The band is drawn even when there is no adapter.
		canvas.drawRect(0, center - mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mBandPaint);
		if (mAdapter == null) {
			return;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Moves the baseline so the glyphs are centred on y. Ascent is negative, so half of
		// -(ascent + descent) shifts the text down.
		float textOffset = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side, 3 instead of 2, so a row sliding in during a drag is already
		// drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			String text = mAdapter.getItem(i);
			// getItem returns null past either end, and those slots stay empty.
			if (text == null) {
				continue;
			}
			mPaint.setColor(i == mCurrentItem ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			float y = center + (i - mCurrentItem) * mItemHeight + mScrollOffset + textOffset;
			canvas.drawText(text, getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps parents, such as a scrolling container, from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - mLastY);
			mLastY = event.getY();
			break;
		// Example with 40 px rows: an offset of 25 is over half a row, so scrollBy(15) brings it
		// to 40, and the wheel moves to the previous item with offset 0.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Stops on the nearest row.
			scrollBy(mScrollOffset > mItemHeight / 2f ? mItemHeight - mScrollOffset
					: mScrollOffset < -mItemHeight / 2f ? -mItemHeight - mScrollOffset : -mScrollOffset);
			mScrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** Moves the rows by dy pixels, passing whole rows on to the current item. */
	private void scrollBy(float dy) {
		// A positive dy, with the finger moving down, moves toward earlier items.
		mScrollOffset += dy;
		int count = mAdapter.getItemsCount();
		// The loops carry over several rows in one call and stop at the adapter ends. An offset of
		// 95 with 40 px rows moves back two items and leaves 15.
		while (mScrollOffset >= mItemHeight && mCurrentItem > 0) {
			mScrollOffset -= mItemHeight;
			mCurrentItem--;
		}
		while (mScrollOffset <= -mItemHeight && mCurrentItem < count - 1) {
			mScrollOffset += mItemHeight;
			mCurrentItem++;
		}
		// The wheel stops at its ends.
		if ((mCurrentItem == 0 && mScrollOffset > 0) || (mCurrentItem == count - 1 && mScrollOffset < 0)) {
			mScrollOffset = 0;
		}
		invalidate();
	}
}
