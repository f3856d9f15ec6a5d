/*
 * A process-wide singleton holding two id sets for the user returned by
 * BBStoryApplication.getUserId_2: stories in the download list, and stories finished. loadDBdata
 * rebuilds both from DownloadDBService and swaps them in, and the two query methods only read the
 * current sets.
 */
package com.jh.mvp.my.db;

import android.content.Context;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the current user's download state in memory, so list rows can pick their download icon
 * without a query each. DownloadDBService reloads it after every change to the MyDownload rows,
 * and the application reloads it when the user changes.
 */
public class DownloadDataObserver {
	private static DownloadDataObserver mInst;
	private Context mContext;
	/** stories in the download list, finished or not */
	private volatile Set<String> mDownloadIds = new HashSet<String>();
	/** stories whose download has finished */
	private volatile Set<String> mDownloadedIds = new HashSet<String>();

	private DownloadDataObserver(Context context) {
		// The application context is kept, so the singleton does not hold on to the caller's
		// context.
		mContext = context.getApplicationContext();
	}

	public static synchronized DownloadDataObserver getInst(Context context) {
		if (mInst == null) {
			mInst = new DownloadDataObserver(context);
			// The first call loads the sets at once, inside the synchronized method, so a fresh
			// instance never answers from empty sets.
			mInst.loadDBdata();
		}
		return mInst;
	}

	/**
	 * 从数据库重新读取当前用户的下载状态
	 */
	public void loadDBdata() {
		String userId = BBStoryApplication.getInst().getUserId_2();
		DownloadDBService db = new DownloadDBService(mContext);
		Set<String> downloaded = getIds(db.queryDownloadedStorys(userId));
		Set<String> all = getIds(db.queryUnDownloadStorys(userId));
		// New sets are filled locally and assigned whole to the volatile fields, so a reader sees
		// either the old set or the new one, never one being filled.
		all.addAll(downloaded);
		mDownloadedIds = downloaded;
		mDownloadIds = all;
	}

	private Set<String> getIds(List<MyDowloadStoryDTO> dtos) {
		Set<String> ids = new HashSet<String>();
		for (MyDowloadStoryDTO dto : dtos) {
			ids.add(dto.getId());
		}
		return ids;
	}

	/**
	 * 故事是否在下载列表中（下载中或已下载）
	 */
	public boolean isDownLoad(String storyId) {
		return mDownloadIds.contains(storyId);
	}

	/**
	 * 故事是否已下载完成（可以播放本地文件）
	 */
	public boolean hasDownLoaded(String storyId) {
		return mDownloadedIds.contains(storyId);
	}
}
