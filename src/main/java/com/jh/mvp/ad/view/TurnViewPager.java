/*
 * Records where a touch began and, on each move, compares the sideways and vertical distance from
 * that point before ViewPager handles the event as usual.
 */
package com.jh.mvp.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The carousel's ViewPager. It sits in a list row: once a drag is more sideways than up or down,
 * the list may no longer take it, so the carousel turns instead of the list scrolling.
 */
public class TurnViewPager extends ViewPager {
	private float mDownX;
	private float mDownY;

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distances are measured from the down point, not the last move; e.g. 30 px right and
			// 10 px down claims the gesture, while 10 right and 30 down leaves it to the parent.
			if (getParent() != null
					&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
