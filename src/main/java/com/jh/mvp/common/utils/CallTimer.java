/*
 * Reports elapsed call time in whole seconds to a listener on the main thread. Call init to set
 * the start point, then periodicUpdateTimer to start ticking. cancelTimer stops the ticks.
 * resetStartCallTime moves the start point later, so a pause is left out of the count.
 */
package com.jh.mvp.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 计时器：每秒在主线程上报一次从开始到现在经过的秒数。时间以 SystemClock.uptimeMillis 计，
 * 暂停的时长可用 resetStartCallTime 从计时中扣除。
 */
public class CallTimer {

	private static final long INTERVAL = 1000;

	public interface OnTickListener {
		void onTickForCallTimeElapsed(long timeElapsed);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final OnTickListener mListener;
	private long mCallStartTime;
	private boolean mTimerRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Checking the flag also stops a tick that was already taken off the queue when
			// cancelTimer ran.
			if (!mTimerRunning) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - mCallStartTime;
			// For example, elapsed 2300 ms reports 2 and waits 700 ms, so the next tick comes at
			// 3000 ms.
			mListener.onTickForCallTimeElapsed(elapsed / 1000);
			// The next tick falls on the next whole second of elapsed time.
			mHandler.postDelayed(this, INTERVAL - (elapsed % INTERVAL));
		}
	};

	public CallTimer(OnTickListener listener) {
		mListener = listener;
	}

	/**
	 * 从现在开始计时。
	 */
	public void init() {
		// If this is never called, the start time stays 0 and the reported time is the whole
		// device uptime.
		mCallStartTime = SystemClock.uptimeMillis();
	}

	/**
	 * 开始（或继续）每秒上报，立即上报一次。
	 */
	public void periodicUpdateTimer() {
		// The guard keeps a second call from starting a second chain of ticks, which would report
		// twice as often.
		if (mTimerRunning) {
			return;
		}
		mTimerRunning = true;
		mHandler.post(mTick);
	}

	public void cancelTimer() {
		mTimerRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/**
	 * 把开始时间推后 delay 毫秒，用于扣除暂停的时长。
	 */
	public void resetStartCallTime(long delay) {
		// For example, after a 5000 ms pause, passing 5000 lowers every later reading by 5
		// seconds.
		mCallStartTime += delay;
	}
}
