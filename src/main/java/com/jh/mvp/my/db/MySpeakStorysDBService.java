/*
 * Keeps a per-user list of spoken stories in the MySpeak table, where each row links a story id to
 * a user, carries upload progress and edit data, and an IsUpload flag splits local drafts (0) from
 * uploaded stories (1). The story content itself lives in the Story cache table, which
 * StoryDBService fills before each relation row is written. Reads join Story and MySpeak on both
 * story id and user id and turn each joined row into a MyUploadStoryDTO through
 * getStoryFromCursor. Deletes first drop cached stories that no other per-user list still
 * references, then drop the MySpeak rows, then push the new row count to MyDbService. Every method
 * works on the one writable database opened in the constructor.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Owns no schema of its own: table and column names come from the constants below plus literal
 * names of tables kept elsewhere in the same database.
 */
public class MySpeakStorysDBService {
	public static final String TABLE_MYSPEAK = "MySpeak";
	private SQLiteDatabase db = null;
	/**
	 * Used only by getStoryFromCursor to render PublishTime for display.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context mContext;
	private StoryDBService dbService;

	public MySpeakStorysDBService(Context context) {
		mContext = context;
		// Opened once and shared by every query, insert and transaction in this instance.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		// Writes and renames the Story cache rows that the MySpeak joins below depend on.
		dbService = new StoryDBService(context);
	}

	/**
	 * 查询MySpeak故事列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<MyUploadStoryDTO> queryMySpeakStorys(String userId) {
		// Drafts come first, newest first, followed by uploaded stories, oldest first, because the
		// two helper queries sort PublishTime in opposite directions.
		List<MyUploadStoryDTO> dtoList = new ArrayList<MyUploadStoryDTO>();
		// 先查询未上传的故事
		List<MyUploadStoryDTO> unUploadList = queryUnUploadSpeakStorys(userId);
		dtoList.addAll(unUploadList);
		// 再查询已上传的故事
		List<MyUploadStoryDTO> uploadList = queryUploadedSpeakStorys(userId);
		dtoList.addAll(uploadList);

		return dtoList;
	}

	/**
	 * 查询已上传的MySpeak故事列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<MyUploadStoryDTO> queryUploadedSpeakStorys(String userId) {
		return queryMyUploadSpeakStorys(userId, true);
	}

	/**
	 * 查询未上传的MySpeak故事列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId) {
		return queryMyUploadSpeakStorys(userId, false);
	}

	/**
	 * Builds the shared join, filters by owner and IsUpload, and sorts by PublishTime;
	 * SQLExceptions are printed and whatever rows were collected so far are returned, so the
	 * caller gets an empty list rather than an error.
	 */
	private List<MyUploadStoryDTO> queryMyUploadSpeakStorys(String userId,boolean isUpload){
		List<MyUploadStoryDTO> dtoList = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT * FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(MySpeakStorysDBService.TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" =?");
			buffer.append(" and b.");
			buffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
			// The flag is written into the SQL text rather than bound, so only the user id needs a
			// bind argument.
			if(isUpload){
				buffer.append(" =1 ");
			}else{
				buffer.append(" =0 ");
			}
			buffer.append(" order by ");
			buffer.append("PublishTime");
			// Uploaded rows sort ascending and drafts descending, which gives the draft list its
			// newest-first order.
			if (isUpload) {
				buffer.append(" asc ");
			} else {
				buffer.append(" desc ");
			}
			cursor = db.rawQuery(buffer.toString(), new String[]{userId});
			// moveToFirst is false on an empty result, so no rows leaves the list empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MyUploadStoryDTO dto = getStoryFromCursor(cursor);
					if (dto != null) {
						dtoList.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dtoList;
	}
	
	/**
	 * 按条件查询未上传的MySpeak故事列表
	 * 
	 * @param userId
	 * @param strWhere
	 * @return
	 */
	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId,
			String strWhere) {
		// Unlike the query above, the rows here are limited only by strWhere, and every result is
		// marked local regardless of its IsUpload value.
		List<MyUploadStoryDTO> dtoList = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT * FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(MySpeakStorysDBService.TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" ");
			// Appended verbatim after the join, so the caller must supply its own leading WHERE
			// keyword and literal values, because rawQuery below receives no bind arguments.
			buffer.append(strWhere);
			cursor = db.rawQuery(buffer.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MyUploadStoryDTO dto = getStoryFromCursor(cursor);
					if (dto != null) {
						dto.setLocal(true);
						dtoList.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dtoList;
	}
	
	/**
	 * 查询已上传的MySpeak故事
	 * 
	 * @param RelationId
	 * @param storyId
	 * @return
	 */
	public MyUploadStoryDTO queryUploadedSpeakStory(String RelationId,
			String storyId) {
		return queryMyUploadSpeakStory(RelationId, storyId, true);
	}

	
	/**
	 * 查询未上传的MySpeak故事
	 * 
	 * @param RelationId
	 * @param storyId
	 * @return
	 */
	public MyUploadStoryDTO queryUnUploadSpeakStory(String RelationId,
			String storyId) {
		return queryMyUploadSpeakStory(RelationId, storyId, false);
	}

	/**
	 * Returns the first matching row, or null when nothing matches or an SQLException was caught.
	 */
	private MyUploadStoryDTO queryMyUploadSpeakStory(String RelationId,
			String storyId,boolean isUpload) {
		MyUploadStoryDTO dto = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT * FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(MySpeakStorysDBService.TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" =?");
			buffer.append(" and b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" =? and b.");
			buffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
			if(isUpload){
				buffer.append(" =1 ");
			}else{
				// Unlike the uploaded branch this has no leading space, which still parses because
				// the previous fragment ends in the column name and "=0" follows directly.
				buffer.append("=0 ");
			}
			cursor = db.rawQuery(buffer.toString(), new String[] { RelationId,
					storyId });
			if (cursor != null && cursor.moveToFirst()) {
				dto = getStoryFromCursor(cursor);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dto;
	}

	/**
	 * 插入已上传的MySpeak故事
	 * 
	 * @param userId
	 * @param story
	 * @return
	 */
	public boolean insertUploadedSpeakStory(String userId, StoryExpandDTO story) {
		// Always reports true: failures inside the helpers are swallowed or thrown, never turned
		// into false.
		boolean ret = true;
		/* 插入story缓存 */
		dbService.insertStory(userId, story);
		// The existence check ignores IsUpload, so if a draft row already exists for this story
		// and user it stays a draft; only the story cache is refreshed.
		if (!checkUploadedStoryExist(userId, story.getId())) {
			insertMyUploadedSpeakStory(userId, story);
		}
		return ret;
	}

	/**
	 * 插入已上传的MySpeak故事列表
	 * 
	 * @param RelationId
	 * @param storys
	 * @return
	 */
	public boolean insertUploadedSpeakStorys(String RelationId,
			List<StoryExpandDTO> storys) {
		boolean ret = true;
		// A null or empty list does nothing and no transaction is opened.
		if (storys != null && storys.size() > 0) {
			// One transaction covers every cache insert and relation insert; an exception escaping
			// the loop skips setTransactionSuccessful, so endTransaction rolls back the whole
			// batch before the exception reaches the caller.
			db.beginTransaction();
			try {
				for (StoryExpandDTO dto : storys) {
					/* 插入story缓存 */
					dbService.insertStory(RelationId, dto);
					if (!checkUploadedStoryExist(RelationId, dto.getId())) {
						insertMyUploadedSpeakStory(RelationId, dto);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * Writes a minimal uploaded row: IToldId and StoryId both take the story id, and the progress
	 * and edit columns are left to their table defaults.
	 */
	private boolean insertMyUploadedSpeakStory(String RelationId,
			StoryExpandDTO dto) {
		boolean ret = true;
		try {
			ContentValues values = new ContentValues();
			values.put(MySpeakColumns.ITOLDID_ID, dto.getId());
			values.put(MySpeakColumns.STORY_ID, dto.getId());
			values.put(MySpeakColumns.USER_ID, RelationId);
			values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
			db.insert(TABLE_MYSPEAK, null, values);
		} catch (android.database.SQLException e) {

		}
		return ret;
	}

	/**
	 * 检测MySpeak故事是否存在
	 * 
	 * @param RelationId
	 * @param storyId
	 * @return
	 */
	private boolean checkUploadedStoryExist(String RelationId, String storyId) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append("=? and ");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append("=? ");
			// Only the StoryId column is fetched because the caller needs just whether a row
			// exists.
			cursor = db.query(TABLE_MYSPEAK, new String[] { MySpeakColumns.STORY_ID },
					buffer.toString(), new String[] { storyId, RelationId },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ret = true;
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * 插入未上传MySpeak故事
	 * 
	 * @param RelationId
	 * @param story
	 * @return
	 */
	public boolean insertUnUploadSpeakStory(String RelationId,MyUploadStoryDTO story) {
		// Acts as an upsert; true is returned even when an SQLException was swallowed.
		boolean ret = true;
		try {
			/* 插入story缓存 */
			dbService.insertStory(RelationId, story);
			// An existing row of either state is overwritten with the draft values, which include
			// IsUpload 0, so an uploaded row for the same story becomes a draft again.
			if (checkUploadedStoryExist(RelationId, story.getId())) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(MySpeakColumns.STORY_ID);
				buffer.append("=? and ");
				buffer.append(MySpeakColumns.USER_ID);
				buffer.append("=? ");
				db.update(TABLE_MYSPEAK, getItoldStoryValues(story, RelationId), buffer
						.toString(),new String[] { story.getId(), RelationId });
			} else {
				db.insert(TABLE_MYSPEAK, null, getItoldStoryValues(story, RelationId));
			}
		} catch (android.database.SQLException e) {

		}
		return ret;
	}
	
	/**
	 * 插入未上传MySpeak故事列表
	 * 
	 * @param RelationId
	 * @param storys
	 * @return
	 */
	public boolean insertUnUploadSpeakStorys(String RelationId,
			List<MyUploadStoryDTO> storys) {
		// The list must not be null, since the loop runs before any check; a null list throws a
		// NullPointerException that is not caught here.
		boolean ret = true;

		db.beginTransaction();
		try {
			for (MyUploadStoryDTO dto : storys) {
				/* 插入story缓存 */
				dbService.insertStory(RelationId, dto);
				// No existence check is made, unlike insertUnUploadSpeakStory, so the caller
				// decides whether duplicates can arise.
				db.insert(TABLE_MYSPEAK, null, getItoldStoryValues(dto, RelationId));
			}
			// Reached only if the loop finishes; a caught SQLException skips it, so endTransaction
			// discards every row written in this call.
			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {

		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * 删除MySpeak里已上传的故事
	 * 
	 * @param RelationId
	 */
	public void deleteUploadedSpeakStorys(String RelationId) {
		try {
			// A null storyId makes the helper clear every uploaded row for the user; if it throws,
			// the count sync below is skipped as well.
			delteMySpeakStory(RelationId, null,true);
			/* 同步数量 */
			synStorysNumber(RelationId);
		} catch (android.database.SQLException e) {

		}
	}

	/**
	 * 删除MySpeak的已上传的故事
	 * 
	 * @param RelationId
	 * @param storyId
	 */
	public void deleteUploadedSpeakStory(String RelationId, String storyId) {
		try {
			delteMySpeakStory(RelationId, storyId,true);
			/* 同步数量 */
			synStorysNumber(RelationId);
		} catch (android.database.SQLException e) {

		}
	}
	
	/**
	 * 删除MySpeak里未上传的故事
	 * 
	 * @param RelationId
	 */
	public void deleteUnUploadSpeakStorys(String RelationId) {
		try {
			// The count is recomputed over both states, so removing drafts also lowers the total
			// pushed to the playlist.
			delteMySpeakStory(RelationId, null,false);
			/* 同步数量 */
			synStorysNumber(RelationId);
		} catch (android.database.SQLException e) {

		}
	}

	/**
	 * 删除MySpeak的未上传的故事
	 * 
	 * @param RelationId
	 * @param storyId
	 */
	public void deleteUnUploadSpeakStory(String RelationId, String storyId) {
		try {
			delteMySpeakStory(RelationId, storyId,false);
			/* 同步数量 */
			synStorysNumber(RelationId);
		} catch (android.database.SQLException e) {

		}
	}
	
	/**
	 * An empty or null storyId (per TextUtils.isEmpty) switches to whole-user mode. Story cache
	 * rows are deleted only when no other list still refers to them, so a story that is also
	 * collected, downloaded, recommended and so on keeps its cached content.
	 */
	private void delteMySpeakStory(String RelationId, String storyId,boolean isUpload){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("StoryId");
		// The subquery unions the story ids this user still references in eight places; each union
		// member binds the user id once.
		buffer.append(" not in(");
		
		// 在分类表中的StoryId
		buffer.append("Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("CategoryStory");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		// 在收藏表中的StoryId
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyCollect");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		// 在我的定制表中的StoryId
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyCustom");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		// 在我的点赞表中的StoryId
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyPraised");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		// 在我的最近播放表中的StoryId
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyRecentPlay");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		// 在我的下载表中的StoryId
		buffer.append(" union Select ");
		// MyDownload keys its rows by DownloadId, so that column is renamed to StoryId to line up
		// with the other union members.
		buffer.append("DownloadId");
		buffer.append(" as ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyDownload");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");		
				
		// 在MySpeak表中的StoryId
		buffer.append(" union Select ");
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append(" from ");
		buffer.append(MySpeakStorysDBService.TABLE_MYSPEAK);
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? and ");
		buffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
		// The opposite state is protected: deleting uploaded rows keeps cache entries still used
		// by this user's drafts, and the reverse.
		if(isUpload){
			buffer.append(" =0 ");
		}else{
			buffer.append(" =1 ");
		}
		
		// 在推荐故事表中的StoryId
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("RecommendStory");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		// The outer condition restricts the delete to this user's cache rows; note that in
		// whole-user mode this also removes cached stories that never had a MySpeak row, as long
		// as no listed table references them.
		buffer.append(") and ");
		buffer.append("userID");
		// With a story id the tail reads "userID =? and StoryId =?", otherwise just "userID =?",
		// so the placeholder count is 9 or 10.
		if(!TextUtils.isEmpty(storyId))
		{
			buffer.append(" =? and ");
			buffer.append("StoryId");
		}
		buffer.append(" =? ");

		String[] whereArgs = null;
		if (!TextUtils.isEmpty(storyId)) {
			// Nine user ids fill the eight union subqueries and the outer userID test; the story
			// id, when present, fills the tenth placeholder.
			whereArgs = new String[] { RelationId, RelationId, RelationId,
					RelationId, RelationId, RelationId, RelationId, RelationId,
					RelationId, storyId };
		} else {
			whereArgs = new String[] { RelationId, RelationId, RelationId,
					RelationId, RelationId, RelationId, RelationId, RelationId,
					RelationId };
		}

		db.delete("Story", buffer.toString(),whereArgs);
		
		// 删除MySpeak
		StringBuffer dBuffer = new StringBuffer();
		dBuffer.append("userID");
		dBuffer.append(" =? and ");
		// Same switch as above: a story id narrows the delete to one story, otherwise every row of
		// this user in the given state goes.
		if (!TextUtils.isEmpty(storyId)) {
			dBuffer.append(MySpeakColumns.STORY_ID);
			dBuffer.append(" =? and ");
		}
		dBuffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
		if(isUpload){
			dBuffer.append(" =1 ");
		}else{
			dBuffer.append(" =0 ");
		}

		String[] dWhereArgs = null;
		if (!TextUtils.isEmpty(storyId)) {
			dWhereArgs = new String[] { RelationId, storyId };
		} else {
			dWhereArgs = new String[] { RelationId };
		}
		// For example, user "u1" with storyId "s9" and isUpload true deletes only the uploaded
		// MySpeak row for s9, leaving a draft row for s9 in place.
		db.delete(TABLE_MYSPEAK, dBuffer.toString(), dWhereArgs);
	}
	
	/**
	 * 仅仅清除MySpeak表里已上传的故事关系(缓存暂时保留)
	 * @param RelationId
	 */
	public void clearMySpeakStorysRelation(String RelationId) {
		// Unlike the delete methods this leaves the Story cache and the playlist count untouched.
		try {
			// 删除MySpeak
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MySpeakColumns.USER_ID);
			dBuffer.append(" =? and ");
			dBuffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
			dBuffer.append(" =1 ");
			
			db.delete(TABLE_MYSPEAK, dBuffer.toString(), new String[] { RelationId });
		} catch (android.database.SQLException e) {

		}
	}

	/**
	 * Passes the clause straight through to MySpeak with no IsUpload filter, so uploaded rows
	 * match too if the clause allows it.
	 */
	public void updateUnUploadSpeakStory(ContentValues values,
			String whereClause, String[] whereArgs) {
		try {
			db.update(TABLE_MYSPEAK, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {

		}
	}
	
	/**
	 * 上传成功后，更新MySpeak中的故事ID和上传状态
	 * @param oldStoryId
	 * @param newStoryId
	 */
	public void uploadStorySucess(String oldStoryId,String newStoryId){
		// 更新故事关系数据
		ContentValues values = new ContentValues();
		// Every MySpeak row whose StoryId equals oldStoryId is renamed and marked uploaded,
		// whichever user owns it.
		values.put(MySpeakColumns.STORY_ID, newStoryId);
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append("=?");
		try {
			// The cache rename runs only after this update returns without an SQLException,
			// keeping the join between the two tables on the new id.
			db.update(MySpeakStorysDBService.TABLE_MYSPEAK, values, buffer.toString(),new String[] {oldStoryId});
			
			//更新缓存中的故事ID
			dbService.updateStoryId(oldStoryId, newStoryId);
			
		} catch (android.database.SQLException e) {

		}
	}

	/**
	 * 按IToldId批量更新MySpeak记录，空ID会被忽略
	 */
	public synchronized void updateUnUploadSpeakStory(ContentValues values, String... strIds) {
		// Synchronized on this instance only; the other methods here are not, so it orders
		// concurrent calls to this method alone.
		try {
			List<String> ids = new ArrayList<String>();
			if (strIds != null && strIds.length > 0) {
				for (int i = 0; i < strIds.length; i++) {
					// Null and empty ids are dropped, so for example ("a", "", "b") yields two
					// placeholders bound to "a" and "b".
					if (!TextUtils.isEmpty(strIds[i])) {
						ids.add(strIds[i]);
					}
				}
			}

			// When every id was empty, or none were passed, no update is issued at all.
			if (ids != null && ids.size() > 0) {
				StringBuffer whereClause = new StringBuffer();
				String[] whereArgs = new String[ids.size()];

				whereClause.append("(");
				// Produces "(IToldId = ?  OR IToldId = ? )" for two ids, one bind argument per id
				// in the same order.
				for (int i = 0; i < ids.size(); i++) {
					if (i > 0) {
						whereClause.append(" OR ");
					}
					whereClause.append(MySpeakColumns.ITOLDID_ID);
					whereClause.append(" = ? ");
					whereArgs[i] = ids.get(i);
				}
				whereClause.append(")");
				db.update(TABLE_MYSPEAK, values, whereClause.toString(), whereArgs);
			}
		} catch (android.database.SQLException e) {

		}
	}
	
	/**
	 * The update is not limited by relationId, so it applies to every user's rows in MySpeak.
	 */
	public void updateStatusToFailed(String relationId){
		ContentValues values = new ContentValues();
		// 状态不为0且小于9的记录都改为5
		values.put(MySpeakColumns.ITOLDID_STATUS, 5);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.ITOLDID_STATUS);
		buffer.append("!=? and ");
		buffer.append(MySpeakColumns.ITOLDID_STATUS);
		buffer.append("<?");
		// For example, rows with Status 0, 3 and 9 end as 0, 5 and 9: only values other than 0 and
		// below 9 are changed; the number of changed rows is logged.
		int count = db.update(MySpeakStorysDBService.TABLE_MYSPEAK, values, buffer.toString(),new String[] {"0","9"});
		LogUtils.getInst().logI("count", ""+count);
	}
	
	/**
	 * Matches the storyId argument against IToldId rather than StoryId and returns how many rows
	 * changed, 0 when none matched.
	 */
	public int updateIToldStatus(String relationId, String storyId, int status) {
		
		// 更新故事关系数据
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_STATUS, status);
	
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID);
		buffer.append("=?");
		return db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {relationId, storyId});
	}

	/**
	 * 同步账号下的内容
	 */
	public void synAccountStorys(String oldAccount, String newAccount) {

		// 同步未上传的故事
		List<MyUploadStoryDTO> pList = queryUnUploadSpeakStorys(oldAccount);
		// The tag is assembled from two pieces but equals the one used in the catch block below.
		LogUtils.getInst().logI("A" + "ccountAnony", "同步MySpeak");
		try {
			if (pList != null && pList.size() > 0) {
				for (MyUploadStoryDTO dto : pList) {
					{
						// Only drafts whose story id has no row of any state under the new account
						// are copied; the old account's rows stay as they are.
						if (!checkUploadedStoryExist(newAccount, dto.getId())) {
							// Also writes the story cache under the new account before the draft
							// row, through insertUnUploadSpeakStory.
							insertUnUploadSpeakStory(newAccount, dto);
						}
					}
				}
			}
		} catch (android.database.SQLException e) {
			LogUtils.getInst().logI("AccountAnony", "同步MySpeakError");
		}
	}

	/**
	 * 同步故事数量到分类
	 * 
	 * @param relationId
	 */
	private void synStorysNumber(String relationId) {
		// A fixed playlist id under which MyDbService stores this list's total.
		String mPlaylistId = "MySpeak_00000000-0000-0000-0000-000000000000";
		// The count covers drafts and uploaded rows together, and is 0 if the count query failed.
		int number = getMySpeakStorysCount(relationId);
		// A new MyDbService is made on each sync, sharing only the context with this instance.
		MyDbService dbService = new MyDbService(mContext);
		dbService.updateStorysCount(relationId, mPlaylistId, number);
	}

	/**
	 * 获取故事数量
	 * 
	 * @param relationId
	 * @return
	 */
	private int getMySpeakStorysCount(String relationId) {
		// Stays 0 when the query fails or returns no row.
		int result = 0;
		Cursor cursor = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("select count(*) from ");
		buffer.append(MySpeakStorysDBService.TABLE_MYSPEAK);
		buffer.append(" where ");
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append(" =? ");
		try {
			cursor = db.rawQuery(buffer.toString(), new String[] { relationId });
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * 获取完整故事（包括缓存里的内容）
	 * 
	 * @param cursor
	 * @return
	 */
	private MyUploadStoryDTO getStoryFromCursor(Cursor cursor) {
		// Never returns null: a null cursor yields an empty DTO, which is why callers' null checks
		// always pass.
		MyUploadStoryDTO retDto = new MyUploadStoryDTO();
		if (cursor != null) {
			// Columns are looked up by name on the joined row, so Story fields and MySpeak fields
			// come from the same cursor position.
			retDto.setCollectCount(cursor.getInt(cursor
					.getColumnIndex("CollectCount")));
			retDto.setCommentCount(cursor.getInt(cursor
					.getColumnIndex("CommentCount")));
			retDto.setCoverUrl(cursor.getString(cursor
					.getColumnIndex("CoverUrl")));
			retDto.setCreatorId(cursor.getString(cursor
					.getColumnIndex("CreatorId")));
			retDto.setCreatorNickName(cursor.getString(cursor
					.getColumnIndex("CreatorNickName")));

			retDto.setCategoryId(cursor.getString(cursor
					.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor
					.getColumnIndex("CategoryName")));
			retDto.setCategoryPath(cursor.getString(cursor
					.getColumnIndex("CategoryPath")));

			retDto.setDownloadCount(cursor.getInt(cursor
					.getColumnIndex("DownloadCount")));
			retDto.setGiftCount(cursor.getInt(cursor
					.getColumnIndex("GiftCount")));
			retDto.setGold(cursor.getInt(cursor
					.getColumnIndex("Gold")));

			// Flags are stored as integers; only 1 counts as true, any other value as false.
			boolean collected = cursor.getInt(cursor
					.getColumnIndex("HasCollected")) == 1 ? true : false;
			retDto.setHasCollected(collected);
			boolean praised = cursor.getInt(cursor
					.getColumnIndex("HasPraised")) == 1 ? true : false;
			retDto.setHasPraised(praised);
			retDto.setHtml(cursor
					.getString(cursor.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
			retDto.setIsRecommended(cursor.getInt(cursor
					.getColumnIndex("IsRecommended")) == 1 ? true
					: false);
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			retDto.setMediaFileName(cursor.getString(cursor
					.getColumnIndex("MediaFileName")));
			retDto.setName(cursor
					.getString(cursor.getColumnIndex("Name")));
			retDto.setStoryNamePy(cursor.getString(cursor
					.getColumnIndex("NamePY")));
			// The stored picture list is a single string that StoryDBService splits back into a
			// list.
			retDto.setPictureUrlList(dbService.StringToArray(cursor
					.getString(cursor.getColumnIndex("PictureUrlList"))));
			retDto.setPlayCount(cursor.getInt(cursor
					.getColumnIndex("PlayCount")));
			retDto.setPlayingCount(cursor.getInt(cursor
					.getColumnIndex("PlayingCount")));
			retDto.setPraiseCount(cursor.getInt(cursor
					.getColumnIndex("PraiseCount")));

			String time = cursor.getString(cursor
					.getColumnIndex("PublishTime"));
			retDto.setPublishTime(time);
			// The raw PublishTime string is kept as is, and TimeUtils turns it into milliseconds
			// so a display copy can be formatted as "yyyy-MM-dd HH:mm:ss".
			retDto.setPublishTimeStr(formatter.format(new Date(TimeUtils.parseTime(time))));
			retDto.setReportCount(cursor.getInt(cursor
					.getColumnIndex("ReportCount")));
			retDto.setScriptUrl(cursor.getString(cursor
					.getColumnIndex("ScriptUrl")));
			retDto.setSeconds(cursor.getInt(cursor
					.getColumnIndex("Seconds")));
			retDto.setSeriesId(cursor.getString(cursor
					.getColumnIndex("SeriesId")));
			retDto.setSeriesName(cursor.getString(cursor
					.getColumnIndex("SeriesName")));
			retDto.setShareCount(cursor.getInt(cursor
					.getColumnIndex("ShareCount")));
			
			retDto.setStatus(cursor.getInt(cursor
					.getColumnIndex("Status")));
			retDto.setText(cursor.getString(cursor
					.getColumnIndex("Text")));
			retDto.setToldControl(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_CONTROL)));
			retDto.setToldCurrentSize(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_UPLOADBYTES)));
			retDto.setToldEdit(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_EDIT)));
			retDto.setToldID(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLDID_ID)));
			retDto.setToldStatus(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_STATUS)));
			retDto.setToldTotalSize(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_TOTALBYTES)));
			retDto.setToldLocalAdudioUrl(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_AUDIOURL)));
			retDto.setToldLocalHealUrl(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_HEADURL)));
			// Only IsUpload 1 marks the story as not local; 0 or any other value leaves it local.
			int isUpload = cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_ISUPLOAD));
			boolean isLocal = true;
			if(isUpload == 1){
				isLocal = false;
			}
			retDto.setLocal(isLocal);
		}
		return retDto;
	}

	/**
	 * Builds a full draft row from the DTO's Told* fields; IsUpload is always 0 here, so callers
	 * use it only for draft inserts and the draft upsert.
	 */
	private ContentValues getItoldStoryValues(MyUploadStoryDTO itoldStorys,
			String userId) {
		ContentValues values = new ContentValues();

		values.put(MySpeakColumns.ITOLD_EDIT, itoldStorys.getToldEdit());
		values.put(MySpeakColumns.ITOLD_AUDIOURL, itoldStorys.getToldLocalAdudioUrl());
		values.put(MySpeakColumns.ITOLD_HEADURL, itoldStorys.getToldLocalHealUrl());
		values.put(MySpeakColumns.ITOLDID_CONTROL, itoldStorys.getToldControl());
		// Unlike insertMyUploadedSpeakStory, IToldId comes from the DTO's own told id rather than
		// the story id.
		values.put(MySpeakColumns.ITOLDID_ID, itoldStorys.getToldID());
		values.put(MySpeakColumns.ITOLDID_STATUS,
				itoldStorys.getToldStatus());
		values.put(MySpeakColumns.ITOLDID_TOTALBYTES,
				itoldStorys.getToldTotalSize());
		values
				.put(MySpeakColumns.ITOLDID_UPLOADBYTES,
						itoldStorys.getToldCurrentSize());
		values.put(MySpeakColumns.USER_ID, userId);
		values.put(MySpeakColumns.STORY_ID, itoldStorys.getId());
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 0);

		return values;
	}
	
	/**
	 * 故事扩展信息类转换为上传故事类
	 * 
	 * @param dto
	 * @return
	 */
	public MyUploadStoryDTO ExpandDTOToUploadDTO(StoryExpandDTO dto) {
		// Copies the story fields both types share; the Told* upload fields, PublishTimeStr,
		// ReportCount, PraiseCount and ScriptUrl are left at their defaults.
		MyUploadStoryDTO mDto = new MyUploadStoryDTO();
		mDto.setCategoryId(dto.getCategoryId());
		mDto.setCategoryName(dto.getCategoryName());
		mDto.setCategoryPath(dto.getCategoryPath());
		mDto.setCollectCount(dto.getCollectCount());
		mDto.setCommentCount(dto.getCommentCount());
		mDto.setCoverUrl(dto.getCoverUrl());
		mDto.setCreatorId(dto.getCreatorId());
		mDto.setCreatorNickName(dto.getCreatorNickName());
		mDto.setDownloadCount(dto.getDownloadCount());
		mDto.setGiftCount(dto.getGiftCount());
		mDto.setGold(dto.getGold());
		mDto.setHasCollected(dto.isHasCollected());
		mDto.setHasPraised(dto.isHasPraised());
		mDto.setHtml(dto.getHtml());
		mDto.setId(dto.getId());
		mDto.setIsRecommended(dto.isIsRecommended());
	
		mDto.setMediaFileName(dto.getMediaFileName());
		mDto.setMediaType(dto.getMediaType());
		mDto.setMediaUrl(dto.getMediaUrl());
		mDto.setName(dto.getName());
		mDto.setStoryNamePy(dto.getStoryNamePy());
		mDto.setPictureUrlList(dto.getPictureUrlList());
		mDto.setPlayCount(dto.getPlayCount());
		mDto.setPlayingCount(dto.getPlayingCount());
		mDto.setPlayCount(dto.getPlayCount());
		mDto.setPublishTime(dto.getPublishTime());
		
		mDto.setSeconds(dto.getSeconds());
		mDto.setSeriesId(dto.getSeriesId());
		mDto.setSeriesName(dto.getSeriesName());
		mDto.setShareCount(dto.getShareCount());
		mDto.setStatus(dto.getStatus());
		mDto.setText(dto.getText());

		return mDto;
	}
	
	/**
	 * Column names of the MySpeak table; StoryId and UserId are also the names the join matches
	 * against the Story table.
	 */
	public static final class MySpeakColumns {
		/**
		 * 用户ID
		 */
		public static final String USER_ID = "UserId";
		/**
		 * 故事ID
		 */
		public static final String STORY_ID = "StoryId";
		public static final String ITOLDID_ID = "IToldId";
		/**
		 * Shares its name with a Story column, so on the joined cursor both tables supply a column
		 * called Status.
		 */
		public static final String ITOLDID_STATUS = "Status";
		public static final String ITOLDID_UPLOADBYTES = "UploadedBytes";
		public static final String ITOLDID_TOTALBYTES = "TotalBytes";
		public static final String ITOLDID_UPLOADDATE = "UploadDate";
		public static final String ITOLDID_CONTROL = "Control";
		public static final String ITOLD_EDIT = "EditStatus";
		public static final String ITOLD_AUDIOURL = "AudioLocalUrl";
		public static final String ITOLD_HEADURL = "HeadLocalUrl";
		/**
		 * Every query, insert and delete above splits rows on this flag, and getStoryFromCursor
		 * maps it to the DTO's local flag.
		 */
		public static final String ITOLD_ISUPLOAD = "IsUpload"; // 0未上传 1已上传
	}

}
