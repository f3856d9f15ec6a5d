/*
 * A frame layout that wraps a scrolling view built by the subclass and turns vertical drags at
 * either end of it into refresh requests. onInterceptTouchEvent only watches the gesture until
 * startDragIfPulled sees a vertical move past the touch slop at an end that is ready; from then on
 * onTouchEvent drives pullTo, which grows the header or footer. On ACTION_UP, mState decides
 * whether onPullReleased starts a refresh or onRefreshComplete resets. While mState is
 * STATE_REFRESHING every touch goes to the child, so the caller must call onRefreshComplete before
 * another pull can start.
 */
package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps a scrolling view T. Pulling down at its top shows the header and, once released past the
 * header's height, calls onPullDownToRefresh; pulling up at its end does the same with the footer
 * and onPullUpToRefresh. The header or footer then shows "refreshing" until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Which ends may be pulled. BOTH allows either end, because canPullDown and canPullUp each
	 * exclude only the opposite single-sided value.
	 */
	public static enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		boolean canPullDown() {
			return this != PULL_UP_TO_REFRESH;
		}

		boolean canPullUp() {
			return this != PULL_DOWN_TO_REFRESH;
		}
	}

	/**
	 * Gets one call per released pull, for the side that was pulled. setRefreshing never calls it.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header follows the finger at half its speed. */
	private static final float FRICTION = 2.0f;

	/**
	 * During a drag mState moves from RESET to PULL_TO_REFRESH and back and forth with
	 * RELEASE_TO_REFRESH. A release at full height leads to REFRESHING; any other release goes
	 * back to RESET.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	/** The side being pulled or refreshing: PULL_DOWN_TO_REFRESH or PULL_UP_TO_REFRESH. */
	private Mode mCurrentMode;
	private int mState = STATE_RESET;
	private OnRefreshListener2<T> mOnRefreshListener;

	/**
	 * The least vertical travel, in pixels, that counts as a pull. It is read once from the system
	 * configuration.
	 */
	private final int mTouchSlop;
	/**
	 * Where the gesture began. pullTo measures from mInitialMotionY and not from where the drag
	 * was detected, so the slop distance counts toward the pull.
	 */
	private float mInitialMotionX;
	private float mInitialMotionY;
	/**
	 * Set from the move that starts a pull until the gesture ends. While it is true,
	 * onInterceptTouchEvent takes the rest of the gesture from the child.
	 */
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This abstract call runs before any subclass field initializers, so createRefreshableView
		// and addLoadingViews must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Header content is pinned to the bottom of its container and footer content to the top.
		// As the container grows, the edge nearest the list appears first.
		mHeaderLayout = new LoadingLayout(context, com.jh.mvp.R.layout.refresh_header, Gravity.BOTTOM,
				com.jh.mvp.R.id.pull_to_refresh_image, com.jh.mvp.R.id.pull_to_refresh_progress,
				com.jh.mvp.R.id.pull_to_refresh_text,
				com.jh.mvp.R.string.pull_to_refresh_pull_label,
				com.jh.mvp.R.string.pull_to_refresh_release_label,
				com.jh.mvp.R.string.pull_to_refresh_refreshing_label);
		mFooterLayout = new LoadingLayout(context, com.jh.mvp.R.layout.refresh_footer, Gravity.TOP,
				com.jh.mvp.R.id.pull_to_load_image, com.jh.mvp.R.id.pull_to_load_progress,
				com.jh.mvp.R.id.pull_to_load_text,
				com.jh.mvp.R.string.pull_to_refresh_from_bottom_pull_label,
				com.jh.mvp.R.string.pull_to_refresh_from_bottom_release_label,
				com.jh.mvp.R.string.pull_to_refresh_from_bottom_refreshing_label);
		// Only the containers go to the subclass. Their inner content stays GONE until a pull or a
		// refresh.
		addLoadingViews(mHeaderLayout.mContainer, mFooterLayout.mContainer);
	}

	/** Builds the wrapped view. Called once, from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** Places the header above and the footer below the wrapped view's content. */
	protected abstract void addLoadingViews(View header, View footer);

	/** True when the wrapped view shows its first row at the top, so a pull down starts here. */
	protected abstract boolean isReadyForPullDown();

	/** True when the wrapped view shows its last row at the bottom, so a pull up starts here. */
	protected abstract boolean isReadyForPullUp();

	/** Keeps the growing footer on screen during a pull up. */
	protected abstract void showFooter();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Read by startDragIfPulled when a drag starts, and read again by onPullReleased at release
	 * time.
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Only one listener is kept. With null, a released pull still shows refreshing, but no one is
	 * told.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * This widget draws no side indicators; every screen turns them off.
	 */
	public void setShowIndicator(boolean showIndicator) {
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Shows the header as refreshing, as when a screen starts loading by itself. It does not call
	 * the listener, because the screens call this from the very load the listener would start.
	 */
	public final void setRefreshing() {
		// Does nothing while a refresh is already running, so a footer refresh is not replaced by
		// the header.
		if (!isRefreshing()) {
			mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
			mFooterLayout.reset();
			mHeaderLayout.refreshing();
			mState = STATE_REFRESHING;
		}
	}

	/**
	 * Must follow every refresh, whether it came from a pull or from setRefreshing, because
	 * touches are ignored until then. onTouchEvent also calls it to undo a pull released short.
	 * When nothing is refreshing, it only hides both layouts.
	 */
	public final void onRefreshComplete() {
		mState = STATE_RESET;
		mCurrentMode = null;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	/**
	 * A pull gesture released past the header (PULL_DOWN_TO_REFRESH) or footer
	 * (PULL_UP_TO_REFRESH) ends here: the side shows "refreshing" and the listener is told. A side
	 * that the mode does not allow, or a list already refreshing, is left alone.
	 */
	public void onPullReleased(Mode side) {
		boolean down = side == Mode.PULL_DOWN_TO_REFRESH;
		// The mode is checked again because this public method can be called without a drag.
		if (isRefreshing() || (down ? !mMode.canPullDown() : !mMode.canPullUp())) {
			return;
		}
		// mState is set before the listener runs, so a listener that calls onRefreshComplete right
		// away leaves the widget reset.
		mCurrentMode = down ? Mode.PULL_DOWN_TO_REFRESH : Mode.PULL_UP_TO_REFRESH;
		mState = STATE_REFRESHING;
		if (down) {
			mFooterLayout.reset();
			mHeaderLayout.refreshing();
		} else {
			mHeaderLayout.reset();
			mFooterLayout.refreshing();
			showFooter();
		}
		if (mOnRefreshListener != null) {
			if (down) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void startTouch(MotionEvent ev) {
		mInitialMotionX = ev.getX();
		mInitialMotionY = ev.getY();
		mIsBeingDragged = false;
	}

	/**
	 * Sees every event before the child does. Returning true once mIsBeingDragged is set sends
	 * ACTION_CANCEL to the child and sends the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Nothing is intercepted while refreshing, so the child scrolls normally and no second
		// pull can begin.
		if (isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch, e.g. over an empty list.
			startTouch(ev);
			// Returning true claims the gesture, so the later moves come to this method.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag first seen here, where no child took the down, still has to pass the slop
			// check.
			if (!mIsBeingDragged) {
				startDragIfPulled(ev);
			}
			if (mIsBeingDragged) {
				pullTo(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Only a real ACTION_UP at full height refreshes; a cancel or a short release
				// resets both layouts. Example: a 60 px header and a 130 px finger move give a
				// distance of 65, which puts the state at release, so the refresh starts.
				if (mState == STATE_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					Mode side = mCurrentMode;
					// Cleared first so that, if onPullReleased refuses the side, mState is not
					// left at RELEASE_TO_REFRESH.
					mState = STATE_RESET;
					onPullReleased(side);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		// Other actions, such as a second pointer, are not handled.
		return false;
	}

	private void startDragIfPulled(MotionEvent ev) {
		float dy = ev.getY() - mInitialMotionY;
		float dx = ev.getX() - mInitialMotionX;
		// The move must pass the slop and be more vertical than horizontal. For example, dy 20
		// with dx 25 stays with the child as a sideways swipe. Nothing is reset when the check
		// fails, so a later move, measured from the same start, can still qualify.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		// The direction picks the side. A downward move needs the view at its top and an upward
		// move needs it at its end; otherwise no drag begins.
		if (dy > 0 && mMode.canPullDown() && isReadyForPullDown()) {
			mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
			mIsBeingDragged = true;
		} else if (dy < 0 && mMode.canPullUp() && isReadyForPullUp()) {
			mCurrentMode = Mode.PULL_UP_TO_REFRESH;
			mIsBeingDragged = true;
		}
	}

	private void pullTo(float y) {
		boolean down = mCurrentMode == Mode.PULL_DOWN_TO_REFRESH;
		// The finger travel is divided by FRICTION and rounded: 85 px gives 43 px of layout.
		// Moving back past the start gives a negative value, which is clamped to 0 below.
		int distance = Math.round((down ? y - mInitialMotionY : mInitialMotionY - y) / FRICTION);
		LoadingLayout layout = down ? mHeaderLayout : mFooterLayout;
		boolean release = layout.pulled(Math.max(distance, 0));
		// Worked out again on every move, so dragging back under full height returns the state to
		// STATE_PULL_TO_REFRESH.
		mState = release ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
		// During a pull up, the view is scrolled on every move so that the growing footer stays at
		// the bottom.
		if (!down) {
			showFooter();
		}
	}

	/**
	 * The header or footer: a container that is always present, so list positions stay fixed,
	 * holding the arrow, progress and label of the given layout.
	 */
	private static class LoadingLayout {
		/**
		 * Added to the scrolling view. pulled and reset change its height, while mContent keeps
		 * its natural height.
		 */
		private final FrameLayout mContainer;
		private final View mContent;
		private final ImageView mArrow;
		private final View mProgress;
		private final TextView mText;
		/**
		 * String resource ids for the pull, release and refreshing labels.
		 */
		private final int mPullLabel;
		private final int mReleaseLabel;
		private final int mRefreshingLabel;

		LoadingLayout(Context context, int layoutId, int gravity, int arrowId, int progressId,
				int textId, int pullLabel, int releaseLabel, int refreshingLabel) {
			mContainer = new FrameLayout(context);
			// Inflated against mContainer to get proper layout params, then added separately with
			// the chosen gravity.
			mContent = LayoutInflater.from(context).inflate(layoutId, mContainer, false);
			mContainer.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, gravity));
			mArrow = (ImageView) mContent.findViewById(arrowId);
			mProgress = mContent.findViewById(progressId);
			mText = (TextView) mContent.findViewById(textId);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			// Starts hidden, so an idle view shows no header or footer.
			reset();
		}

		/** Shows distance pixels of the layout; returns true once all of it shows. */
		boolean pulled(int distance) {
			// Measured without limits on every call to get the content's natural height, which is
			// the release threshold.
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			boolean release = distance >= mContent.getMeasuredHeight();
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(release ? 180 : 0);
			mText.setText(release ? mReleaseLabel : mPullLabel);
			setHeight(Math.max(distance, 1));
			return release;
		}

		void refreshing() {
			mContent.setVisibility(View.VISIBLE);
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(mRefreshingLabel);
			// WRAP_CONTENT shows the whole content while refreshing, whatever height the pull
			// reached.
			setHeight(LayoutParams.WRAP_CONTENT);
		}

		void reset() {
			// With the content GONE, the WRAP_CONTENT container shrinks to nothing.
			mContent.setVisibility(View.GONE);
			mArrow.setRotation(0);
			setHeight(LayoutParams.WRAP_CONTENT);
		}

		private void setHeight(int height) {
			// The params are null until the container is attached, so the reset called from the
			// constructor changes nothing. The WRAP_CONTENT params from addLoadingViews apply from
			// then on.
			android.view.ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
			// setLayoutParams is skipped when the height is unchanged, which avoids a layout
			// request on moves that give the same height.
			if (lp != null && lp.height != height) {
				lp.height = height;
				mContainer.setLayoutParams(lp);
			}
		}
	}
}
