/*
 * Supplies story text files for a story id through a Callback. Content bytes from the caller are
 * written to a local file and reported at once. Without them, a background thread fetches the URI
 * with If-Modified-Since, using the Last-Modified value saved in SharedPreferences. A 304 reports
 * the cached file, a 200 saves the body under the id and records the new time, and other results
 * report null. getFromDisk creates the preferences that saveToDisk needs, so it must run before
 * saveToDisk.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.mvp.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 1. 从网络端加载故事文本文件，按Last-Modified缓存到本地
 * 2. 文件名是story ID
 */
public class ContentDownloadManager {

	/**
	 * Computed once at class load; every cached file is placed directly in this public external
	 * storage directory.
	 */
	private static final String PARENT_PATH = Environment.getExternalStoragePublicDirectory(Constants.CONTENT_CACHE_SDCARD_PATH).getAbsolutePath();
	private static final String STORY_EXT = ".txt";
	private static final String TEMP_EXT = ".temp"; 
	private static final int BUFFER_SIZE = 1024*10;
	private static final String FILE_NAME = "story.xml";
	private static final int CONNECTION_TIMEOUT = 1000*10;
	private static final int READ_TIMEOUT = 1000*20;
	private static final String HEADER_GET_REQ = "If-Modified-Since";
	private static final String HEADER_GET_RES = "Last-Modified";
	private static ContentDownloadManager mInstance = null;
	private SharedPreferences mShare;
	
	/**
	 * Private constructor: instances come only from getInst, which creates the cache directory
	 * once.
	 */
	private ContentDownloadManager() {
		File f = new File(PARENT_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
	
	public static ContentDownloadManager getInst() {
		if (mInstance == null) {
			synchronized(ContentDownloadManager.class) {
				if (mInstance == null) {
					mInstance = new ContentDownloadManager();
				}
			}
		}
		return mInstance;
	}
	
	public void downloadStoryContent(Context c, String id, String uri, byte[] content, Callback listner) {
		Uri path = null;
		// A null or empty uri string becomes a null Uri, which turns off the network fetch.
		if (!TextUtils.isEmpty(uri)) {
			path = Uri.parse(uri);
		}
		downloadStoryContent(c, id, path, content, listner);
	}
	
	public void downloadStoryContent(Context c, String id, Uri uri, byte[] content, Callback listener) {
		// Supplied content wins; the URI is used only when content is null or the write failed.
		// With neither, the listener is never called.
		File f = saveContentToDisk(c, content);
		if (f != null) {
			if (listener != null) {
				listener.onFinish(id, f);
			}
		} else {
			if (uri != null) {
				// Besides reading the saved time, this call creates mShare, without which
				// saveToDisk returns null.
				String localtime = getFromDisk(c, id);
				new StoryTxtDownloadThread(id, listener, uri, localtime).start();
			}
		}
	}
	
	private String getFromDisk(Context c, String id) {
		String value = null;
		if (mShare == null) {
			mShare = c.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		
		File f = new File(PARENT_PATH + "/" + id + STORY_EXT);
		// A time is returned only while the cached file exists, so a deleted file forces a full
		// download without If-Modified-Since.
		if (f.exists()) {
			value = mShare.getString(id, null);
		}
		
		return value;
	}
	
	private File saveContentToDisk(Context c, byte[] content) {
		File file = null;
		if (content == null) {
			file = null;
		} else {
			File f = new File(PARENT_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			// All supplied content goes to the same local.txt regardless of id, overwriting the
			// previous one.
			file = new File(PARENT_PATH + "/local" + STORY_EXT);
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				// Bytes are decoded with the platform default charset; write errors are swallowed
				// and the exists check below decides the result.
				writer.write(new String(content));
				writer.close();
			} catch(Exception e) {}
			if (file.exists() == false) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * Synchronized on the singleton, so download threads save one at a time and their preference
	 * edits do not interleave.
	 */
	synchronized private File saveToDisk(String id, InputStream is, String time) {
		File file = null;
		if (mShare == null || is == null) {
			return file;
		}
		File f = new File(PARENT_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The body goes to id.temp first so the existing id.txt stays in place until the whole
		// stream has been read.
		File tmp = new File(PARENT_PATH + "/" + id + TEMP_EXT);
		OutputStream fs = null;
		try {
			fs = new FileOutputStream(tmp);
			byte[] buffer = new byte[BUFFER_SIZE];
			int length = 0;
			while ((length = is.read(buffer)) > 0) {
				fs.write(buffer, 0, length);
			}
			fs.flush();
			file = new File(PARENT_PATH + "/" + id + STORY_EXT);
			// The old file and its saved time are removed together before the rename puts the new
			// file in place.
			if (file != null && file.exists()) {
				if (file.delete()) {
					mShare.edit().remove(id).commit();
				}
			}
			// The time is stored only when the rename succeeds; otherwise the result is null.
			if (tmp.renameTo(file)) {
				mShare.edit().putString(id, time).commit();
			} else {
				file = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		} finally {
			// Closes both the file and the response stream on every path.
			try {
				if (fs != null) {
					fs.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	class StoryTxtDownloadThread extends Thread {

		private String mStoryId = null;
		private Uri mUri = null;
		private Callback mCallback = null;
		private String mLastTime = null;

		public StoryTxtDownloadThread(String id, Callback callback, Uri uri, String time) {
			mStoryId = id;
			mCallback = callback;
			mUri = uri;
			mLastTime = time;
			// A no-op callback lets run call onFinish without null checks.
			if (mCallback == null) {
				mCallback = new Callback() {
					@Override
					public void onFinish(String id, File f) {
					}

				};
			}
		}

		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
			client.setParams(httpParams);
			HttpGet get = new HttpGet(mUri.toString());
			// Without a known time the request is unconditional and the server sends the full
			// body.
			if (mLastTime != null && mLastTime.length()>0) {
				get.setHeader(HEADER_GET_REQ, mLastTime);
			}

			try {
				HttpResponse response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				// 304 means the copy whose saved time was sent is current, so the cached file is
				// reported without rewriting it.
				if (code == 304) {
					//load content from local file
					File f = new File(PARENT_PATH + "/" + mStoryId + STORY_EXT);
					mCallback.onFinish(mStoryId, f);
					return;
				} else if (code == 200) {
					Header header = response.getFirstHeader(HEADER_GET_RES);
					// A missing header stores "", which the length check above skips, so the next
					// request for this id is unconditional.
					String lastModified = header != null ? header.getValue() : "";
					File f = saveToDisk(mStoryId, response.getEntity().getContent(), lastModified);
					mCallback.onFinish(mStoryId, f);
					return;
				} else {
					mCallback.onFinish(mStoryId, null);
					return;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after a network or protocol exception, which is reported as a null
			// file.
			mCallback.onFinish(mStoryId, null);
		}
	}

	/**
	 * onFinish gets the story id and the file, or null when no file could be had.
	 */
	public interface Callback {
		public void onFinish(String id, File file);
	}
}
