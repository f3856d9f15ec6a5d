/*
 * Keeps a per-user local SQLite cache of stories grouped by category and sort order. The Story
 * table holds the story rows, and the CategoryStory table links each story to a (user, category,
 * collation) key. Inserts write the story row, either through StoryDBService or directly, then add
 * the link only when checkCategoryStoryExist finds none. Reads join Story to CategoryStory on
 * story and user, then map each row through getStoryFromCursorByClass. Deletes through
 * deleteMyStorys drop only the Story rows that no other list still references, then remove this
 * list's link rows.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目故事表操作相关类
 */
public class CategoryStorysDBService {
	public static final String TABLE_CATEGORYTORY = "CategoryStory";
	/**
	 * Writable handle fetched once from BBSDatabase; every query, insert, delete and the batch
	 * transaction run on this same handle.
	 */
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Used for single story inserts, for building story ContentValues in the batch insert, and for
	 * turning the stored PictureUrlList string back into a list.
	 */
	private StoryDBService dbService;
	public CategoryStorysDBService(Context context){
		mContext = context;
		db = BBSDatabase.getDatabaseHelper(mContext) .getWritableDatabase();
		dbService = new StoryDBService(mContext) ;
	}
	/**
	 * 分类栏目故事列表
	 * @param userId  用户id
	 * @param iCategoryId 栏目id
	 * @param iCollationId 排序方式ID:-1：最新，1：最热，2：最赞， 3：最菜，4：推荐，5：按名称，6：综合排序，7：最高评分，8：下载排行，10：点评排行，11：转发排行	 
	 * @return
	 */
	public List<CategoryStoryDTO> queryCategoryStorys(String userId,String iCategoryId,String iCollationId) {
		// Returned even when the query fails or matches nothing, so callers get an empty list
		// rather than null.
		List<CategoryStoryDTO> list = new ArrayList<CategoryStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer strBuffer =new StringBuffer();
			// a.* supplies the Story columns read by getStoryFromCursorByClass. The extra SumOrder
			// column adds seven counters: praise 2, play 10, collect 1, download 3, share 0, gift
			// 0 and comment 4 give 20. It is used only as the sort key for collation 6.
			strBuffer.append( "SELECT a.*, "); 
			strBuffer.append( "PraiseCount"); 
			strBuffer.append( "+"); 
			strBuffer.append( "PlayCount"); 
			strBuffer.append( "+");
			strBuffer.append( "CollectCount"); 
			strBuffer.append( "+"); 
			strBuffer.append( "DownloadCount"); 
			strBuffer.append( "+"); 
			strBuffer.append( "ShareCount"); 
			strBuffer.append( "+"); 
			strBuffer.append( "GiftCount"); 
			strBuffer.append( "+"); 
			strBuffer.append( "CommentCount"); 
			strBuffer.append( " as  "); 
			strBuffer.append( CategoryStoryColumns.SUMORDER); 
			strBuffer.append( " FROM  "); 
			strBuffer.append( "Story"); 
			// Joining on both story id and user keeps each user's cached copy of a story separate.
			strBuffer.append( " a INNER JOIN "); 
			strBuffer.append( CategoryStorysDBService.TABLE_CATEGORYTORY); 
			strBuffer.append( " b ON a."); 
			strBuffer.append( "StoryId"); 
			strBuffer.append( "=b."); 
			strBuffer.append( CategoryStoryColumns.STORYID); 
			strBuffer.append( " and a."); 
			strBuffer.append( "userID"); 
			strBuffer.append( "=b."); 
			strBuffer.append( CategoryStoryColumns.USER_ID); 
			// Placeholder order is category, user, collation, and the bind array on the rawQuery
			// call must follow it.
			strBuffer.append( " WHERE b."); 
			strBuffer.append( CategoryStoryColumns.CATEGORYID); 
			strBuffer.append( " =? and b."); 
			strBuffer.append( CategoryStoryColumns.USER_ID); 
			strBuffer.append( " =? and b."); 
			strBuffer.append( CategoryStoryColumns.COLLATIONID); 
			strBuffer.append( " =? "); 			
			// Ids without a sort column below fall back to PublishTime. Recommended (4) sorts by
			// PublishTime like newest (-1).
			strBuffer.append( " order by "); 
			// iCollationId must be non-null because equals is called on it. The same string is
			// both matched against stored rows and used to pick the sort column, so rows saved
			// under one collation are read back in that collation's order.
			if(iCollationId.equals("-1")){//-1：最新
				strBuffer.append("PublishTime"); 
			}else if(iCollationId.equals("1")){//1：最热	
				strBuffer.append("PlayCount"); 
			}else if(iCollationId.equals("2")){//2：最赞
				strBuffer.append("PraiseCount"); 
			}else if(iCollationId.equals("3")){//3：最菜					
				strBuffer.append("CollectCount"); 
			}else if(iCollationId.equals("4")){//4：推荐				
				strBuffer.append("PublishTime"); 
			}else if(iCollationId.equals("5")){//5：按名称					
				strBuffer.append("NamePY"); 
			}else if(iCollationId.equals("6")){//6：综合排序					
				strBuffer.append(CategoryStoryColumns.SUMORDER); 
			}
			else if(iCollationId.equals("8")){//8：下载排行					
				strBuffer.append("DownloadCount"); 
			}
			else if(iCollationId.equals("10")){//点评排行					
				strBuffer.append("CommentCount");//评论排行  
			}else if(iCollationId.equals("11")){//11：转发排行					
				strBuffer.append("ShareCount");
			}else{
				strBuffer.append("PublishTime");
			}
			 
			// Only name order (5) runs ascending, giving A to Z by NamePY; every other choice puts
			// the largest count or latest time first.
			if(iCollationId.equals("5")){
				strBuffer.append(" asc ");				
			}else{
				strBuffer.append(" desc ");		
			}
			cursor = db.rawQuery(strBuffer.toString(), new String[] {iCategoryId,userId,iCollationId});
			// moveToFirst is false on an empty result, which skips the loop instead of reading a
			// row that does not exist.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CategoryStoryDTO categoryStoryDTO = getStoryFromCursorByClass(cursor);
					if (categoryStoryDTO != null) {
						list.add(categoryStoryDTO);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException errexe) {
			// A failed query is only logged; any rows added before the failure are still returned.
			errexe.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both success and failure.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}
	
	/**
	 * 栏目故事详情
	 * @param userId
	 * @param storyId
	 * @return 栏目故事
	 */
	public CategoryStoryDTO queryCategoryStory(String userId,String storyId ){
		CategoryStoryDTO dto = null;
		Cursor cursor = null;
		try {
			StringBuffer strBuffer =new StringBuffer();
			// Unlike the list query, this has no category or collation filter and no SumOrder
			// column. If the story is linked under several categories or orders, the join yields
			// several identical Story rows and only the first is read.
			strBuffer.append( "SELECT a.*  FROM "); 
			strBuffer.append( "Story"); 
			strBuffer.append( " a INNER JOIN "); 
			strBuffer.append( CategoryStorysDBService.TABLE_CATEGORYTORY); 
			strBuffer.append( " b ON a."); 
			strBuffer.append( "StoryId"); 
			strBuffer.append( "=b."); 
			strBuffer.append( CategoryStoryColumns.STORYID); 
			strBuffer.append( " and a."); 
			strBuffer.append( "userID"); 
			strBuffer.append( "=b."); 
			strBuffer.append( CategoryStoryColumns.USER_ID); 
			strBuffer.append( " WHERE b."); 
			strBuffer.append( CategoryStoryColumns.STORYID); 
			strBuffer.append( " =? and b."); 
			strBuffer.append( CategoryStoryColumns.USER_ID); 
			strBuffer.append( " =? "); 
			cursor = db.rawQuery(strBuffer.toString(), new String[] {storyId,userId});
			if (cursor != null && cursor.moveToFirst()) {
					// dto stays null when no link row exists for this user and story, or when the
					// query throws.
					dto  = getStoryFromCursorByClass(cursor);			
			}
		} catch (SQLException errexe) {
			errexe.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dto;
	}
	
	

	/**
	 * 插入栏目故事
	 * @param userId  用户id
	 * @param iCategoryId 栏目id
	 * @param iCollationId 排序方式ID:-1：最新，1：最热，2：最赞， 3：最菜，4：推荐，5：按名称，6：综合排序，7：最高评分，8：下载排行，10：点评排行，11：转发排行
	 * @param dto 故事
	 */
	public void insertCategoryStory(String userId,String iCategoryId,String iCollationId,StoryExpandDTO dto) {
		// The Story row is written first through StoryDBService, then the link row is added only
		// when missing, so calling this twice for the same key leaves one link.
		dbService.insertStory(userId, dto) ;
		if (!checkCategoryStoryExist(userId,iCategoryId,iCollationId,dto.getId())) {
			db.insert(TABLE_CATEGORYTORY, null, getCategoryStoryValues(iCategoryId,iCollationId,dto.getId(),userId));
		}
	}
	
   	/**
	 * 批量插入栏目故事列表
	 * @param userId  用户id
	 * @param iCategoryId 栏目id
	 * @param iCollationId 排序方式ID:-1：最新，1：最热，2：最赞， 3：最菜，4：推荐，5：按名称，6：综合排序，7：最高评分，8：下载排行，10：点评排行，11：转发排行
	 * @param datas  故事列表
	 */
	public void insertCategoryStorys(String userId,String iCategoryId,String iCollationId,List<StoryExpandDTO> datas) {
		// Where clause targeting one story of one user, built once and reused for each item in the
		// loop.
		StringBuffer strBuffer = new StringBuffer() ;
		strBuffer.append( "StoryId"); 
		strBuffer.append( "=? and " ); 
		strBuffer.append( "userID" );
		strBuffer.append( "=?"); 
		// A null or empty list does nothing and opens no transaction.
		if (datas != null && datas.size() > 0) {
			db.beginTransaction(); // 手动设置开始事务
			try {
			for (StoryExpandDTO dto : datas) {				
				// Deleting then inserting replaces any cached copy of the story with the new
				// values instead of creating a second row.
				db.delete("Story", strBuffer.toString(), new String[] { dto.getId(),userId });
				db.insert("Story", null, dbService.getStoryValues(dto,userId));
				if (!checkCategoryStoryExist(userId,iCategoryId,iCollationId,dto.getId())) {
					db.insert(TABLE_CATEGORYTORY, null, getCategoryStoryValues(iCategoryId,iCollationId,dto.getId(),userId));
				}
			}
			// Reached only if every item succeeded. If any statement throws, endTransaction in
			// finally runs without this flag and the whole batch is rolled back.
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
			db.endTransaction(); // 处理完成
			}
		}
	}
		

	
	

	/**
	 * 删除栏目故事列表
	 * @param userId
	 * @param iCategoryId
	 * @param iCollationId
	 */
	public void deleteCategoryStorys(String userId,String iCategoryId,String iCollationId) {
		// A null story id makes deleteMyStorys clear the whole category and collation list.
		deleteMyStorys(userId,iCategoryId,iCollationId,null);
	}
	/**
	 * 删除栏目故事
	 * @param userId
	 * @param iCategoryId
	 * @param iCollationId
	 * @param storyId
	 */
	public void deleteCategoryStory(String userId,String iCategoryId,String iCollationId,String storyId) {
		deleteMyStorys(userId,iCategoryId,iCollationId,storyId);
	}
	/**
	 * 删除Story表内只属于该栏目排序的故事（不在其他栏目、下载、收藏、自建、点赞、最近播放、解说、推荐列表中的故事），
	 * 再删除对应的栏目故事关系
	 * 
	 * @param userId
	 * @param iCategoryId
	 * @param iCollationId
	 *            排序方式ID:-1：最新，1：最热，2：最赞， 3：最菜，4：推荐，5：按名称，6：综合排序，7：最
	 *            高评分，8：下载排行，10：点评排行，11：转发排行
	 * @param storyId 为空时删除该栏目排序下的全部故事
	 */
	private void deleteMyStorys(String userId,String iCategoryId,String iCollationId,String storyId) {
		// Builds the NOT IN set of story ids that must survive. These are ids linked to this user
		// under a different category or collation, plus ids in the user's download, collect,
		// custom, praised, recent play, speak and recommend tables.
		StringBuffer strBuffer =new StringBuffer();
		strBuffer.append( "StoryId"); 
		strBuffer.append( " not in("); 
		strBuffer.append( "Select "); 
		strBuffer.append( CategoryStoryColumns.STORYID); 
		strBuffer.append( " from "); 		
		strBuffer.append( CategoryStorysDBService.TABLE_CATEGORYTORY); 
		strBuffer.append( " where "); 
		strBuffer.append( CategoryStoryColumns.USER_ID); 
		// The parenthesised OR keeps a story if either the category or the collation differs, so a
		// story shared by two sort orders of the same category is not removed.
		strBuffer.append( " =? and ("); 
		strBuffer.append( CategoryStoryColumns.CATEGORYID); 
		strBuffer.append( " !=? or "); 
		strBuffer.append( CategoryStoryColumns.COLLATIONID); 
		strBuffer.append( " !=? )"); 
		strBuffer.append( " union Select "); 
		strBuffer.append( "DownloadId"); 
		strBuffer.append( " as "); 
		strBuffer.append( CategoryStoryColumns.STORYID); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MyDownload"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MyCollect"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MyCustom"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MyPraised"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MyRecentPlay"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "MySpeak"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserId"); 
		strBuffer.append( " =? ");	
		strBuffer.append( " union Select "); 
		strBuffer.append( "StoryId"); 
		strBuffer.append( " from "); 	
		strBuffer.append( "RecommendStory"); 
		strBuffer.append( " where "); 
		strBuffer.append( "UserID"); 
		strBuffer.append( " =? ");	
		// The outer filter ends as userID =? alone, or, with a story id, as userID =? and StoryId
		// =?. This works because the closing ' =? ' is appended after the optional part.
		strBuffer.append( ") and "); 
		strBuffer.append( "userID"); 
		if(!TextUtils.isEmpty(storyId)) {
			strBuffer.append( " =?  and "); 
			strBuffer.append( "StoryId"); 
		}
	    strBuffer.append( " =? "); 	  
	    String[] whereStr;
		if(!TextUtils.isEmpty(storyId)) {
			// Eleven or twelve bind values in placeholder order: user, category and collation for
			// the first subquery, one user for each of the seven other subqueries, the outer user,
			// then the story id when given.
			whereStr= new String[] {userId,iCategoryId,iCollationId,userId,userId,userId,userId,userId,userId,userId,userId,storyId};
		}else{
			whereStr= new String[] {userId,iCategoryId,iCollationId,userId,userId,userId,userId,userId,userId,userId,userId};
		}
		// Story rows are removed before the link rows; rows kept by the NOT IN set stay in Story.
		db.delete("Story", strBuffer.toString(), whereStr);
		StringBuffer categoryStoryBuffer = new StringBuffer() ;
		categoryStoryBuffer.append( CategoryStoryColumns.USER_ID); 
		categoryStoryBuffer.append( "=? and "  );
		categoryStoryBuffer.append( CategoryStoryColumns.CATEGORYID );
		categoryStoryBuffer.append( "=? and "); 
		categoryStoryBuffer.append( CategoryStoryColumns.COLLATIONID );
		// Same optional-suffix pattern as the Story delete: the final '=?' closes either the
		// collation test or the story id test.
		if(!TextUtils.isEmpty(storyId)) {
			categoryStoryBuffer.append( " =?  and "); 
			categoryStoryBuffer.append( CategoryStoryColumns.STORYID); 
		}
		categoryStoryBuffer.append( "=?");	
		String[] CWStr;
		if(!TextUtils.isEmpty(storyId)) {
			CWStr= new String[] {userId,iCategoryId,iCollationId,storyId};
		}else{
			CWStr= new String[] {userId,iCategoryId,iCollationId};
		}
		// Link rows for this list are removed even when the story row itself was kept for another
		// list.
		db.delete(TABLE_CATEGORYTORY, categoryStoryBuffer.toString(),CWStr );
	}
	
	/**
	 * 清除该用户所有的CategoryStory关联数据
	 * 
	 * @param userId
	 */
	public void clearCategoryStorysReloation(String userId) {
		// Removes only the user's link rows; Story rows stay in place.
		StringBuffer categoryStoryBuffer = new StringBuffer() ;
		categoryStoryBuffer.append( CategoryStoryColumns.USER_ID); 
		categoryStoryBuffer.append( "=?");	
		db.delete(TABLE_CATEGORYTORY, categoryStoryBuffer.toString(), new String[] {userId});
	}

	
	
	/**
	 * 检查栏目故事是否存在
	 * @param userId
	 * @param iCategoryId
	 * @param iCollationId
	 * @param storyId
	 * @return  存在返回true;不存在返回false
	 */
	public boolean checkCategoryStoryExist(String userId,String iCategoryId,String iCollationId,String storyId ){
		// Stays false when no row matches or the query throws, so a failed check lets the caller
		// insert.
		boolean isExit=false;
		Cursor cursor = null;
		try {
			StringBuffer strBuffer = new StringBuffer() ;
			strBuffer.append( CategoryStoryColumns.STORYID);
			strBuffer.append( " =? and ");
			strBuffer.append( CategoryStoryColumns.USER_ID);
			strBuffer.append( " =? and ");
			strBuffer.append( CategoryStoryColumns.CATEGORYID);
			strBuffer.append( " =? and ");
			strBuffer.append( CategoryStoryColumns.COLLATIONID);
			strBuffer.append( " =? "); 
			// Only the story id column is fetched because the method just needs to know whether a
			// row exists. The bind order story, user, category, collation follows the where
			// clause.
			cursor = db.query(CategoryStorysDBService.TABLE_CATEGORYTORY, new String[]{CategoryStoryColumns.STORYID},
					strBuffer.toString(), new String[]{storyId,userId,iCategoryId,iCollationId},null ,null,null);
			if (cursor != null && cursor.moveToFirst()) {
				isExit=true;
			}
		} catch (SQLException errexe) {
			errexe.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExit;
    }

	
	/***
	 * 封装故事对象 栏目
	 */
	private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor) {
		// A null cursor yields a DTO with default field values rather than null.
		CategoryStoryDTO retDto = new CategoryStoryDTO();
		if (cursor != null) {
			// These column names must exist in the cursor; both queries select a.* from Story to
			// supply them.
			retDto.setCollectCount(cursor.getInt(cursor.getColumnIndex("CollectCount")));
			retDto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
			retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
			retDto.setCreatorId(cursor.getString(cursor.getColumnIndex("CreatorId")));
			retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
			retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
			retDto.setCategoryPath(cursor.getString(cursor.getColumnIndex("CategoryPath")));
			retDto.setDownloadCount(cursor.getInt(cursor.getColumnIndex("DownloadCount")));
			retDto.setGiftCount(cursor.getInt(cursor.getColumnIndex("GiftCount")));
			retDto.setGold(cursor.getInt(cursor.getColumnIndex("Gold")));
			// Flags are stored as integers: exactly 1 maps to true, any other value to false.
			retDto.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected"))==1?true:false);
			retDto.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised"))==1?true:false);
			retDto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
			retDto.setIsRecommended(cursor.getInt(cursor.getColumnIndex("IsRecommended"))==1?true:false);
			retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
			retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
			retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
			retDto.setStoryNamePy(cursor.getString(cursor.getColumnIndex("NamePY")));
			// The picture list is stored as one string and split back by
			// StoryDBService.StringToArray.
			retDto.setPictureUrlList(dbService.StringToArray(cursor.getString(cursor.getColumnIndex("PictureUrlList"))));
			retDto.setPlayCount(cursor.getInt(cursor.getColumnIndex("PlayCount")));
			retDto.setPlayingCount(cursor.getInt(cursor.getColumnIndex("PlayingCount")));
			retDto.setPraiseCount(cursor.getInt(cursor.getColumnIndex("PraiseCount")));
			retDto.setPublishTime(cursor.getString(cursor.getColumnIndex("PublishTime")));
			retDto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
			retDto.setScriptUrl(cursor.getString(cursor.getColumnIndex("ScriptUrl")));
			retDto.setSeconds(cursor.getInt(cursor.getColumnIndex("Seconds")));
			retDto.setSeriesId(cursor.getString(cursor.getColumnIndex("SeriesId")));
			retDto.setSeriesName(cursor.getString(cursor.getColumnIndex("SeriesName")));
			retDto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount"))); 
			retDto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			retDto.setText(cursor.getString(cursor.getColumnIndex("Text")));	
			StringBuffer strBuffer = new StringBuffer();
			// Display labels put the count, formatted by Helpers.getFormatedNumber, inside the
			// caption's parentheses.
			strBuffer.append("\u8D5E(") ;//赞(
			strBuffer.append(com.jh.mvp.common.utils.Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PraiseCount")))) ;
			strBuffer.append(")") ;
			retDto.setLikeStr(strBuffer.toString()) ;
			strBuffer = new StringBuffer();
			strBuffer.append("\u6536\u85CF(") ;//收藏(
			strBuffer.append(com.jh.mvp.common.utils.Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("CollectCount")))) ;
			strBuffer.append(")") ;
			retDto.setCollectStr(strBuffer.toString());
			strBuffer = new StringBuffer();
			strBuffer.append("\u4E0B\u8F7D(") ;//下载(
			strBuffer.append(com.jh.mvp.common.utils.Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("DownloadCount")))) ;
			strBuffer.append(")") ;
			retDto.setDowloadStr(strBuffer.toString());
			strBuffer = new StringBuffer();
			// The listen label is the playing count, a slash, then the total play count; for
			// example, 3 and 120 give 3/120 before formatting.
			strBuffer.append(com.jh.mvp.common.utils.Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayingCount")))) ;
			strBuffer.append("/") ;
			strBuffer.append(com.jh.mvp.common.utils.Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayCount")))) ;
			retDto.setListenStr(strBuffer.toString());
			// SumOrder is selected only by the list query, so its presence is checked first.
			// getColumnIndex returns -1 when the column is absent, as in the single story query.
			if (cursor.getColumnIndex(CategoryStoryColumns.SUMORDER) != -1) {
				System.err.println("综合排名："+cursor.getString(cursor.getColumnIndex(CategoryStoryColumns.SUMORDER)));
			}
		}
		return retDto;
	}

