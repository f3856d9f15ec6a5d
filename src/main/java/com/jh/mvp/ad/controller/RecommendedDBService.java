/*
 * Keeps a per-user list of recommended stories in SQLite. The RecommendStory table links a user to
 * StoryId values, and the full rows for those ids live in the shared Story table. Inserting writes
 * the Story row through StoryDBService and then the link row. Querying joins the two tables and
 * copies each parsed StoryExpandDTO into a TurnCategoryStoryDTO. Deleting removes the Story rows
 * the user's other lists no longer reference, then the link rows. The batch methods wrap the
 * single-item methods in one transaction on the same handle, and every public method catches
 * SQLException instead of passing it on.
 */
package com.jh.mvp.ad.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendedDBService{
    private static final String TAG = RecommendedDBService.class
                            .getSimpleName();
    public static final String TABLE_RECOMMENDED = "RecommendStory";
    private Context mContext;
    /**
     * One writable handle from the shared BBSDatabase helper, used for every query, insert, delete
     * and transaction in this class.
     */
    private SQLiteDatabase db;
    /**
     * Writes and parses rows of the Story table, while the RecommendStory link table is handled
     * directly through db.
     */
    private StoryDBService dbService;
    
    public RecommendedDBService(Context context){
    	this.mContext = context;
        dbService = new StoryDBService(mContext);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }
    /**
     * Returns the user's recommended stories built from full Story rows. The list is empty, never
     * null, when there are none or the query throws SQLException.
     */
    public List<TurnCategoryStoryDTO> queryRecommendedStorys(String userId){
    	List<TurnCategoryStoryDTO> list = new ArrayList<TurnCategoryStoryDTO>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT a.*  FROM ").append("Story");
            sb.append(" a INNER JOIN ").append(TABLE_RECOMMENDED);
            // Joins on both StoryId and user id, so a story saved for another user does not match.
            // SQLite compares identifiers without regard to case, so userID and UserID name the
            // same column.
            sb.append(" b ON a.").append("StoryId")
                    .append("=b.").append(RecommendStoryColumns.STORYID);
            sb.append(" and a.").append("userID")
            		.append("=b.").append(RecommendStoryColumns.USER_ID);
            sb.append(" WHERE b.").append(RecommendStoryColumns.USER_ID).append(" =?");
            cursor = db.rawQuery(sb.toString(),  
                    new String[] { userId });
            StoryExpandDTO dto = null;
            TurnCategoryStoryDTO storyDTO = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The cursor carries only Story columns (a.*), and analyticStoryExpandDTO
                    // reads those into one entity per row.
                    dto = dbService.analyticStoryExpandDTO(cursor);
                    storyDTO =  castToTurn(dto);
                    if (dto != null) {
                    	list.add(storyDTO);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            } 
        }
        return list;
    }
    /**
     * Copies each listed field one by one. The ad field is never set here and stays null, and any
     * field not listed is not carried over.
     */
    private TurnCategoryStoryDTO castToTurn(StoryExpandDTO obj) {
    	TurnCategoryStoryDTO dto = new TurnCategoryStoryDTO();
    	dto.setCategoryId(obj.getCategoryId());
    	dto.setCategoryName(obj.getCategoryName());
    	dto.setCategoryPath(obj.getCategoryPath());
    	dto.setCollectCount(obj.getCollectCount());
    	dto.setCommentCount(obj.getCommentCount());
    	dto.setCoverUrl(obj.getCoverUrl());
    	dto.setCreatorId(obj.getCreatorId());
    	dto.setCreatorNickName(obj.getCreatorNickName());
    	dto.setHtml(obj.getHtml());
    	dto.setDownloadCount(obj.getDownloadCount());
    	dto.setGiftCount(obj.getGiftCount());
    	dto.setGold(obj.getGold());
    	dto.setText(obj.getText());
    	dto.setStoryNamePy(obj.getStoryNamePy());
    	dto.setStatus(obj.getStatus());
    	dto.setShareCount(obj.getShareCount());
    	dto.setSeriesName(obj.getSeriesName());
    	dto.setSeriesId(obj.getSeriesId());
    	dto.setSeconds(obj.getSeconds());
    	dto.setScriptUrl(obj.getScriptUrl());
    	dto.setReportCount(obj.getReportCount());
    	dto.setPublishTime(obj.getPublishTime());
    	dto.setPraiseCount(obj.getPraiseCount());
    	dto.setPlayingCount(obj.getPlayingCount());
    	dto.setPlayCount(obj.getPlayCount());
    	dto.setPictureUrlList(obj.getPictureUrlList());
    	dto.setName(obj.getName());
    	dto.setMediaUrl(obj.getMediaUrl());
    	dto.setMediaType(obj.getMediaType());
    	dto.setMediaFileName(obj.getMediaFileName());
    	dto.setId(obj.getId());
    	return dto;
    }
    /**
     * Skips the story when this user already has a link row for its id, so repeated inserts add no
     * duplicate links. The Story row is written before the link row, and on SQLException the error
     * is logged and this item is dropped.
     */
    public void insertRecommendedStory(String userId, TurnCategoryStoryDTO dto){
	    	try {
	    		if (!checkStoryExist(dto.getId(), userId)) {
	    			dbService.insertStory(userId, dto);
	                 ContentValues recommendSto = new ContentValues();
	                 recommendSto.put(RecommendStoryColumns.STORYID, dto.getId());
	                 recommendSto.put(RecommendStoryColumns.USER_ID, userId);
	                 db.insert(TABLE_RECOMMENDED, null, recommendSto);
	             }
	        } catch (SQLException e) {
	        	LogUtils.getInst().logE(TAG, e.getMessage());
	        }
    }
    /**
     * Does nothing for a null or empty list.
     */
    public void insertRecommendedStorys(String userId, List<TurnCategoryStoryDTO> list){
    	try {
    		if (list != null && list.size() > 0) {
    			// All inserts share one transaction. Because insertRecommendedStory catches its
    			// own SQLException, one failed item does not stop the loop, and the other items
    			// are still committed.
    			db.beginTransaction();
    			try {
    			for (TurnCategoryStoryDTO dto : list) {
    				insertRecommendedStory( userId,  dto);
    			}
    			db.setTransactionSuccessful();
    			} finally {
    			// endTransaction commits only if setTransactionSuccessful was reached; otherwise
    			// it rolls back.
    			db.endTransaction();
    			}
    		}
        } catch (SQLException e) {
        	LogUtils.getInst().logE(TAG, e.getMessage());
        } 
    }
    
    /**
     * Reads the current recommended ids first, then deletes each one through delRecommendedStory
     * inside one transaction. With no recommendations nothing is touched.
     */
    public void delRecommendedStorys(String userId){
    	try {
    		List<TurnCategoryStoryDTO> list = queryRecommendedStorys(userId);
    		if (list != null && list.size() > 0) {
    			db.beginTransaction();
    			try {
    			for (TurnCategoryStoryDTO dto : list) {
    				delRecommendedStory(userId, dto.getId());
    			}
    			db.setTransactionSuccessful();
    			} finally {
    			db.endTransaction();
    			}
    		}
        } catch (SQLException e) {
        } 
    }

    /**
     * Column names of the RecommendStory link table.
     */
    public final class RecommendStoryColumns {
        public static final String STORYID = "StoryId";
        public static final String USER_ID = "UserID";
    }
    /**
     * 删除推荐记录，以及未被其他列表引用的故事数据
     * @param userId
     * @param storyId 为空时删除该用户的全部推荐
     */
     public void delRecommendedStory(String userId, String storyId) {
         try {
             StringBuffer sb = new StringBuffer();
             // The NOT IN list gathers every StoryId the user still has in seven other tables, so
             // those Story rows are kept. MyDownload stores the id as DownloadId, so it is aliased
             // to StoryId for the union.
             sb.append("StoryId").append(" not in(");
             sb.append("Select ").append("StoryId")
                     .append(" from ").append("CategoryStory").append(" where ")
                     .append("UserID").append(" =? ");
             sb.append(" union Select ").append("StoryId")
                     .append(" from ").append("MySpeak").append(" where ")
                     .append("UserId").append(" =? ");
             sb.append(" union Select ").append("StoryId")
                     .append(" from ").append("MyCustom").append(" where ")
                     .append("UserID").append(" =? ");
             sb.append(" union Select ").append("StoryId")
                     .append(" from ").append("MyCollect").append(" where ")
                     .append("UserID").append(" =? ");
             sb.append(" union Select ").append("StoryId")
                     .append(" from ").append("MyRecentPlay")
                     .append(" where ").append("UserID")
                     .append(" =? ");
             sb.append(" union Select ")
                     .append("DownloadId")
                     .append(" as ").append("StoryId").append(" from ")
                     .append("MyDownload").append(" where ")
                     .append("UserID").append(" =? ");
             sb.append(" union Select ").append("StoryId")
                     .append(" from ").append("MyPraised")
                     .append(" where ").append("UserID")
                     .append(" =? ").append(")");
             // With a storyId the clause ends "userID =? and StoryId =?". Without one it is just
             // "userID =?", which removes every Story row of that user that no other list
             // references.
             sb.append(" and ").append("userID");
             if (!TextUtils.isEmpty(storyId)) {
                 sb.append(" =? and ").append("StoryId");
             }
             sb.append(" =? ");
             String[] args = null;
             if (!TextUtils.isEmpty(storyId)) {
                 // The argument count must match the placeholders: seven come from the subqueries
                 // and one from userID, giving 8, and a storyId adds a ninth.
                 args = new String[] { userId, userId, userId, userId, userId,
                         userId, userId, userId,storyId };
             } else {
                 args = new String[] { userId, userId, userId, userId, userId,
                         userId, userId, userId };
             }
             // Story rows are deleted first, and the link rows go next with the same user and
             // optional story filter.
             db.delete("Story", sb.toString(), args);
             StringBuffer sbRoll = new StringBuffer();
             sbRoll.append("userID");
             if (!TextUtils.isEmpty(storyId)) {
                 sbRoll.append(" =? and ").append(RecommendStoryColumns.STORYID);
             }
             sbRoll.append(" =? ");
             String[] rollArgs = null;
             if (!TextUtils.isEmpty(storyId)) {
                 rollArgs = new String[] { userId, storyId };
             } else {
                 rollArgs = new String[] { userId };
             }
             db.delete(TABLE_RECOMMENDED, sbRoll.toString(), rollArgs);
         } catch (SQLException e) {
         } 
     }
     /**
      * Returns true when RecommendStory already has a row with this story id and user id. Returns
      * false when there is none or when the query throws SQLException.
      */
     private boolean checkStoryExist(String storyid, String userId) { 
    	 boolean exist = false;
    	 Cursor cursor = null;
    	 try {
	    	 StringBuffer sb = new StringBuffer();
	    	 sb.append(RecommendStoryColumns.STORYID).append("=? and ");
	    	 sb.append(RecommendStoryColumns.USER_ID).append("=? ");
	    	 cursor = db.query(TABLE_RECOMMENDED,  
	                new String[] { RecommendStoryColumns.STORYID},  
	                sb.toString(), new String[] { storyid, userId }, null ,null ,null);
	    	 if (cursor != null && cursor.moveToFirst()) {
	    		 exist = true;
	             return exist;
	    	 }
    	 } catch (SQLException e) {
             e.printStackTrace();
         } finally {
             if (cursor != null) {
                 cursor.close();
             } 
         }
    	 return exist;
	}
     
}
