/*
 * Shared base for list tables that join a user to Story rows on StoryId and UserID. Subclasses
 * pass the table name, the MyStoryType id whose count they keep, and an ORDER BY text. queryStorys
 * reads through the join, and delete removes relation rows, drops Story rows no list uses, then
 * recounts.
 */
package com.jh.mvp.my.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A list table (favourites, recent plays) that links a user to stories held in the shared Story
 * cache; the count of the list's MyStoryType row follows each change.
 */
abstract class ListStorysDBService {
	protected SQLiteDatabase db;
	protected StoryDBService dbService;
	private Context mContext;
	private String mTable;
	private String mPlayListId;
	/**
	 * Appended to the SQL as it stands, so it must name columns of Story a or the list table b.
	 */
	private String mOrderBy;

	ListStorysDBService(Context context, String table, String playListId, String orderBy) {
		mContext = context;
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		dbService = new StoryDBService(context);
		mTable = table;
		mPlayListId = playListId;
		mOrderBy = orderBy;
	}

	/**
	 * The user's stories in the list table b (one story when storyId is given), read from the
	 * Story cache in the list's order.
	 */
	List<StoryExpandDTO> queryStorys(String userId, String storyId) {
		List<StoryExpandDTO> storys = new ArrayList<StoryExpandDTO>();
		Cursor c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.* FROM Story a INNER JOIN ").append(mTable)
					.append(" b ON a.StoryId=b.StoryId and a.userID=b.UserID WHERE b.UserID=?");
			String[] args = new String[] { userId };
			if (!TextUtils.isEmpty(storyId)) {
				sql.append(" and b.StoryId=?");
				args = new String[] { userId, storyId };
			}
			// Only rows whose Story row exists come back, since the join is inner.
			sql.append(" order by ").append(mOrderBy);
			c = db.rawQuery(sql.toString(), args);
			if (c != null && c.moveToFirst()) {
				do {
					storys.add(dbService.analyticStoryExpandDTO(c));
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
	 * One story of the list, or null.
	 */
	StoryExpandDTO queryStory(String userId, String storyId) {
		List<StoryExpandDTO> storys = queryStorys(userId, storyId);
		return storys.size() > 0 ? storys.get(0) : null;
	}

	/**
	 * Deletes the user's rows (one story, or all when storyId is empty), then the Story cache rows
	 * that no list refers to any more.
	 */
	void delete(String userId, String storyId) {
		try {
			// An empty storyId is passed on unchanged to deleteUnusedStorys, which then drops
			// every unused Story row of the user, not just one.
			if (TextUtils.isEmpty(storyId)) {
				db.delete(mTable, "UserID=?", new String[] { userId });
			} else {
				db.delete(mTable, "UserID=? and StoryId=?", new String[] { userId, storyId });
			}
			MyDbService.deleteUnusedStorys(db, userId, storyId);
			// Skipped when a delete throws, so the count is rewritten only after both deletes ran.
			synStorysNumber(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the user's rows; the Story cache stays for now.
	 */
	void clearRelation(String userId) {
		try {
			// Leaves the MyStoryType count as it was; synStorysNumber has to be called for the
			// count to follow.
			db.delete(mTable, "UserID=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	void synStorysNumber(String userId) {
		new MyDbService(mContext).synStorysNumber(userId, mPlayListId, mTable);
	}
}
