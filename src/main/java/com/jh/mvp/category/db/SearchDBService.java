/*
 * Caches search results on the device and reads them back. insertSearchResultStorys writes each
 * story into the Story table through StoryDBService and adds a SearchResult row that pairs the
 * story id with the keyword and four display strings. getSearchResultStorys joins the two tables
 * on the story id, filtered by keyword and the current user id, and rebuilds each row into a
 * SearchResultStoryDTO whose name and creator nickname have the keyword highlighted. The writable
 * database handle and the StoryDBService are created once in the constructor and shared by every
 * method.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;

import java.util.ArrayList;
import java.util.List;

public class SearchDBService {

	public static final String TABLE_SEARCHRESULT = "SearchResult";

	private SQLiteDatabase db;
	private Context mContext;
	private StoryDBService dbService;

	public SearchDBService(Context context) {
		mContext = context;
		// A writable handle is needed because the insert and delete methods write through it; this
		// class never closes it.
		db = BBSDatabase.getDatabaseHelper(mContext).getWritableDatabase();
		dbService = new StoryDBService(mContext);
	}

	/**
	 * Returns an empty list, never null, when nothing matches or when the query throws
	 * SQLException.
	 */
	public List<SearchResultStoryDTO> getSearchResultStorys(String keyvalue) {
		List<SearchResultStoryDTO> storiesList = new ArrayList<SearchResultStoryDTO>();

		Cursor cursor = null;

		try {
			StringBuffer query = new StringBuffer();
			// Only the five SearchResult columns are taken from b and b.StoryId is not among them,
			// so the name "StoryId" in the cursor refers only to a's column; DISTINCT merges
			// SearchResult rows that repeat the same story, keyword and strings.
			query.append("SELECT distinct " + "a.*,b."
					+ SearchResultColumns.KEYVALUE + ",b."
					+ SearchResultColumns.LIKESTR + ",b."
					+ SearchResultColumns.COLLECTSTR + ",b."
					+ SearchResultColumns.DOWLOADSTR + ",b."
					+ SearchResultColumns.LISTENSTR + " FROM  "
					+ "Story" + " a INNER JOIN "
					+ TABLE_SEARCHRESULT + " b ON a."
					+ "StoryId" + "=b."
					+ SearchResultColumns.STORYID + " where b."
					+ SearchResultColumns.KEYVALUE + " =? " + " and "
					+ "userID" + " =? ");
					
			// The arguments bind in order, keyvalue to b.KeyValue and the application's current
			// user id to userID. The match is exact, so the keyword must be passed with the same
			// case it was stored with.
			cursor = db.rawQuery(query.toString(), new String[] { keyvalue,BBStoryApplication.getInst().getUserId_2() });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					SearchResultStoryDTO story = getStoryFromCursorByClass(cursor);
					if (story != null) {
						storiesList.add(story);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when the query or row mapping throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return storiesList;
	}

	/**
	 * All Story and SearchResult inserts run in one transaction, so an exception in any of them
	 * skips setTransactionSuccessful and endTransaction rolls back the whole batch; userid goes
	 * only to insertStory and is not written to SearchResult.
	 */
	public void insertSearchResultStorys(String userid ,String keyValue , List<SearchResultStoryDTO> storys){
		db.beginTransaction();
		try {
		for(SearchResultStoryDTO story : storys){
			dbService.insertStory(userid,story);
			// Adds a row without checking for an existing one, so saving the same keyword twice
			// stores duplicate rows.
			db.insert(TABLE_SEARCHRESULT, null, getSearchStoryValues(story.getId(), keyValue, story.getLikeStr(),story.getCollectStr(),story.getDowloadStr(),story.getListenStr()));
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	/**
	 * A null where clause deletes every SearchResult row for all keywords, while the Story rows
	 * written alongside them stay.
	 */
	public void clearSearchResultStorys(){
		db.delete(TABLE_SEARCHRESULT, null, null);
	}
	
	private ContentValues getSearchStoryValues(String stroyId,String keyValue ,String likeStr, String collectStr, String downloadStr , String listenStr) {

		ContentValues values = new ContentValues();

		values.put(SearchResultColumns.STORYID, stroyId);
		values.put(SearchResultColumns.COLLECTSTR, collectStr);
		values.put(SearchResultColumns.DOWLOADSTR, downloadStr);
		values.put(SearchResultColumns.KEYVALUE, keyValue);
		values.put(SearchResultColumns.LIKESTR, likeStr);
		values.put(SearchResultColumns.LISTENSTR, listenStr);

		return values;
	}
	
	/**
	 * Reads columns by name, so it depends on the query selecting a.* plus the five SearchResult
	 * columns. Integer flags become true only for the value 1, and PictureUrlList is converted
	 * back through dbService.StringToArray.
	 */
	private SearchResultStoryDTO getStoryFromCursorByClass(
			Cursor cursor) {
		SearchResultStoryDTO retDto = new SearchResultStoryDTO();
		if (cursor != null) {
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
			retDto.setHasCollected(cursor.getInt(cursor
					.getColumnIndex("HasCollected")) == 1);
			retDto.setHasPraised(cursor.getInt(cursor
					.getColumnIndex("HasPraised")) == 1);
			retDto.setHtml(cursor.getString(cursor
					.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor
					.getColumnIndex("StoryId")));
			retDto.setIsRecommended(cursor.getInt(cursor
					.getColumnIndex("IsRecommended")) == 1);
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			retDto.setMediaFileName(cursor.getString(cursor
					.getColumnIndex("MediaFileName")));
			retDto.setName(cursor.getString(cursor
					.getColumnIndex("Name")));
			retDto.setStoryNamePy(cursor.getString(cursor
					.getColumnIndex("NamePY")));
			retDto.setPictureUrlList(dbService.StringToArray(cursor.getString(cursor
					.getColumnIndex("PictureUrlList"))));
			retDto.setPlayCount(cursor.getInt(cursor
					.getColumnIndex("PlayCount")));
			retDto.setPlayingCount(cursor.getInt(cursor
					.getColumnIndex("PlayingCount")));
			retDto.setPraiseCount(cursor.getInt(cursor
					.getColumnIndex("PraiseCount")));
			retDto.setPublishTime(cursor.getString(cursor
					.getColumnIndex("PublishTime")));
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
			retDto.setLikeStr(cursor.getString(cursor
					.getColumnIndex(SearchResultColumns.LIKESTR)));
			retDto.setDowloadStr(cursor.getString(cursor
					.getColumnIndex(SearchResultColumns.DOWLOADSTR)));
			retDto.setCollectStr(cursor.getString(cursor
					.getColumnIndex(SearchResultColumns.COLLECTSTR)));
			retDto.setListenStr(cursor.getString(cursor
					.getColumnIndex(SearchResultColumns.LISTENSTR)));
			// Highlights the row's own KeyValue, which equals the searched keyword because of the
			// WHERE clause, in the name and the author as a fresh search does.
			retDto.setStoryNameSpan(analysisHotKey(cursor.getString(cursor
					.getColumnIndex("Name")), cursor.getString(cursor
							.getColumnIndex(SearchResultColumns.KEYVALUE))));
			// Reuses the nickname already set above, so both highlights are built against the same
			// KeyValue.
			retDto.setCreatorNameSpan(analysisHotKey(retDto.getCreatorNickName(), cursor.getString(cursor
					.getColumnIndex(SearchResultColumns.KEYVALUE))));
		
		}
		return retDto;
	}
	
	// Highlights every case-insensitive occurrence of keyvalue in sourcevalue in red
	private SpannableStringBuilder analysisHotKey(String sourcevalue, String keyvalue) {
		// After a full match the index jumps past it, so matches never overlap. For example,
		// source "Abab" with key "ab" gives red spans 0–2 and 2–4 while keeping the original
		// capitals.
		SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(sourcevalue) && !TextUtils.isEmpty(keyvalue)) {
			spannablestringbuilder.append(sourcevalue);
			char array_src[] = sourcevalue.toLowerCase().toCharArray();
			char array_key[] = keyvalue.toLowerCase().toCharArray();
			boolean isok = true;
			// The upper bound keeps i + j inside the source. A key longer than the source runs no
			// iterations, so the text comes back with no span.
			for (int i = 0; i <= array_src.length - array_key.length; i++) {
				isok = (array_key[0] == array_src[i]);
				if (isok) {
					for (int j = 1; j < array_key.length; j++) {
						isok = (array_key[j] == array_src[i + j]);
						if (!isok) {
							break;
						}
					}
				}
				if (isok) {
					spannablestringbuilder.setSpan(new ForegroundColorSpan(
							Color.RED), i, array_key.length + i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Together with the loop's i++, scanning resumes at i + key length, so source
					// "aaa" with key "aa" highlights only 0–2.
					i = i + array_key.length - 1;
				}
			}
		} else {
			spannablestringbuilder =null;
		}
		return spannablestringbuilder;
	}

	
	/**
	 * The names of the SearchResult columns, used both for writing rows and in the join query;
	 * STORYID holds the value joined to Story's StoryId.
	 */
	public final class SearchResultColumns {
		
		public static final String STORYID  = "StoryId";
		public static final String KEYVALUE = "KeyValue";
		public static final String LIKESTR = "LikeStr";
		public static final String COLLECTSTR = "CollectStr";
		public static final String DOWLOADSTR = "DowloadStr";
		public static final String LISTENSTR = "ListenStr";
	}

}
