/*
 * Base cursor for the play modes: subclasses override nextIndex, backIndex and autoIndex, and
 * every public move passes the chosen index through moveTo, which accepts only indexes inside the
 * list.
 */
package com.jh.mvp.play.player.order;

import java.util.List;

/**
 * A cursor over a play list that decides which element plays next. This base order steps through
 * the list once, without wrapping: at either end next() and back() give null. The list is the
 * play list's own, so changes to it show here.
 */
public class Order<T> {

	protected List<T> mList;
	/**
	 * Index of the current element; -1 when there is none.
	 */
	protected int mIndex;
	/**
	 * Errors in a row since the last move that was not an error.
	 */
	private int mErrorCount;

	public Order(List<T> list, int startIndex) {
		mList = list;
		mIndex = startIndex;
	}

	/**
	 * The element the user asks for with "next", or null.
	 */
	public T next() {
		mErrorCount = 0;
		return moveTo(nextIndex());
	}

	/**
	 * The element the user asks for with "previous", or null.
	 */
	public T back() {
		mErrorCount = 0;
		return moveTo(backIndex());
	}

	/**
	 * The element to play after the current one completed; null means stop.
	 */
	public T auto() {
		mErrorCount = 0;
		return moveTo(autoIndex());
	}

	/**
	 * The element to play after the current one failed; it skips on as next() does. Once every
	 * element of the list has failed in a row it gives null, so playback stops.
	 */
	public T error() {
		mErrorCount++;
		// With 3 elements, the first two errors in a row skip on and the third gives null; an
		// empty list gives null on the first error.
		if (mErrorCount >= mList.size()) {
			return null;
		}
		return moveTo(nextIndex());
	}

	public T current() {
		int index = mIndex;
		// Checked on each read because the shared list can shrink under the cursor.
		if (index >= 0 && index < mList.size()) {
			return mList.get(index);
		}
		return null;
	}

	/**
	 * Moves the cursor to element, or to no element when it is null or not in the list.
	 */
	public void set(T element) {
		mErrorCount = 0;
		mIndex = element == null ? -1 : mList.indexOf(element);
	}

	public void clearPlayList() {
		// Clears the shared list itself, so every holder of that list sees it empty.
		mList.clear();
		mIndex = -1;
	}

	protected int nextIndex() {
		// From -1 this gives 0, so the first next on an unset cursor starts at the first element;
		// past the last element it gives an index moveTo rejects.
		return mIndex + 1;
	}

	protected int backIndex() {
		return mIndex - 1;
	}

	protected int autoIndex() {
		return nextIndex();
	}

	/**
	 * An index outside the list leaves the cursor where it was and gives null.
	 */
	private T moveTo(int index) {
		if (index < 0 || index >= mList.size()) {
			return null;
		}
		mIndex = index;
		return mList.get(index);
	}
}
