// Stand-in for the maker's framework class com.jh.common.cache.FileCache: where a URL's file is kept
// in the app's cache folder, <cache dir>/<type>/<MD5 of the URL>.
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.util.Md5Util;
import com.jh.common.application.PublicApplication;

import java.io.File;

public class FileCache {

	public enum FileEnum {
		IMAGE
	}

	private final Context context;

	public FileCache() {
		this(PublicApplication.getAppContext());
	}

	private FileCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FileCache getInstance(Context context) {
		return new FileCache(context);
	}

	/** The absolute path for url's file; its folder is created if missing. */
	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		File dir = new File(context.getCacheDir(), type.name().toLowerCase());
		dir.mkdirs();
		return new File(dir, Md5Util.getMD5Str(url)).getAbsolutePath();
	}
}
