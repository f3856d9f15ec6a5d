/*
 * Every query, insert, update and delete on MyStoryType is keyed by the user id, and single rows
 * by typeId within that user. The list tables call synStorysNumber to write their own row count
 * into the matching play list, and deleteUnusedStorys to prune the shared Story cache once their
 * relation rows are gone. queryTypes turns rows into ExtPlayList objects, and getTypeValues turns
 * them back, adding a pinyin copy of the name. SQLException is printed and swallowed throughout,
 * so failures show up as empty lists, null values or no change.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.UpdateStoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the MyStoryType table: the user's play lists, the four built-in ones
 * (isSystem 1) and the custom ones (isSystem 0), each flagged uploaded (isUpload 1) or only local
 * (0).
 */
public class MyDbService {
	public static final String TABLE_MYSTORYTYPE = "MyStoryType";
	private SQLiteDatabase db;

	/**
	 * Holds the shared helper's writable database; the context itself is not kept.
	 */
	public MyDbService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * 所有播放列表：系统列表在前，然后是自定义列表，各自按插入顺序
	 */
	public List<ExtPlayList> getMyStoryTypes(String userId) {
		return queryTypes(MyStoryTypeColumns.USER_ID + "=?", new String[] { userId });
	}

	/**
	 * 自定义播放列表
	 */
	public List<ExtPlayList> getCustomTypes(String userId) {
		return queryTypes(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.IS_SYSTEM + "=0",
				new String[] { userId });
	}

	/**
	 * 未上传到服务端的自定义播放列表
	 */
	public List<ExtPlayList> getUnUploadCustomTypes(String userId) {
		return queryTypes(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.IS_SYSTEM + "=0 and "
				+ MyStoryTypeColumns.IS_UPLOAD + "=0", new String[] { userId });
	}

	/**
	 * 已上传到服务端的自定义播放列表
	 */
	public List<ExtPlayList> getUploadedCustomTypes(String userId) {
		return queryTypes(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.IS_SYSTEM + "=0 and "
				+ MyStoryTypeColumns.IS_UPLOAD + "=1", new String[] { userId });
	}

