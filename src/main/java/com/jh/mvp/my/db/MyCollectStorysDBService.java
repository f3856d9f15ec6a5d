/*
 * Favourites built on ListStorysDBService, listed in insertion order. Every insert writes the
 * story into the Story cache and adds a MyCollect row only when none exists for that user and
 * story, so repeated inserts keep one row. The favourites count is recounted after both single and
 * batch inserts.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.List;

/**
 * Reads and writes the MyCollect table (the user's favourites), which links a user to stories
 * held in the shared Story cache.
 */
public class MyCollectStorysDBService extends ListStorysDBService {
	public static final String TABLE_MYCOLLECT = "MyCollect";
	/** MyStoryType id of the favourites list, whose count this service keeps */
	private static final String PLAYLIST_ID = "MyCollect_00000000-0000-0000-0000-000000000000";

	public MyCollectStorysDBService(Context context) {
		super(context, TABLE_MYCOLLECT, PLAYLIST_ID, "b._id asc");
	}

	/**
	 * 查询收藏的故事，按加入顺序
	 */
	public List<StoryExpandDTO> queryMyCollectStorys(String userId) {
		return queryStorys(userId, null);
	}

	/**
	 * 查询一个收藏的故事；没有时返回null
	 */
	public StoryExpandDTO queryMyCollectStory(String userId, String storyId) {
		return queryStory(userId, storyId);
	}

	/**
	 * 收藏一个故事：写入故事缓存，没有收藏关系时加上
	 */
	public void insertMyCollectStory(String userId, StoryExpandDTO story) {
		try {
			insertCollectStory(userId, story);
			synStorysNumber(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一页收藏的故事（服务端顺序）
	 */
	public void insertMyCollectStorys(String userId, List<StoryExpandDTO> storys) {
		if (storys == null || storys.size() == 0) {
			return;
		}
		// The whole page is one transaction: an SQLException skips setTransactionSuccessful, so
		// endTransaction rolls every row back, while the count is still recounted afterwards.
		db.beginTransaction();
		try {
			// Inserting rows one by one in page order gives them rising _id values, which is the
			// order queryMyCollectStorys returns.
			for (StoryExpandDTO story : storys) {
				insertCollectStory(userId, story);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		synStorysNumber(userId);
	}

	private void insertCollectStory(String userId, StoryExpandDTO story) {
		dbService.insertStory(userId, story);
		// The check goes through the join, so it works only because insertStory above has just
		// written the Story row.
		if (queryMyCollectStory(userId, story.getId()) == null) {
			ContentValues values = new ContentValues();
			values.put("UserID", userId);
			values.put("StoryId", story.getId());
			db.insert(TABLE_MYCOLLECT, null, values);
		}
	}

	/**
	 * 取消一个收藏，并删除不再被引用的故事缓存
	 */
	public void deleteMyCollectStory(String userId, String storyId) {
		delete(userId, storyId);
	}

	/**
	 * 删除所有收藏，并删除不再被引用的故事缓存
	 */
	public void deleteMyCollectStorys(String userId) {
		delete(userId, null);
	}

	/**
	 * 仅仅清除收藏关系（缓存暂时保留）
	 */
	public void clearMyCollectStorysRelation(String userId) {
		clearRelation(userId);
	}
}
