/*
 * Loads images into ImageViews on a pool of three background threads and posts the results to the
 * main thread. A weak map from each view to its latest request lets a late result be dropped when
 * the view has been given a newer image. Results go into a memory LRU cache keyed by story id, URI
 * and type. Downloads go to a disk cache named by the MD5 of the URL. pause keeps new requests
 * waiting, and resume submits every request still pending.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.common.app.util.Md5Util;
import com.jh.mvp.common.db.ImageDBService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载的实现。图片来源依次为：内存缓存、本地封面缓存（imageCache 表，按故事 id）、
 * 本地文件路径、磁盘缓存（应用缓存目录下的 images/），最后从网络下载到磁盘缓存。
 * 加载完成前先显示默认图；非矩形（RECT_TYPE 以外）的图片做圆角处理。
 */
public class PhotoManagerImpl extends PhotoManager {

	/** 磁盘缓存目录名，在应用缓存目录下 */
	public static final String IMAGE_CACHE_DIR = "images";

	/**
	 * Limit on the longer side of a decoded file, in pixels; larger images are sampled down by
	 * powers of two.
	 */
	private static final int MAX_SIZE = 1024;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private final Context mContext;
	private final LruCache<String, Bitmap> mBitmapCache;
	private final ExecutorService mLoader = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后一次请求的图片，用于丢弃过期的结果 */
	private final Map<ImageView, Request> mPendingRequests = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Request>());
	/**
	 * Volatile so the flag set on the main thread is seen by the next load call without locking.
	 */
	private volatile boolean mPaused;

	private static class Request {
		final String storyId;
		final String uri;
		final boolean mayDownload;
		final int type;

		Request(String storyId, String uri, boolean mayDownload, int type) {
			this.storyId = storyId;
			this.uri = uri;
			this.mayDownload = mayDownload;
			this.type = type;
		}

		String key() {
			// The type is part of the key, so rounded and rectangular copies of one URI are cached
			// separately; a null story id becomes "".
			return (storyId == null ? "" : storyId) + "|" + uri + "|" + type;
		}
	}

	public PhotoManagerImpl(Context context) {
		mContext = context.getApplicationContext();
		// The cache holds up to an eighth of the maximum heap, counted in bytes, because sizeOf
		// returns each bitmap's byte count.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * loadsizeIsSmall is false when the network setting forbids downloading: then only images
	 * already held on the device are shown.
	 */
	@Override
	public void loadPhoto(ImageView view, String photoUri, DefaultImageProvider defaultProvider,
			boolean loadsizeIsSmall) {
		load(view, new Request(null, photoUri, loadsizeIsSmall, 0), defaultProvider);
	}

	@Override
	public void loadPhoto(ImageView view, String photoUri, DefaultImageProvider defaultProvider,
			boolean loadsizeIsSmall, int type) {
		load(view, new Request(null, photoUri, loadsizeIsSmall, type), defaultProvider);
	}

	@Override
	public void loadPhoto(ImageView view, String storyId, String photoUri,
			DefaultImageProvider defaultProvider) {
		load(view, new Request(storyId, photoUri, true, 0), defaultProvider);
	}

	@Override
	public void loadPhoto(ImageView view, String storyId, String photoUri,
			DefaultImageProvider defaultProvider, int imageType) {
		load(view, new Request(storyId, photoUri, true, imageType), defaultProvider);
	}

	private void load(ImageView view, Request request, DefaultImageProvider defaultProvider) {
		if (view == null) {
			return;
		}
		// With neither a URI nor a story id, the view shows the default image and its pending
		// entry is removed, so an older result still in flight is not applied.
		if (TextUtils.isEmpty(request.uri) && TextUtils.isEmpty(request.storyId)) {
			mPendingRequests.remove(view);
			defaultProvider.applyDefaultImage(view);
			return;
		}
		Bitmap cached = mBitmapCache.get(request.key());
		if (cached != null && !cached.isRecycled()) {
			mPendingRequests.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		defaultProvider.applyDefaultImage(view);
		// While paused, the request is only recorded here and is submitted later by resume.
		mPendingRequests.put(view, request);
		if (!mPaused) {
			submit(view, request);
		}
	}

	private void submit(final ImageView view, final Request request) {
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				// Identity comparison: if the view has been given a newer request, this stale one
				// skips decoding.
				if (mPendingRequests.get(view) != request) {
					return;
				}
				Bitmap bitmap = decode(request);
				if (bitmap == null) {
					return;
				}
				if (request.type != RECT_TYPE) {
					bitmap = Helpers.getRoundedCornerBitmap(bitmap);
				}
				mBitmapCache.put(request.key(), bitmap);
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since the view may have been reused or
						// cleared while decoding ran.
						if (mPendingRequests.get(view) == request) {
							mPendingRequests.remove(view);
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(Request request) {
		// A cover stored in the imageCache table for the story takes priority over the URI; bytes
		// that fail to decode fall through to the URI.
		if (!TextUtils.isEmpty(request.storyId)) {
			byte[] bytes = new ImageDBService(mContext).getImageCache(request.storyId);
			if (bytes != null && bytes.length > 0) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		String uri = request.uri;
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		if (uri.startsWith("file://")) {
			uri = uri.substring("file://".length());
		}
		if (uri.startsWith("/")) {
			return decodeFile(new File(uri));
		}
		File cacheFile = getCacheFile(uri);
		// When mayDownload is false, only an image already in the disk cache can be shown.
		if (!cacheFile.exists() && request.mayDownload) {
			download(uri, cacheFile);
		}
		return cacheFile.exists() ? decodeFile(cacheFile) : null;
	}

	/**
	 * Decodes at most MAX_SIZE pixels on the longer side.
	 */
	private Bitmap decodeFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// For example, 3000×2000 gives 3000 > 1024, then 1500 > 1024, then 750, so the sample is 4
		// and about 750×500 is decoded; if the bounds could not be read, the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private void download(String url, File target) {
		// The thread id keeps two loader threads fetching the same URL from writing one temp file,
		// and renaming only a finished file means a partial download never sits under the cache
		// name.
		File tmp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// On any status other than 200, nothing is written, so decode finds no cache file and
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.getInst().logE(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(target)) {
				tmp.delete();
			}
		} catch (IOException e) {
			LogUtils.getInst().logE(TAG, "download failed " + url + ": " + e);
			tmp.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private File getCacheFile(String url) {
		// The MD5 of the URL gives a fixed-length file name that is safe to use on the file
		// system.
		return new File(getImageCacheDir(mContext), Md5Util.getMD5Str(url));
	}

	public static File getImageCacheDir(Context context) {
		return new File(context.getCacheDir(), IMAGE_CACHE_DIR);
	}

	@Override
	public void refreshCache() {
		// Only the memory cache is cleared; the files under images/ stay.
		mBitmapCache.evictAll();
	}

	@Override
	public void removePhoto(ImageView view) {
		// Dropping the pending entry makes any result still in flight for this view be discarded.
		mPendingRequests.remove(view);
		view.setImageDrawable(null);
	}

	@Override
	public void pause() {
		mPaused = true;
	}

	@Override
	public void resume() {
		mPaused = false;
		List<Map.Entry<ImageView, Request>> pending;
		synchronized (mPendingRequests) {
			// A synchronizedMap must be locked by hand while its entries are iterated; the entries
			// are copied so that submitting happens outside the lock.
			pending = new ArrayList<Map.Entry<ImageView, Request>>(mPendingRequests.entrySet());
		}
		for (Map.Entry<ImageView, Request> entry : pending) {
			// A weak key can be cleared once its view has been collected, so such entries are
			// skipped.
			if (entry.getKey() != null) {
				submit(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Nothing is queued ahead of being shown, so there is nothing to preload.
	 */
	@Override
	public void preloadPhotosInBackground() {
	}
}
