// Stand-in for the maker's framework class com.jh.app.util.BaseTask: a unit of background work.
// The runners (BaseExcutor, ConcurrenceExcutor) call doTask on a worker thread, then success() or,
// when doTask throws, fail(message) on the main thread.
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.concurrent.Executor;

public abstract class BaseTask {

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	/** Called on the calling (main) thread before doTask starts. */
	void prepare() {
	}

	/** Called on the main thread before success or fail. */
	void end() {
	}

	/** Runs doTask on the executor and reports on the main thread; afterwards runs done, if any. */
	void start(Executor executor, final Runnable done) {
		prepare();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String error = null;
				boolean ok = false;
				try {
					doTask();
					ok = true;
				} catch (JHException e) {
					error = e.getMessage();
				} catch (RuntimeException e) {
					e.printStackTrace();
					error = e.toString();
				}
				final boolean succeeded = ok;
				final String message = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							end();
							if (succeeded) {
								success();
							} else {
								fail(message);
							}
						} finally {
							if (done != null) {
								done.run();
							}
						}
					}
				});
			}
		});
	}
}
