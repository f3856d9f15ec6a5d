/*
 * Caches comment-server comments and their replies in two SQLite tables, and every row is tagged
 * with the id of the user it was cached for. The writers always delete an older copy of a comment
 * or reply before they insert it, so through these methods each id is stored at most once per
 * user. queryComments rebuilds CommentDTO trees by querying the comments and then running one
 * reply query for each comment. Columns the two tables share go through readBase and
 * getBaseValues, so those column names must stay the same in both tables. One writable database
 * handle is opened in the constructor and kept for the object's life.
 */
package com.jh.mvp.play.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.play.entity.BaseCommentDTO;
import com.jh.mvp.play.entity.CommentDTO;
import com.jh.mvp.play.entity.CommentReplyDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached story comments (table Comment) and their replies (table CommentReply), kept per user.
 */
public class CommentDBService {
	public static final String TABLE_COMMENT = "Comment";
	public static final String TABLE_COMMENT_REPLY = "CommentReply";

	/**
	 * Column names for both tables. USER_ID, STORY_ID, COMMENT_ID and the author columns are in
	 * both. REPLY_ID, REPLY_CONTENT and REPLY_TIME are only in CommentReply. COMMENT_CONTENT,
	 * COMMENT_TIME and REPLY_COUNT are only in Comment.
	 */
	public static final class CommentColumns {
		public static final String USER_ID = "userID";
		public static final String STORY_ID = "StoryId";
		public static final String COMMENT_ID = "CommentId";
		public static final String REPLY_ID = "ReplyId";
		public static final String AUTHOR_ID = "AuthorId";
		public static final String AUTHOR_NAME = "AuthorName";
		public static final String USER_PHOTO = "UserPhoto";
		public static final String COMMENT_CONTENT = "CommentContent";
		public static final String COMMENT_TIME = "CommentTime";
		public static final String REPLY_COUNT = "ReplyCount";
		public static final String REPLY_CONTENT = "ReplyContent";
		public static final String REPLY_TIME = "ReplyTime";
	}

	/**
	 * Every method uses this handle, so insertComments can wrap its insertComment calls in one
	 * transaction on it.
	 */
	private SQLiteDatabase db;

