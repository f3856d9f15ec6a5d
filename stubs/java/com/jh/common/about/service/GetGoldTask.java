// Stand-in for the maker's gold (billing) service (com.jh.common.about, not served by any
// registry): reads the user's gold balance. Nothing is ever paid here, so the balance is 0; only a
// test's own call to setGoldBalance sets another.
package com.jh.common.about.service;

import android.os.Handler;
import android.os.Looper;

public class GetGoldTask {
	private static int goldBalance = 0;

	/** For tests only. */
	public static void setGoldBalance(int balance) {
		goldBalance = balance;
	}

	/** Reports the balance to success, on the main thread. */
	public void execute() {
		final String goldnum = String.valueOf(goldBalance);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				success(goldnum);
			}
		});
	}

	public void success(String goldnum) {
	}

	public void fail(String errorMessage) {
	}
}
