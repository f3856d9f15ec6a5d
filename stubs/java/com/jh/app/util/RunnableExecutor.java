// Stand-in for the maker's framework class com.jh.app.util.RunnableExecutor: a fixed-size pool of
// worker threads for plain Runnables.
package com.jh.app.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RunnableExecutor {

	private final ThreadPoolExecutor pool;

	public RunnableExecutor(int poolSize) {
		pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void executeTask(Runnable task) {
		pool.execute(task);
	}
}