	/**
	 * 故事关系参数
	 * @param iCategoryId
	 * @param iCollationId
	 * @param StroyId
	 * @param userId
	 * @return
	 */
	private ContentValues getCategoryStoryValues(String iCategoryId,String iCollationId,String StroyId,String userId) {
		// These four values form the link key that checkCategoryStoryExist and the deletes match
		// on.
		ContentValues values = new ContentValues();
		values.put(CategoryStoryColumns.CATEGORYID, iCategoryId);
		values.put(CategoryStoryColumns.COLLATIONID, iCollationId);
		values.put(CategoryStoryColumns.STORYID, StroyId);
		values.put(CategoryStoryColumns.USER_ID, userId);
		return values;
	}
	
	/**
	 * Column names of the CategoryStory table, shared by every query and delete in this class.
	 */
	public final class CategoryStoryColumns {
		public static final String CATEGORYID = "CategoryId";// 栏目id,如果是"newest"则是最新列表
		public static final String COLLATIONID = "CollationId";// 1：最热，2：最赞， 3：最菜，4：推荐，5：按名称，6：综合排序，7：最高评分，8：下载排行，10：点评排行，11：转发排行
		public static final String STORYID = "StoryId";
		/**
		 * Written as UserID here while the Story joins use userID; SQLite treats column names
		 * case-insensitively.
		 */
		public static final String USER_ID = "UserID";
		public static final String SUMORDER = "SumOrder";
	}
}
