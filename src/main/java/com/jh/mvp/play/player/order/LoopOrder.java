/*
 * Wrapping order: with 4 elements, next from 3 gives 0 and back from 0 gives 3; an empty list
 * gives -1, which moveTo rejects.
 */
package com.jh.mvp.play.player.order;

import java.util.List;

/**
 * Steps through the list and wraps around at both ends.
 */
public class LoopOrder<T> extends Order<T> {

	public LoopOrder(List<T> list, int startIndex) {
		super(list, startIndex);
	}

	@Override
	protected int nextIndex() {
		int size = mList.size();
		if (size == 0) {
			return -1;
		}
		return mIndex < 0 ? 0 : (mIndex + 1) % size;
	}

	@Override
	protected int backIndex() {
		int size = mList.size();
		if (mIndex <= 0 || mIndex > size) {
			return size - 1;
		}
		return mIndex - 1;
	}
}
