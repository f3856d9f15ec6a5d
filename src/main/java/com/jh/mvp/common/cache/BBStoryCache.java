/*
 * Stores pending cache entries (a user id, a URL and a parameter string) as rows of one SQLite
 * table and reads them back in insertion order. Every instance shares a single static open helper,
 * built by the first constructor call, so Context arguments passed to later constructor calls are
 * ignored. Rows are written with insert, removed by row id with delete, and listed with get, which
 * builds a new list of CacheItem objects on each call.
 */
package com.jh.mvp.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jh.mvp.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BBStoryCache {
	private static final String TAG = "BBStoryCache";
	public static final String DATABASE_NAME = "cache.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Static, so every BBStoryCache instance reads and writes the same database file.
	 */
	private static DatabaseHelper mOpenHelper;

	public class CacheColumns implements BaseColumns {
		private CacheColumns() {
		}
		
		public static final String CACHE_UID = "uid";
		public static final String CACHE_URL = "Url";
		public static final String CACHE_PARAM = "Param";
	}

	private static final String TABLE_CACHE = "cache";
	private static final String[] DB_TABLEDROPLIST = { "DROP TABLE IF EXISTS "
			+ TABLE_CACHE };
	/**
	 * _ID is the autoincrement key and the only column delete matches on.
	 */
	private static final String[] DB_TABLECREATLIST = {
			"CREATE TABLE " + TABLE_CACHE + "(" + CacheColumns._ID
					+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ CacheColumns.CACHE_UID + " TEXT,"
					+ CacheColumns.CACHE_URL + " TEXT,"
					+ CacheColumns.CACHE_PARAM + " TEXT);" };

	public BBStoryCache(Context c) {
		if (null == mOpenHelper) {
			LogUtils.getInst().logV(TAG, "BBStoryCache create");
			mOpenHelper = new DatabaseHelper(c);
		}
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; the item's own id is not
	 * written, because the database assigns one.
	 */
	public long insert(CacheItem item) {
		LogUtils.getInst().logV(TAG, "inset item = " + item);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheColumns.CACHE_UID, item.getUid());
		values.put(CacheColumns.CACHE_URL, item.getUrl());
		values.put(CacheColumns.CACHE_PARAM, item.getParam());
		return db.insert(TABLE_CACHE, null, values);
	}

	public long delete(CacheItem item) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The item must carry a row id, as items read by get do; the result is the number of rows
		// removed, which is 0 when none matched.
		String[] args = { item.getId() };
		return db.delete(TABLE_CACHE, CacheColumns._ID + " = ?", args);
	}

	public List<CacheItem> get() {
		List<CacheItem> item = new ArrayList<>();
		StringBuffer sql = new StringBuffer("select ");
		sql.append(CacheColumns._ID + ", ");
		sql.append(CacheColumns.CACHE_UID + ", ");
		sql.append(CacheColumns.CACHE_URL + ", ");
		sql.append(CacheColumns.CACHE_PARAM + "  from ");
		// Ascending _ID order returns entries in the order they were inserted.
		sql.append(TABLE_CACHE + " order by ");
		sql.append("_ID asc ");
		LogUtils.getInst().logV(TAG, "get sql = " + sql);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), null);
		// moveToFirst is false for an empty table, so an empty list is returned.
		if (null != cursor && cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex(CacheColumns._ID));
				String uid = cursor.getString(cursor
						.getColumnIndex(CacheColumns.CACHE_UID));
				String url = cursor.getString(cursor
						.getColumnIndex(CacheColumns.CACHE_URL));
				String param = cursor.getString(cursor
						.getColumnIndex(CacheColumns.CACHE_PARAM));
				// Argument order follows the CacheItem constructor (id, url, params, uid), not the
				// column order of the query.
				item.add(new CacheItem(id, url, param, uid));
			} while (cursor.moveToNext());
		}
		if (null != cursor)
			cursor.close();
		return item;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping first lets onUpgrade reuse this method to rebuild the table, discarding any
			// stored rows.
			try {
				for (String sql : DB_TABLEDROPLIST)
					db.execSQL(sql);
				for (String sql : DB_TABLECREATLIST)
					db.execSQL(sql);
			} catch (SQLException e) {
				LogUtils.getInst().logE(TAG,
						"failed to create db ,exception:" + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an increase in version triggers the rebuild.
			if (newVersion > oldVersion) {
				onCreate(db);
			}
		}

	}

}
