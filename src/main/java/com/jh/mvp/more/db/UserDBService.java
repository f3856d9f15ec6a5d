/*
 * Reads and writes the User table through the database that BBSDatabase provides, opened writable
 * in the constructor. insertUserInfo replaces a user's row inside one transaction. queryUserInfo
 * and queryuserInfo both go through queryOne, which returns the matching row with the highest _ID.
 * clearCacheData trims the other rows of one kind, and synAnonymityUserToLoginUser hands the data
 * copying to the story, file and recording DB services.
 */
package com.jh.mvp.more.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;

/**
 * Stores the users of this device in the User table, one row per user id. Anonymity tells the
 * anonymous user (1) from signed-in users (0).
 */
public class UserDBService {
	public static final String TABLE_USER = "User";

	public static final class UserColumns {
		public static final String USER_ID = "userId";
		public static final String NICK_NAME = "NickName";
		public static final String MY_NAME = "MyName";
		public static final String HEAD_PIC_URL = "HeadPicUrl";
		/**
		 * Holds the int from getmGender.
		 */
		public static final String MALE = "Male";
		public static final String BIRTHDAY = "Birthday";
		public static final String CITY = "City";
		/**
		 * 1 for the anonymous user and 0 for signed-in users. Queries compare it with the strings
		 * "1" and "0".
		 */
		public static final String ANONYMITY = "Anonymity";
		public static final String COIN = "Coin";
	}

	/**
	 * Kept for the other DB services that synAnonymityUserToLoginUser creates.
	 */
	private Context mContext;
	private SQLiteDatabase db;

	public UserDBService(Context context) {
		mContext = context;
		// The database is opened once here and used by every method; no method closes it.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * Replaces the stored row of this user id. Returns the new row id, or -1.
	 */
	public long insertUserInfo(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(UserColumns.USER_ID, user.getmID());
		values.put(UserColumns.NICK_NAME, user.getmNickName());
		values.put(UserColumns.MY_NAME, user.getmName());
		values.put(UserColumns.HEAD_PIC_URL, user.getmHeadPicUrl());
		values.put(UserColumns.MALE, user.getmGender());
		values.put(UserColumns.BIRTHDAY, user.getmBrithday());
		values.put(UserColumns.CITY, user.getmCity());
		// The boolean is stored as 1 or 0 because SQLite has no boolean column type.
		values.put(UserColumns.ANONYMITY, user.getmAnonyUser() ? 1 : 0);
		values.put(UserColumns.COIN, user.getmCoin());
		// Stays -1 if the delete or insert throws. db.insert itself also returns -1 when it fails.
		long res = -1;
		try {
			// If either statement throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back the delete, so the old row stays.
			db.beginTransaction();
			// Deleting first leaves exactly one row per user id.
			db.delete(TABLE_USER, UserColumns.USER_ID + " =? ", new String[] { user.getmID() });
			res = db.insert(TABLE_USER, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public void updateUserCoin(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(UserColumns.COIN, user.getmCoin());
		// Only the Coin column changes. A user id with no row updates nothing.
		db.update(TABLE_USER, values, UserColumns.USER_ID + " =? ", new String[] { user.getmID() });
	}

	/**
	 * @return the stored user, or null when this id has no row
	 */
	public UserInfo queryUserInfo(String userId) {
		return queryOne(UserColumns.USER_ID + " =? ", new String[] { userId });
	}

	/**
	 * @param isAnonymity true for the anonymous user, false for a signed-in one
	 * @return the last stored user of that kind, or null
	 */
	public UserInfo queryuserInfo(boolean isAnonymity) {
		// Several rows can match, so the one with the highest _ID is returned.
		return queryOne(UserColumns.ANONYMITY + " =? ", new String[] { isAnonymity ? "1" : "0" });
	}

	/**
	 * Drops the other stored users of the same kind, so one anonymous and one signed-in user are
	 * kept at most.
	 */
	public void clearCacheData(String userId, boolean isAnonymity) {
		// Rows of the other kind are untouched, and the row of the given userId stays.
		db.delete(TABLE_USER, UserColumns.ANONYMITY + " =? and " + UserColumns.USER_ID + " <>? ",
				new String[] { isAnonymity ? "1" : "0", userId });
	}

	/**
	 * Copies the anonymous user's local stories, file cache, recordings and play list entries to
	 * the signed-in user. The anonymous rows stay.
	 */
	public void synAnonymityUserToLoginUser(String anonymityUserId, String userId) {
		LogUtils.getInst().logI("AccountAnony", "同步本地数据:" + anonymityUserId + "->" + userId);
		new StoryDBService(mContext).synAccountData(anonymityUserId, userId);
		new FileDBService(mContext).synAccountStorys(anonymityUserId, userId);
		new MySpeakStorysDBService(mContext).synAccountStorys(anonymityUserId, userId);
		new MyCustomStorysDBService(mContext).synAccountStorys(anonymityUserId, userId);
	}

	private UserInfo queryOne(String selection, String[] selectionArgs) {
		UserInfo user = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_USER, null, selection, selectionArgs, null, null,
					BBSDatabase.BBSBaseColumns._ID + " desc", "1");
			if (cursor != null && cursor.moveToFirst()) {
				user = new UserInfo();
				// Each column is looked up by name, because the query selects every column with a
				// null projection.
				user.setmID(cursor.getString(cursor.getColumnIndex(UserColumns.USER_ID)));
				user.setmNickName(cursor.getString(cursor.getColumnIndex(UserColumns.NICK_NAME)));
				user.setmName(cursor.getString(cursor.getColumnIndex(UserColumns.MY_NAME)));
				user.setmHeadPicUrl(cursor.getString(cursor.getColumnIndex(UserColumns.HEAD_PIC_URL)));
				user.setmGender(cursor.getInt(cursor.getColumnIndex(UserColumns.MALE)));
				user.setmBrithday(cursor.getLong(cursor.getColumnIndex(UserColumns.BIRTHDAY)));
				user.setmCity(cursor.getString(cursor.getColumnIndex(UserColumns.CITY)));
				user.setmAnonyUser(cursor.getInt(cursor.getColumnIndex(UserColumns.ANONYMITY)) == 1);
				user.setmCoin(cursor.getInt(cursor.getColumnIndex(UserColumns.COIN)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}
}
