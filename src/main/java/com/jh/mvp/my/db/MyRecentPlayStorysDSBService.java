/*
 * Keeps a user's recent-play list in the MyRecentPlay table on top of ListStorysDBService.
 * Reading, deleting, clearing and count syncing go to inherited methods, configured by the table
 * name, the list id and a sort passed to the base constructor. Every write first stores the story
 * through dbService.insertStory and then adds the relation row, with a PlayOrder taken from the
 * user's current max or min. synStorysNumber runs after each write so the list's stored count
 * follows the rows.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.List;

/**
 * Reads and writes the MyRecentPlay table (recently played stories). PlayOrder ranks the rows:
 * the list reads highest first, a story just played goes above all others, and a page loaded from
 * the server goes below them in its own order.
 */
public class MyRecentPlayStorysDSBService extends ListStorysDBService {
	public static final String TABLE_MYRECENTPLAY = "MyRecentPlay";
	/** MyStoryType id of the recent-play list, whose count this service keeps */
	private static final String PLAYLIST_ID = "MyRecentPlay_00000000-0000-0000-0000-000000000000";

	public MyRecentPlayStorysDSBService(Context context) {
		// Sort handed to the base class: PlayOrder highest first, ties broken by _id ascending.
		super(context, TABLE_MYRECENTPLAY, PLAYLIST_ID, "b.PlayOrder desc, b._id asc");
	}

	/**
	 * 查询最近播放的故事，最近的在前
	 */
	public List<StoryExpandDTO> queryMyRecentPlayStorys(String userId) {
		return queryStorys(userId, null);
	}

	/**
	 * 查询一个最近播放的故事；没有时返回null
	 */
	public StoryExpandDTO queryMyRecentPlayStory(String userId, String storyId) {
		return queryStory(userId, storyId);
	}

	/**
	 * 记录一次播放：故事放到最近播放的最前面
	 */
	public void insertMyRecentPlayStory(String userId, StoryExpandDTO story) {
		try {
			dbService.insertStory(userId, story);
			// An earlier row of this story is removed first so a replay moves it rather than
			// listing it twice. The max is read after the delete, e.g. orders 5 and 3 with the
			// story at 5 replayed gives 3+1=4, still on top; an empty table gives 0+1=1.
			db.delete(TABLE_MYRECENTPLAY, "UserID=? and StoryId=?", new String[] { userId, story.getId() });
			insertRelation(userId, story.getId(), getPlayOrder(userId, "max") + 1);
			synStorysNumber(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一页最近播放的故事，排在已有故事后面；已有的故事只更新缓存
	 */
	public void insertMyRecentPlayStorys(String userId, List<StoryExpandDTO> storys) {
		if (storys == null || storys.size() == 0) {
			return;
		}
		db.beginTransaction();
		try {
			// Starts at the lowest order and gives each new story one less, e.g. min 2 and a page
			// [a, b] gives a=1 and b=0, so the page keeps its own order below every existing row;
			// an empty table starts at 0, giving -1 and -2.
			long order = getPlayOrder(userId, "min");
			for (StoryExpandDTO story : storys) {
				dbService.insertStory(userId, story);
				// A story already listed keeps its row and its place; only the insertStory call
				// above touches it.
				if (DatabaseUtils.queryNumEntries(db, TABLE_MYRECENTPLAY, "UserID=? and StoryId=?",
						new String[] { userId, story.getId() }) == 0) {
					insertRelation(userId, story.getId(), --order);
				}
			}
			// The whole page is one transaction: an SQLException skips this call, so
			// endTransaction rolls back every row of the page.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Runs after the transaction has ended, also when it was rolled back.
		synStorysNumber(userId);
	}

	private void insertRelation(String userId, String storyId, long order) {
		ContentValues values = new ContentValues();
		values.put("UserID", userId);
		values.put("StoryId", storyId);
		values.put("PlayOrder", order);
		db.insert(TABLE_MYRECENTPLAY, null, values);
	}

	/**
	 * max or min PlayOrder of the user's rows, 0 when there is none
	 */
	private long getPlayOrder(String userId, String function) {
		long order = 0;
		Cursor c = null;
		try {
			// The function argument is written into the SQL as the aggregate name; the callers
			// here pass only "max" or "min".
			c = db.rawQuery("select " + function + "(PlayOrder) from " + TABLE_MYRECENTPLAY + " where UserID=?",
					new String[] { userId });
			// MAX or MIN over no rows still returns one row holding NULL, which isNull catches so
			// the 0 default stays.
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				order = c.getLong(0);
			}
		} finally {
			// The cursor is closed even when the query throws.
			if (c != null) {
				c.close();
			}
		}
		return order;
	}

	/**
	 * 从最近播放删除一个故事，并删除不再被引用的故事缓存
	 */
	public void deleteMyRecentPlayStory(String userId, String storyId) {
		delete(userId, storyId);
	}

	/**
	 * 清空最近播放，并删除不再被引用的故事缓存
	 */
	public void deleteMyRecentPlayStorys(String userId) {
		delete(userId, null);
	}

	/**
	 * 仅仅清除最近播放关系（缓存暂时保留）
	 */
	public void clearMyRecentPlayStorysRelation(String userId) {
		clearRelation(userId);
	}
}