	public CommentDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * The user's cached comments on a story, newest first, each with its replies, oldest first.
	 * Times are "/Date(ms+0800)/" texts of equal length, so they sort as text.
	 */
	public List<CommentDTO> queryComments(String userId, String storyId) {
		List<CommentDTO> comments = new ArrayList<CommentDTO>();
		Cursor cursor = null;
		try {
			// Comments with the same time text fall back to _ID ascending, so they keep the order
			// in which they were stored.
			cursor = db.query(TABLE_COMMENT, null, CommentColumns.USER_ID + " =? and "
					+ CommentColumns.STORY_ID + " =? ", new String[] { userId, storyId }, null, null,
					CommentColumns.COMMENT_TIME + " desc, " + BBSDatabase.BBSBaseColumns._ID + " asc");
			while (cursor.moveToNext()) {
				CommentDTO comment = new CommentDTO();
				readBase(cursor, comment);
				comment.setCommentContent(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_CONTENT)));
				comment.setCommentTime(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_TIME)));
				comment.setReplyCount(cursor.getInt(cursor.getColumnIndex(CommentColumns.REPLY_COUNT)));
				// Each comment costs one more query, so N comments take N+1 queries. The reply
				// lookup matches only on user and comment id, not on the story.
				comment.getReplies().addAll(queryReplys(userId, comment.getCommentId()));
				comments.add(comment);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here: a failed query gives back the comments read so
			// far, or an empty list. The cursor is closed either way.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return comments;
	}

	/**
	 * Reads one comment's cached replies for the user, oldest first, with insertion order breaking
	 * ties between equal times. On a query error it returns the replies read so far.
	 */
	private List<CommentReplyDTO> queryReplys(String userId, String commentId) {
		List<CommentReplyDTO> replys = new ArrayList<CommentReplyDTO>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_COMMENT_REPLY, null, CommentColumns.USER_ID + " =? and "
					+ CommentColumns.COMMENT_ID + " =? ", new String[] { userId, commentId }, null, null,
					CommentColumns.REPLY_TIME + " asc, " + BBSDatabase.BBSBaseColumns._ID + " asc");
			while (cursor.moveToNext()) {
				CommentReplyDTO reply = new CommentReplyDTO();
				reply.setReplyId(cursor.getString(cursor.getColumnIndex(CommentColumns.REPLY_ID)));
				readBase(cursor, reply);
				reply.setReplyContent(cursor.getString(cursor.getColumnIndex(CommentColumns.REPLY_CONTENT)));
				reply.setReplyTime(cursor.getString(cursor.getColumnIndex(CommentColumns.REPLY_TIME)));
				replys.add(reply);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return replys;
	}

	/**
	 * Stores a page of comments with their replies. The first page replaces what the user had
	 * cached for the story; later pages are added.
	 */
	public void insertComments(String userId, String storyId, List<CommentDTO> comments, boolean first) {
		try {
			// The deletes and inserts commit together. If a step throws SQLException,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back, so the
			// page cached before stays as it was.
			db.beginTransaction();
			// Example: first=true with 10 comments clears every row of this user and story, then
			// stores the 10. A following call with first=false and the next 10 keeps those and
			// adds the new ones.
			if (first) {
				String[] args = new String[] { userId, storyId };
				String where = CommentColumns.USER_ID + " =? and " + CommentColumns.STORY_ID + " =? ";
				// Replies are deleted before comments so none are left behind. This finds them by
				// story id, which insertComment writes into every reply row.
				db.delete(TABLE_COMMENT_REPLY, where, args);
				db.delete(TABLE_COMMENT, where, args);
			}
			for (CommentDTO comment : comments) {
				insertComment(userId, comment);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores one comment with its replies, replacing a cached copy of the same comment.
	 */
	public void insertComment(String userId, CommentDTO comment) {
		// Deleting first turns the insert into a replace, so an overlapping page leaves one copy.
		// The old replies go too and are rebuilt only from comment.getReplies(), so a comment
		// given with an empty list ends up with no cached replies.
		deleteComment(userId, comment.getCommentId());
		ContentValues values = getBaseValues(userId, comment);
		values.put(CommentColumns.COMMENT_CONTENT, comment.getCommentContent());
		values.put(CommentColumns.COMMENT_TIME, comment.getCommentTime());
		values.put(CommentColumns.REPLY_COUNT, comment.getReplyCount());
		db.insert(TABLE_COMMENT, null, values);
		for (CommentReplyDTO reply : comment.getReplies()) {
			// Replies take the parent's comment and story ids, whatever they held before, so the
			// per-comment read and the story-wide delete find them. This changes the DTOs the
			// caller passed in.
			reply.setCommentId(comment.getCommentId());
			reply.setStoryId(comment.getStoryId());
			insertReplyRow(userId, reply);
		}
	}

	/**
	 * Stores a reply the user just sent and counts it on its comment.
	 */
	public void insertReply(String userId, CommentReplyDTO reply) {
		// Runs without a transaction: the reply row is stored first, then the count is raised in
		// SQL from the stored value. Example: a comment cached with ReplyCount 3 reads 4
		// afterwards. If the comment is not cached for this user, the UPDATE matches no row, but
		// the reply row is still stored.
		insertReplyRow(userId, reply);
		db.execSQL("UPDATE " + TABLE_COMMENT + " SET " + CommentColumns.REPLY_COUNT + " = "
				+ CommentColumns.REPLY_COUNT + " + 1 WHERE " + CommentColumns.USER_ID + " =? and "
				+ CommentColumns.COMMENT_ID + " =? ", new Object[] { userId, reply.getCommentId() });
	}

	/**
	 * Replaces any row with the same reply id for this user, so a reply is cached once whichever
	 * method stored it.
	 */
	private void insertReplyRow(String userId, CommentReplyDTO reply) {
		db.delete(TABLE_COMMENT_REPLY, CommentColumns.USER_ID + " =? and " + CommentColumns.REPLY_ID
				+ " =? ", new String[] { userId, reply.getReplyId() });
		ContentValues values = getBaseValues(userId, reply);
		values.put(CommentColumns.REPLY_ID, reply.getReplyId());
		values.put(CommentColumns.REPLY_CONTENT, reply.getReplyContent());
		values.put(CommentColumns.REPLY_TIME, reply.getReplyTime());
		db.insert(TABLE_COMMENT_REPLY, null, values);
	}

	/**
	 * Fills the fields both DTO types share from the current cursor row; it works on either table
	 * because both have these columns.
	 */
	private static void readBase(Cursor cursor, BaseCommentDTO dto) {
		dto.setCommentId(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_ID)));
		dto.setStoryId(cursor.getString(cursor.getColumnIndex(CommentColumns.STORY_ID)));
		dto.setAuthorId(cursor.getString(cursor.getColumnIndex(CommentColumns.AUTHOR_ID)));
		dto.setAuthorName(cursor.getString(cursor.getColumnIndex(CommentColumns.AUTHOR_NAME)));
		dto.setUserPhoto(cursor.getString(cursor.getColumnIndex(CommentColumns.USER_PHOTO)));
	}

	/**
	 * The user id comes from the caller, because the DTOs carry no owner field.
	 */
	private static ContentValues getBaseValues(String userId, BaseCommentDTO dto) {
		ContentValues values = new ContentValues();
		values.put(CommentColumns.USER_ID, userId);
		values.put(CommentColumns.STORY_ID, dto.getStoryId());
		values.put(CommentColumns.COMMENT_ID, dto.getCommentId());
		values.put(CommentColumns.AUTHOR_ID, dto.getAuthorId());
		values.put(CommentColumns.AUTHOR_NAME, dto.getAuthorName());
		values.put(CommentColumns.USER_PHOTO, dto.getUserPhoto());
		return values;
	}

	/**
	 * Removes one comment of the user's cache, with its replies.
	 */
	public void deleteComment(String userId, String commentId) {
		// Replies are removed before the comment, as in insertComments. There is no catch here, so
		// an SQLException reaches the caller, unlike in deleteComments.
		String[] args = new String[] { userId, commentId };
		String where = CommentColumns.USER_ID + " =? and " + CommentColumns.COMMENT_ID + " =? ";
		db.delete(TABLE_COMMENT_REPLY, where, args);
		db.delete(TABLE_COMMENT, where, args);
	}

	/**
	 * Empties the Comment table for all users.
	 */
	public void deleteComments() {
		try {
			// Only the Comment table is emptied; clearing the cached replies needs
			// deleteCommentReplys as well. An SQLException is printed and swallowed.
			db.delete(TABLE_COMMENT, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the CommentReply table for all users.
	 */
	public void deleteCommentReplys() {
		try {
			db.delete(TABLE_COMMENT_REPLY, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
