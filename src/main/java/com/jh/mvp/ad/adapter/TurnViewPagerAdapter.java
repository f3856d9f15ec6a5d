/*
 * Feeds the carousel pager: the page count comes from the caller's list, while the base class
 * inflates and fills each page.
 */
package com.jh.mvp.ad.adapter;

import android.content.Context;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.view.TurnViewPager;

import java.util.List;

/**
 * Carousel adapter: one page for each recommended story or ad in turns. The list is the caller's own,
 * and resetData builds the pages again after it changed.
 */
public class TurnViewPagerAdapter extends ViewPagerAdapter {
	private List<TurnCategoryStoryDTO> turns;

	public TurnViewPagerAdapter(List<TurnCategoryStoryDTO> turns, Context context) {
		super(context);
		this.turns = turns;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than an exception, so the adapter can be built
		// before the stories arrive.
		return turns == null ? 0 : turns.size();
	}

	/** Builds the pager's pages again from the list and shows page index. */
	public void resetData(TurnViewPager pager, int index) {
		// Setting the adapter again makes the pager discard its pages and call instantiateItem
		// anew.
		pager.setAdapter(this);
		// An index at or past the count is skipped; e.g. index 3 with two stories leaves the pager
		// where setAdapter put it.
		if (index < getCount()) {
			pager.setCurrentItem(index);
		}
	}
}
