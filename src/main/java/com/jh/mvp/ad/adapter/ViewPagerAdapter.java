/*
 * Base for pagers whose pages all share one layout: instantiateItem inflates the layout set by
 * setViewId, lets the ILoadProNextPartInfo fill it for its position, adds it to the container and
 * returns the view itself as the page key. setViewId has to be called before the pager first asks
 * for a page; subclasses supply only getCount.
 */
package com.jh.mvp.ad.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose pages are all inflated from one layout and filled by an
 * ILoadProNextPartInfo.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Called once for each created page, before the view is attached, with its index and freshly
	 * inflated view.
	 */
	public static interface ILoadProNextPartInfo {
		public void loadPart(int position, View view);
	}

	private LayoutInflater inflater;
	private int viewId;
	private ILoadProNextPartInfo loadInfo;

	public ViewPagerAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false, so the view is added to the container below exactly once.
		View view = inflater.inflate(viewId, container, false);
		if (loadInfo != null) {
			loadInfo.loadPart(position, view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view as its key.
		return view == object;
	}
}
