/*
 * Repeat-one order built on LoopOrder: completion returns the same index, which moveTo accepts, so
 * the same element comes back.
 */
package com.jh.mvp.play.player.order;

import java.util.List;

/**
 * Plays the current element again when it completes. next and back step through the list as in
 * LoopOrder, and an error skips on, so a failing element is not repeated.
 */
public class RepeatOrder<T> extends LoopOrder<T> {

	public RepeatOrder(List<T> list, int startIndex) {
		super(list, startIndex);
	}

	@Override
	protected int autoIndex() {
		if (mIndex >= 0 && mIndex < mList.size()) {
			return mIndex;
		}
		// No current element: fall back to the wrap-around next.
		return nextIndex();
	}
}