	/**
	 * Each row becomes an ExtPlayList with id, name, count and both flags; the pinyin column is
	 * written but never read back here.
	 */
	private List<ExtPlayList> queryTypes(String selection, String[] selectionArgs) {
		List<ExtPlayList> types = new ArrayList<ExtPlayList>();
		Cursor c = null;
		try {
			c = db.query(TABLE_MYSTORYTYPE, null, selection, selectionArgs, null, null,
					MyStoryTypeColumns.IS_SYSTEM + " desc, _id asc");
			if (c != null && c.moveToFirst()) {
				do {
					ExtPlayList ext = new ExtPlayList();
					ext.setId(c.getString(c.getColumnIndex(MyStoryTypeColumns.TYPE_ID)));
					ext.setName(c.getString(c.getColumnIndex(MyStoryTypeColumns.TYPE_NAME)));
					ext.setCount(c.getInt(c.getColumnIndex(MyStoryTypeColumns.TYPE_COUNT)));
					ext.setIsSystem(c.getInt(c.getColumnIndex(MyStoryTypeColumns.IS_SYSTEM)));
					ext.setIsUpload(c.getInt(c.getColumnIndex(MyStoryTypeColumns.IS_UPLOAD)));
					types.add(ext);
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return types;
	}

	public void insertMyStoryType(ExtPlayList ext, String userId) {
		try {
			// No existing row is checked, so inserting a list with a typeId the user already has
			// adds a second row.
			db.insert(TABLE_MYSTORYTYPE, null, getTypeValues(ext, userId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertMyStoryTypes(List<ExtPlayList> exts, String userId) {
		if (exts == null || exts.size() == 0) {
			return;
		}
		// All rows go in one transaction; an SQLException leaves it unmarked, so endTransaction
		// rolls back the whole batch.
		db.beginTransaction();
		try {
			for (ExtPlayList ext : exts) {
				db.insert(TABLE_MYSTORYTYPE, null, getTypeValues(ext, userId));
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues getTypeValues(ExtPlayList ext, String userId) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.USER_ID, userId);
		values.put(MyStoryTypeColumns.TYPE_ID, ext.getId());
		values.put(MyStoryTypeColumns.TYPE_NAME, ext.getName());
		// The pinyin copy of the name is stored next to it, and the rename update rewrites both,
		// keeping them in step.
		values.put(MyStoryTypeColumns.TYPE_NAME_PY, getPinYin(ext.getName()));
		values.put(MyStoryTypeColumns.TYPE_COUNT, ext.getCount());
		values.put(MyStoryTypeColumns.IS_SYSTEM, ext.getIsSystem());
		values.put(MyStoryTypeColumns.IS_UPLOAD, ext.getIsUpload());
		return values;
	}

	private String getPinYin(String name) {
		// Null or empty names are stored as they are, without calling BBSDatabase.getPinYin.
		return TextUtils.isEmpty(name) ? name : BBSDatabase.getPinYin(name);
	}

	/**
	 * 删除已上传的播放列表（从服务端刷新前调用，本地新建未上传的保留）
	 */
	public void deleteUploadMyStoryTypes(String userId) {
		delete(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.IS_UPLOAD + "=1", new String[] { userId });
	}

	public void deleteMyStoryType(String typeId, String userId) {
		delete(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.TYPE_ID + "=?", new String[] { userId, typeId });
	}

	public void deleteMyStoryTypes(String userId) {
		delete(MyStoryTypeColumns.USER_ID + "=?", new String[] { userId });
	}

	private void delete(String whereClause, String[] whereArgs) {
		try {
			db.delete(TABLE_MYSTORYTYPE, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 替换播放列表ID（本地临时ID换成服务端ID）并设置上传状态
	 */
	public void updateMyStoryType(String userId, String oldTypeId, String newTypeId, int isUpload) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.TYPE_ID, newTypeId);
		values.put(MyStoryTypeColumns.IS_UPLOAD, isUpload);
		// Matches on the old typeId, so after this call the list can only be found by the new one.
		update(values, userId, oldTypeId);
	}

	/**
	 * 播放列表改名
	 */
	public void updateMyStoryType(String userId, String typeId, String newName) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.TYPE_NAME, newName);
		values.put(MyStoryTypeColumns.TYPE_NAME_PY, getPinYin(newName));
		update(values, userId, typeId);
	}

	/**
	 * 更新播放列表的故事数量
	 */
	public void updateStorysCount(String userId, String typeId, int count) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.TYPE_COUNT, count);
		update(values, userId, typeId);
	}

	private void update(ContentValues values, String userId, String typeId) {
		try {
			// Matches one typeId of one user; an unknown typeId updates nothing and raises no
			// error.
			db.update(TABLE_MYSTORYTYPE, values, MyStoryTypeColumns.USER_ID + "=? and "
					+ MyStoryTypeColumns.TYPE_ID + "=?", new String[] { userId, typeId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放列表是否已上传到服务端；没有这个列表时返回false
	 */
	public boolean checkPlayListIsUpload(String userId, String typeId) {
		// getString on the integer column gives the text "1" for an uploaded list; 0, a missing
		// row or an SQLException all end as false.
		return "1".equals(
				queryFirstValue(MyStoryTypeColumns.IS_UPLOAD, MyStoryTypeColumns.TYPE_ID, userId, typeId, null));
	}

	/**
	 * 按名称查播放列表ID；没有时返回null
	 */
	public String getTypeIdByTypeName(String userId, String typeName) {
		// Ordered by _id asc, so when two lists share a name, the oldest one's id is returned.
		return queryFirstValue(MyStoryTypeColumns.TYPE_ID, MyStoryTypeColumns.TYPE_NAME, userId, typeName, "_id asc");
	}

	/**
	 * column of the user's first play list whose keyColumn is key (null reads as ""); null when
	 * there is none.
	 */
	private String queryFirstValue(String column, String keyColumn, String userId, String key, String orderBy) {
		String value = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_MYSTORYTYPE, new String[] { column },
					MyStoryTypeColumns.USER_ID + "=? and " + keyColumn + "=?",
					new String[] { userId, key == null ? "" : key }, null, null, orderBy);
			if (c != null && c.moveToFirst()) {
				// Only the first row is read; orderBy decides which one that is when several
				// match, and null leaves the choice to SQLite.
				value = c.getString(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return value;
	}

	/**
	 * 播放列表里还没有上传的故事（MyCustom中IsUpload=0），按加入顺序编号
	 */
	public List<UpdateStoryEntity> getUpdateStoryEntities(String userId, String typeId) {
		List<UpdateStoryEntity> entities = new ArrayList<UpdateStoryEntity>();
		Cursor c = null;
		try {
			c = db.query(MyCustomStorysDBService.TABLE_MYCUSTOM,
					new String[] { MyCustomStorysDBService.MyCustomColumns.STORYID },
					MyCustomStorysDBService.MyCustomColumns.USER_ID + "=? and "
							+ MyCustomStorysDBService.MyCustomColumns.PLAYLISTID + "=? and "
							+ MyCustomStorysDBService.MyCustomColumns.IS_UPLOAD + "=0",
					new String[] { userId, typeId == null ? "" : typeId }, null, null, "_id asc");
			if (c != null && c.moveToFirst()) {
				do {
					// The position is entities.size() taken before the add, so stories get 0, 1, 2
					// in _id order. For example, rows for stories s5 then s2 give (s5, 0) and (s2,
					// 1).
					entities.add(new UpdateStoryEntity(c.getString(0), entities.size()));
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entities;
	}

	/**
	 * 同步一个列表表里该用户的故事数量到播放列表
	 */
	void synStorysNumber(String userId, String typeId, String table) {
		// Counts every row of the given table for the user with no other filter; for MyDownload
		// that includes both finished and unfinished rows. The long count is cast to int.
		updateStorysCount(userId, typeId,
				(int) DatabaseUtils.queryNumEntries(db, table, "UserID=?", new String[] { userId }));
	}

	/**
	 * Deletes the user's Story cache rows (one story, or all when storyId is empty) that no list
	 * table refers to any more. Called by the list services after they delete relation rows.
	 */
	static void deleteUnusedStorys(SQLiteDatabase db, String userId, String storyId) {
		// Keeps any Story row of this user whose StoryId appears in one of the list tables;
		// SearchResult is matched for all users, since its subquery has no user filter.
		StringBuffer buffer = new StringBuffer();
		buffer.append("StoryId not in(")
				.append("select StoryId from CategoryStory where UserID=?")
				.append(" union select StoryId from MyCollect where UserID=?")
				.append(" union select StoryId from MyPraised where UserID=?")
				.append(" union select StoryId from MyRecentPlay where UserID=?")
				.append(" union select DownloadId as StoryId from MyDownload where UserID=?")
				.append(" union select StoryId from MySpeak where UserId=?")
				.append(" union select StoryId from MyCustom where UserID=?")
				.append(" union select StoryId from RecommendStory where UserID=?")
				.append(" union select StoryId from SearchResult")
				.append(") and userID=?");
		String[] whereArgs;
		if (TextUtils.isEmpty(storyId)) {
			// Nine copies of userId fill the eight subquery placeholders and the outer userID. A
			// list table added to the union needs one more copy in both arrays.
			whereArgs = new String[] { userId, userId, userId, userId, userId, userId, userId, userId, userId };
		} else {
			// With a storyId only that one row can go; without one, every unused Story row of the
			// user goes.
			buffer.append(" and StoryId=?");
			whereArgs = new String[] { userId, userId, userId, userId, userId, userId, userId, userId, userId, storyId };
		}
		try {
			db.delete("Story", buffer.toString(), whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column names of MyStoryType, shared by every query, insert and update in this class.
	 */
	public static final class MyStoryTypeColumns {
		public static final String USER_ID = "userID";
		public static final String TYPE_ID = "typeId";
		public static final String TYPE_NAME = "typeName";
		public static final String TYPE_NAME_PY = "typeNamePY";
		public static final String TYPE_COUNT = "typeCount";
		public static final String IS_SYSTEM = "isSystem";
		public static final String IS_UPLOAD = "isUpload";
	}
}
