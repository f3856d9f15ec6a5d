/*
 * Fills PullToRefreshBase with a ListView. The header and footer containers become its
 * non-selectable header and footer views, and the ready checks look at the first and last visible
 * rows. setEmptyView puts a replacement view into this frame above the list, and the ListView
 * switches between the two while its adapter is empty.
 */
package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * The ListView carries the pull-down header as its only header view, so the screens find their
 * rows at position - 1 (or position - getHeaderViewsCount()). The pull-up footer is its footer.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

	/**
	 * The empty view that this widget last placed, kept so that a new one can replace it.
	 */
	private View mEmptyView;

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView lv = new ListView(context);
		// android.R.id.list lets code that looks up the standard list id find this ListView.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingViews(View header, View footer) {
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// The false flag keeps the header and footer from being selected or clicked as list items.
		getRefreshableView().addHeaderView(header, null, false);
		getRefreshableView().addFooterView(footer, null, false);
	}

	/**
	 * Shows emptyView in place of the list while its adapter is empty; null removes it. A view
	 * that sits elsewhere, or in no layout at all, is moved into this widget.
	 */
	public final void setEmptyView(View emptyView) {
		// The old view is removed only when this widget holds it.
		if (mEmptyView != null && mEmptyView != emptyView && mEmptyView.getParent() == this) {
			removeView(mEmptyView);
		}
		// A view can have only one parent, so it is first taken out of any other ViewGroup.
		if (emptyView != null && emptyView.getParent() != this) {
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			// Added after the list, so it is drawn over the list.
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mEmptyView = emptyView;
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// With no rows a pull is always allowed, in both directions.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 is the header row, so any larger first position means the list is scrolled
		// down.
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		// The top row must not be scrolled partly off. A missing child, not laid out yet, counts
		// as ready.
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = lv.getLastVisiblePosition();
		// getCount includes the header and the footer, so the last position is the footer row.
		if (last < lv.getCount() - 1) {
			return false;
		}
		// The child index is the position relative to the first visible one. With positions 4 to 9
		// visible, the last one, 9, is child 5.
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected void showFooter() {
		ListView lv = getRefreshableView();
		// Selecting the last position, which is the footer, scrolls it into view.
		lv.setSelection(lv.getCount() - 1);
	}
}
