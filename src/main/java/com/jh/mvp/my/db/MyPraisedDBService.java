/*
 * Opens the app's writable database once per instance and deletes a user's MyPraised rows; an
 * SQLException is printed and swallowed, so a failed delete is silent to the caller.
 */
package com.jh.mvp.my.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBSDatabase;

/**
 * The MyPraised table (stories the user liked).
 */
public class MyPraisedDBService {
	public static final String TABLE_MYPRAISED = "MyPraised";
	private SQLiteDatabase db;

	public MyPraisedDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * 仅仅清除点赞关系（缓存暂时保留）
	 */
	public void clearMyPraisedStorysRelation(String userId) {
		try {
			// Matches on UserID only, so every row of that user goes and other users' rows stay.
			db.delete(TABLE_MYPRAISED, "UserID=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
