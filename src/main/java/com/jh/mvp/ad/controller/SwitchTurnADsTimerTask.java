/*
 * Drives automatic carousel turning through a Handler: resumeTimer schedules the self-reposting
 * tick, and cancelTimer and setHandler remove it. setHandler must come before resumeTimer, or
 * resumeTimer does nothing.
 */
package com.jh.mvp.ad.controller;

import android.os.Handler;

import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.view.TurnViewPager;

/**
 * Carousel timer: every PERIOD milliseconds it sends the host's handler message 10086 with arg1 the
 * index of the next carousel page; the host then calls adapter.switchTurnPhoto, which takes it
 * modulo the page count. The ticks run on the handler's thread.
 */
public class SwitchTurnADsTimerTask<T> {
	public static final int MSG_SWITCH_TURN = 10086;
	private static final long PERIOD = 5000;

	private final BaseWithTurnAdAdapter<T> adapter;
	private Handler handler;
	private int index;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			TurnViewPager pager = adapter.getPager();
			// The next page follows the one shown, also after the user swiped.
			index = pager != null ? pager.getCurrentItem() + 1 : index + 1;
			handler.obtainMessage(MSG_SWITCH_TURN, index, 0).sendToTarget();
			// Reposting itself keeps the tick going until removeCallbacks, each period counting
			// from this tick.
			handler.postDelayed(this, PERIOD);
		}
	};

	public SwitchTurnADsTimerTask(BaseWithTurnAdAdapter<T> adapter) {
		this.adapter = adapter;
	}

	public void setHandler(Handler handler) {
		// The tick is taken off the old handler so two handlers never drive one carousel; the new
		// one starts only on resumeTimer.
		if (this.handler != null && this.handler != handler) {
			this.handler.removeCallbacks(tick);
		}
		this.handler = handler;
	}

	public void resumeTimer() {
		if (handler != null) {
			// Removing first keeps a second resumeTimer call from doubling the ticks.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, PERIOD);
		}
	}

	public void cancelTimer() {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
	}
}
