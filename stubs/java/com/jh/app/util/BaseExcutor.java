// Stand-in for the maker's framework class com.jh.app.util.BaseExcutor (sic): runs one
// BaseActivityTask on a background thread; the task reports back on the main thread.
package com.jh.app.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseExcutor {

	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	private final BaseActivityTask task;

	public BaseExcutor(BaseActivityTask task) {
		this.task = task;
	}

	public void execute() {
		task.start(POOL, null);
	}
}
