// Stand-in for the maker's framework class com.jh.common.download.DownloadService: downloads URLs
// over HTTP into the given files on a queue of worker threads. Progress and the result go to the
// task's DownloadListener (on the main thread) and to every GlobalDownLoadListener (on the worker
// thread). An advance task is keyed by its id, can be stopped by it, and resumes a partial file.
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService {

	private static DownloadService instance;

	private static final List<GlobalDownLoadListener> globalListeners = new CopyOnWriteArrayList<GlobalDownLoadListener>();

	private final ThreadPoolExecutor pool;

	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	private DownloadService(int maxParallel) {
		pool = new ThreadPoolExecutor(maxParallel, maxParallel, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService(3);
		}
		return instance;
	}

	/** A queue of its own that runs at most maxParallel downloads at once. */
	public static DownloadService newDownLoadQueue(int maxParallel) {
		return new DownloadService(maxParallel);
	}

	public void addGlobalListener(GlobalDownLoadListener listener) {
		if (listener != null && !globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	public void removeGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.remove(listener);
	}

	/** Downloads url into saveLocation (written whole, through a temporary file); keyed by url. */
	public void executeDownloadTask(String url, String saveLocation, DownloadListener listener) {
		start(new Task(url, saveLocation, url, listener, false));
	}

	/** Downloads url into localFilePath, carrying on from a partial file; keyed and stoppable by id. */
	public void executeAdvanceDownloadTask(String url, String localFilePath, String id, DownloadListener listener) {
		start(new Task(url, localFilePath, id, listener, true));
	}

	/** Stops the task with this id; a stopped task reports nothing more. */
	public void stopDownloadById(String id) {
		Task task = tasks.remove(id);
		if (task != null) {
			task.stopped = true;
		}
	}

	private void start(Task task) {
		// A task whose key is already queued or running is not started twice.
		if (tasks.putIfAbsent(task.key, task) == null) {
			pool.execute(task);
		}
	}

	private class Task implements Runnable {

		final String url;
		final String savePath;
		final String key;
		final DownloadListener listener;
		final boolean resume;
		volatile boolean stopped;

		Task(String url, String savePath, String key, DownloadListener listener, boolean resume) {
			this.url = url;
			this.savePath = savePath;
			this.key = key;
			this.listener = listener;
			this.resume = resume;
		}

		@Override
		public void run() {
			if (stopped) {
				return;
			}
			try {
				download();
				if (!stopped) {
					tasks.remove(key, this);
					for (GlobalDownLoadListener l : globalListeners) {
						l.success(key, savePath);
					}
					post(new Runnable() {
						@Override
						public void run() {
							listener.success(url, savePath);
						}
					});
				}
			} catch (final Exception e) {
				if (!stopped) {
					tasks.remove(key, this);
					for (GlobalDownLoadListener l : globalListeners) {
						l.failed(key, e);
					}
					post(new Runnable() {
						@Override
						public void run() {
							listener.failed(url, e);
						}
					});
				}
			}
		}

		private void download() throws IOException {
			File target = new File(savePath);
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File file = resume ? target : new File(savePath + ".tmp");
			long have = resume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416 && have > 0) {
					// The partial file already holds the whole resource.
					sizes(have, have, true);
					sizes(have, have, false);
					return;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					have = 0;
				}
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : have + length;
				if (total >= 0) {
					sizes(have, total, true);
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, have > 0);
				try {
					byte[] buffer = new byte[16 * 1024];
					long step = Math.max(total / 100, 32 * 1024);
					long reported = have;
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (stopped) {
							return;
						}
						out.write(buffer, 0, n);
						have += n;
						if (have - reported >= step) {
							reported = have;
							sizes(have, total, false);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				sizes(have, total < 0 ? have : total, false);
			} finally {
				conn.disconnect();
			}
			if (!resume && !stopped) {
				target.delete();
				if (!file.renameTo(target)) {
					throw new IOException("cannot move " + file + " to " + target);
				}
			}
		}

		/** Reports the total size (first) or the progress to the listeners. */
		private void sizes(final long done, final long total, final boolean first) {
			if (stopped) {
				return;
			}
			for (GlobalDownLoadListener l : globalListeners) {
				if (first) {
					l.setDownloadAllSize(key, total);
				} else {
					l.setDownloadedSize(key, done, total);
				}
			}
			post(new Runnable() {
				@Override
				public void run() {
					if (first) {
						listener.setDownAllSize(total);
					} else {
						listener.setDownloadedSize(done);
					}
				}
			});
		}

		private void post(Runnable report) {
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(report);
			}
		}
	}
}
