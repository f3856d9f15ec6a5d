/*
 * Keeps each user's download list in the MyDownload table, next to the story rows it joins in the
 * Story cache. Adding or deleting a row, and finishing a download, go through changed(), which
 * recounts the download play list in MyStoryType and reloads DownloadDataObserver. Progress,
 * pause, resume and failure only rewrite columns of an unfinished row and skip that step. A row is
 * read only through an inner join with Story, so insertUnDownloadStory writes the story first.
 * Every SQLException is printed and swallowed, so callers get an empty list, -1, 0 or no effect
 * instead.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the MyDownload table. A row links a user to a story in the Story cache
 * (DownloadId holds the story id) and carries the transfer state: IsDownLoad 0 while queued,
 * running, paused or failed, 1 once finished. Status uses the DownloadManager codes 192 running,
 * 193 paused, 200 finished, 491 failed; Control 1 pause, 2 run, 3 cancel.
 */
public class DownloadDBService {
	public static final String TABLE_MYDOWNLOAD = "MyDownload";
	/** MyStoryType id of the download list, whose count this service keeps */
	private static final String PLAYLIST_ID = "MyDownload_00000000-0000-0000-0000-000000000000";
	private SQLiteDatabase db;
	private Context mContext;
	private StoryDBService dbService;

	public DownloadDBService(Context context) {
		mContext = context;
		// Each instance opens the shared helper's writable database. StoryDBService is built on
		// the same context to write and parse Story rows.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		dbService = new StoryDBService(context);
	}

	/**
	 * 未下载完成的故事（下载中、暂停、失败）
	 */
	public List<MyDowloadStoryDTO> queryUnDownloadStorys(String userId) {
		return queryStorys(userId, null, 0);
	}

	/**
	 * 已下载完成的故事
	 */
	public List<MyDowloadStoryDTO> queryDownloadedStorys(String userId) {
		return queryStorys(userId, null, 1);
	}

	public MyDowloadStoryDTO queryUnDownloadStory(String userId, String storyId) {
		List<MyDowloadStoryDTO> storys = queryStorys(userId, storyId, 0);
		return storys.size() > 0 ? storys.get(0) : null;
	}

	public MyDowloadStoryDTO queryDownloadedStory(String userId, String storyId) {
		List<MyDowloadStoryDTO> storys = queryStorys(userId, storyId, 1);
		return storys.size() > 0 ? storys.get(0) : null;
	}

