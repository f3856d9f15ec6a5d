/*
 * Random order with no history: back draws a fresh index exactly as next does.
 */
package com.jh.mvp.play.player.order;

import java.util.List;
import java.util.Random;

/**
 * Picks a random element for next, back, completion and error. With more than one element it
 * never picks the current one again.
 */
public class RandomOrder<T> extends Order<T> {

	private Random mRandom = new Random();

	public RandomOrder(List<T> list, int startIndex) {
		super(list, startIndex);
	}

	@Override
	protected int nextIndex() {
		int size = mList.size();
		if (size == 0) {
			return -1;
		}
		// Without a valid current index, any element may come, the old one included.
		if (size == 1 || mIndex < 0 || mIndex >= size) {
			return mRandom.nextInt(size);
		}
		// One of the other size-1 indexes, each equally likely.
		int index = mRandom.nextInt(size - 1);
		// With 5 elements and mIndex 2, draws 0 to 3 map to 0, 1, 3 and 4.
		return index >= mIndex ? index + 1 : index;
	}

	@Override
	protected int backIndex() {
		return nextIndex();
	}
}
