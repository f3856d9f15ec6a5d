// Stand-in for the maker's framework class com.jh.app.util.ConcurrenceExcutor (sic): a shared pool
// that runs BaseTasks in parallel and skips a task that is already queued or running.
package com.jh.app.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final Set<BaseTask> running = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<BaseTask, Boolean>()));

	private ConcurrenceExcutor() {
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor();
		}
		return instance;
	}

	public void executeTaskIfNotExist(final BaseTask task) {
		if (!running.add(task)) {
			return;
		}
		task.start(pool, new Runnable() {
			@Override
			public void run() {
				running.remove(task);
			}
		});
	}
}
