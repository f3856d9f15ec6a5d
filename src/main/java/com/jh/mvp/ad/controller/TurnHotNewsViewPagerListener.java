/*
 * Forwards each page selection of the carousel to an IDoTaskTurnOnPageSelected, together with the
 * list set by setList; the scrolling callbacks do nothing.
 */
package com.jh.mvp.ad.controller;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Carousel page listener: tells the task which page of the list is now shown.
 */
public class TurnHotNewsViewPagerListener<T> implements ViewPager.OnPageChangeListener {

	public static interface IDoTaskTurnOnPageSelected {
		public <T> void doTask(List<T> list, int position);
	}

	private List<T> list;
	private IDoTaskTurnOnPageSelected doTask;

	public void setList(List<T> list) {
		this.list = list;
	}

	public void setDoTask(IDoTaskTurnOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		// Nothing happens until setDoTask is called; the list goes through as set, so it is null
		// if setList never ran.
		if (doTask != null) {
			doTask.doTask(list, position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
