/*
 * Feeds a WheelView the item count and item text from a fixed array, and answers null outside its
 * bounds so the wheel leaves those rows blank.
 */
package com.jh.mvp.common.view.wheel;

/**
 * The items of a WheelView, shown by their toString().
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index].toString();
	}
}