	/**
	 * isDownload selects the state, 0 unfinished or 1 finished. An empty storyId returns all of
	 * the user's rows in that state, oldest _id first.
	 */
	private List<MyDowloadStoryDTO> queryStorys(String userId, String storyId, int isDownload) {
		List<MyDowloadStoryDTO> storys = new ArrayList<MyDowloadStoryDTO>();
		Cursor c = null;
		try {
			// The MyDownload columns that share a name with a Story column are renamed, so the
			// story's own Status is read by analyticStoryExpandDTO.
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.*, b.Uri, b.LocalURI, b.Control as DownloadControl, b.Status as DownloadStatus,")
					.append(" b.TotalBytes, b.CurrentBytes, b.DownloadId FROM Story a INNER JOIN ")
					.append(TABLE_MYDOWNLOAD)
					.append(" b ON a.StoryId=b.DownloadId and a.userID=b.UserID WHERE b.UserID=? and b.IsDownLoad=")
					.append(isDownload);
			String[] args = new String[] { userId };
			if (!TextUtils.isEmpty(storyId)) {
				sql.append(" and b.DownloadId=?");
				args = new String[] { userId, storyId };
			}
			sql.append(" order by b._id asc");
			c = db.rawQuery(sql.toString(), args);
			// A MyDownload row whose Story row (same story id and user) is missing is dropped by
			// the inner join, so it never shows in any list.
			if (c != null && c.moveToFirst()) {
				do {
					MyDowloadStoryDTO dto = new MyDowloadStoryDTO(dbService.analyticStoryExpandDTO(c));
					dto.setDownloadUri(c.getString(c.getColumnIndex("Uri")));
					dto.setDownloadLocalURI(c.getString(c.getColumnIndex("LocalURI")));
					dto.setDownloadControl(c.getInt(c.getColumnIndex("DownloadControl")));
					dto.setDownloadStatus(c.getInt(c.getColumnIndex("DownloadStatus")));
					dto.setDownloadTotalSize(c.getLong(c.getColumnIndex("TotalBytes")));
					dto.setDownloadCurrentSize(c.getLong(c.getColumnIndex("CurrentBytes")));
					dto.setDownalodID(c.getString(c.getColumnIndex("DownloadId")));
					storys.add(dto);
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return storys;
	}

	/**
	 * 加入下载队列：写入故事缓存和一条未完成的下载记录
	 * 
	 * @return 下载记录的行ID，失败时为-1
	 */
	public long insertUnDownloadStory(String userId, MyDowloadStoryDTO story) {
		long id = -1;
		try {
			// The story row is written first so the join in queryStorys can find the new download
			// row. No existing row is looked for, so calling this twice for one story adds two
			// rows.
			dbService.insertStory(userId, story);
			ContentValues values = new ContentValues();
			values.put("Uri", story.getDownloadUri());
			values.put("LocalURI", story.getDownloadLocalURI());
			values.put("Control", story.getDownloadControl());
			values.put("Status", story.getDownloadStatus());
			values.put("TotalBytes", story.getDownloadTotalSize());
			values.put("CurrentBytes", story.getDownloadCurrentSize());
			values.put("UserID", userId);
			values.put("IsDownLoad", 0);
			values.put("DownloadId", story.getId());
			id = db.insert(TABLE_MYDOWNLOAD, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even when the insert failed, so the count and observer are refreshed either way.
		changed(userId);
		return id;
	}

	/**
	 * 按下载记录的行ID（_id）批量更新，空ID会被忽略
	 */
	public void updateUnDownLoadedStory(ContentValues values, String... ids) {
		List<String> args = new ArrayList<String>();
		StringBuffer whereClause = new StringBuffer();
		// Builds one OR clause over the non-empty ids. For example, ids "3", "" and "7" give "_id
		// = ? OR _id = ?" with args 3 and 7.
		if (ids != null) {
			for (String id : ids) {
				if (!TextUtils.isEmpty(id)) {
					whereClause.append(args.size() > 0 ? " OR " : "").append("_id = ?");
					args.add(id);
				}
			}
		}
		// When no id is left, no update runs; passing an empty clause on would update every
		// MyDownload row.
		if (args.size() > 0) {
			updateUnDownLoadedStory(values, whereClause.toString(), args.toArray(new String[args.size()]));
		}
	}

	public void updateUnDownLoadedStory(ContentValues values, String whereClause, String[] whereArgs) {
		try {
			db.update(TABLE_MYDOWNLOAD, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录下载进度
	 */
	public void updateProgress(String userId, String storyId, long totalBytes, long currentBytes) {
		ContentValues values = new ContentValues();
		values.put("TotalBytes", totalBytes);
		values.put("CurrentBytes", currentBytes);
		updateUnDownload(values, userId, storyId);
	}

	/**
	 * 下载完成：记录移到已下载，本地文件登记到文件缓存，播放时就用本地文件
	 */
	public void success(String userId, String storyId, String saveLocation) {
		ContentValues values = new ContentValues();
		values.put("Status", 200);
		values.put("IsDownLoad", 1);
		values.put("LocalURI", saveLocation);
		// The file is registered in the file cache only if this call moved an unfinished row, and
		// only if the story has a media url to key it by.
		if (updateUnDownload(values, userId, storyId) > 0) {
			String mediaUrl = dbService.getStorysMediaUrl(storyId);
			if (!TextUtils.isEmpty(mediaUrl)) {
				new FileDBService(mContext).insertFileCache(userId, mediaUrl, saveLocation);
			}
		}
		changed(userId);
	}

	/**
	 * 下载失败
	 */
	public void failed(String userId, String storyId) {
		ContentValues values = new ContentValues();
		values.put("Status", 491);
		updateUnDownload(values, userId, storyId);
	}

	/**
	 * 暂停下载
	 */
	public void pause(String userId, String storyId) {
		ContentValues values = new ContentValues();
		values.put("Status", 193);
		values.put("Control", 1);
		updateUnDownload(values, userId, storyId);
	}

	/**
	 * 继续下载
	 */
	public void resume(String userId, String storyId) {
		ContentValues values = new ContentValues();
		values.put("Status", 192);
		values.put("Control", 2);
		updateUnDownload(values, userId, storyId);
	}

	/**
	 * Only rows still at IsDownLoad 0 match. Once success has moved a row, later progress, pause
	 * or failure calls change nothing and return 0.
	 */
	private int updateUnDownload(ContentValues values, String userId, String storyId) {
		int count = 0;
		try {
			count = db.update(TABLE_MYDOWNLOAD, values, "UserID=? and DownloadId=? and IsDownLoad=0",
					new String[] { userId, storyId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 删除未完成的下载记录和已下了一部分的文件
	 */
	public void deleteUnDownloadStory(String userId, String storyId) {
		delete(userId, storyId, 0);
	}

	/**
	 * 删除已下载的故事：记录、文件缓存登记和本地文件
	 */
	public void deleteDownloadedStory(String userId, String storyId) {
		delete(userId, storyId, 1);
	}

	private void delete(String userId, String storyId, int isDownload) {
		// The row is read before it is deleted, because its media url and local path are needed
		// after the row is gone.
		MyDowloadStoryDTO dto = isDownload == 1 ? queryDownloadedStory(userId, storyId)
				: queryUnDownloadStory(userId, storyId);
		try {
			db.delete(TABLE_MYDOWNLOAD, "UserID=? and DownloadId=? and IsDownLoad=" + isDownload,
					new String[] { userId, storyId });
			if (dto != null) {
				if (!TextUtils.isEmpty(dto.getMediaUrl())) {
					new FileDBService(mContext).deleteFileCache(userId, dto.getMediaUrl());
				}
				if (!TextUtils.isEmpty(dto.getDownloadLocalURI())) {
					// The result of File.delete is ignored; a missing file leaves the rest of the
					// removal as it is.
					new File(dto.getDownloadLocalURI()).delete();
				}
			}
			// Runs after the MyDownload row is gone, so the Story row is dropped only if no other
			// list still refers to it.
			MyDbService.deleteUnusedStorys(db, userId, storyId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		changed(userId);
	}

	/**
	 * 清除该用户的下载记录（缓存清理时调用，文件保留）
	 */
	public void clearMyDownloadedStorysRelation(String userId) {
		try {
			// Removes the user's rows in both states at once; Story rows and files are not
			// touched.
			db.delete(TABLE_MYDOWNLOAD, "UserID=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		changed(userId);
	}

	/**
	 * The set of downloads changed: the list count and the download icons follow.
	 */
	private void changed(String userId) {
		// The count covers all of the user's MyDownload rows, finished or not.
		new MyDbService(mContext).synStorysNumber(userId, PLAYLIST_ID, TABLE_MYDOWNLOAD);
		DownloadDataObserver.getInst(mContext).loadDBdata();
	}
}
