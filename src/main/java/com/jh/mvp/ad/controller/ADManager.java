/*
 * Keeps one process-wide instance whose single worker thread runs each submitted LoadADsTask in
 * submission order, so at most one ad request runs at a time and a slow one delays the next.
 */
package com.jh.mvp.ad.controller;

import android.content.Context;

import com.jh.mvp.ad.net.LoadADsTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Ad manager: runs the carousel ad loads, which block on the network, one after another on a
 * background thread.
 */
public class ADManager {
	private static ADManager instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ADManager");
			// As a daemon thread, the worker does not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	private ADManager() {
	}

	public static synchronized ADManager getInstance(Context context) {
		if (instance == null) {
			instance = new ADManager();
		}
		return instance;
	}

	public void execLoadADsTask(LoadADsTask task) {
		executor.execute(task);
	}
}
