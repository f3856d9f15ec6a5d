/*
 * Clears two cache directories after PhotoManager refreshes its cache, then erases the stored text
 * times; the reported result is the AND of every single delete.
 */
package com.jh.mvp.common.cache;

import android.content.Context;
import android.os.Environment;

import com.jh.mvp.Constants;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.PhotoManagerImpl;

import java.io.File;

/**
 * 清除文件缓存：图片缓存（内存和磁盘）和故事文本缓存。录音和已下载的故事不在其中。
 */
public class CacheClear {

	/** ContentDownloadManager 记录文本修改时间的文件 */
	private static final String CONTENT_TIME_PREFS = "story.xml";

	public interface Listener {
		void onResult(boolean success);
	}

	/**
	 * Runs on the caller's thread and reports there; success means every file was deleted.
	 */
	public static void clearCache(Context context, Listener listener) {
		boolean success = true;
		if (context != null) {
			PhotoManager.getInstance().refreshCache();
			// &= keeps going after a failure, so one file that cannot be deleted does not stop the
			// rest, but it still makes the result false.
			success &= deleteContents(PhotoManagerImpl.getImageCacheDir(context));
			success &= deleteContents(Environment
					.getExternalStoragePublicDirectory(Constants.CONTENT_CACHE_SDCARD_PATH));
			// Without the files the stored times would make the server answer 304 for text that
			// is no longer on the device.
			context.getApplicationContext().getSharedPreferences(CONTENT_TIME_PREFS, Context.MODE_PRIVATE)
					.edit().clear().commit();
		} else {
			success = false;
		}
		if (listener != null) {
			listener.onResult(success);
		}
	}

	private static boolean deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, which counts as already
		// empty.
		if (files == null) {
			return true;
		}
		boolean success = true;
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first because File.delete removes only empty directories; the top
				// directory passed in is itself kept.
				success &= deleteContents(f);
			}
			success &= f.delete();
		}
		return success;
	}
}
