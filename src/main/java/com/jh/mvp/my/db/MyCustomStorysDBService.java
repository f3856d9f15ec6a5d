/*
 * Keeps the links between a user's custom playlists and stories in the MyCustom table, and reads
 * them back joined to the Story table. The read methods all go through getMyCustomStoryCursor and
 * turn each row into a StoryExpandDTO with StoryDBService.analyticStoryExpandDTO. Inserts write
 * the story row through StoryDBService and then the link row. Deletes first remove Story rows that
 * no other user table still references, then remove the link rows. Where a change goes through
 * synStorysNumber with a non-empty playlist id, the link count is recomputed and stored through
 * MyDbService.updateStorysCount; synAccountStorys copies one user's links to another user's
 * playlists of the same name.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.my.entity.ExtPlayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCustomStorysDBService {
    private Context mContext;
    /**
     * Writable handle from the BBSDatabase helper, shared by every query, update and transaction
     * in this class.
     */
    private SQLiteDatabase db;

    public static final String TABLE_MYCUSTOM = "MyCustom";

    /**
     * Column names of MyCustom; IS_UPLOAD holds 1 or 0 as written by this class, and StoryId plus
     * UserID join it to the Story table.
     */
    public final class MyCustomColumns {
        public static final String STORYID = "StoryId";
        public static final String USER_ID = "UserID";
        public static final String IS_UPLOAD = "IsUpload";
        public static final String PLAYLISTID = "PlayListId";

    }
    /**
     * Used to map joined Story rows to DTOs and to write the Story row before each link row.
     */
    private StoryDBService dbService;
    public MyCustomStorysDBService(Context context) {
        mContext = context;
        dbService = new StoryDBService(context);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    public List<StoryExpandDTO> queryMyCustomStorys(String userId, String playListId) {
        List<StoryExpandDTO> storys = new ArrayList<StoryExpandDTO>();
        Cursor c = null;
        try {
            // An isAll of -1 adds no upload-flag condition, so links in both states are returned,
            // and a null storyId drops the story condition.
            c = getMyCustomStoryCursor(userId, null, playListId,-1);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Rows that the mapper turns into null are skipped rather than added.
                        StoryExpandDTO study = dbService.analyticStoryExpandDTO(c);
                        if (study != null) {
                            storys.add(study);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (SQLException e) {
            // On SQLException the list built so far is returned, which may be empty.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return storys;
    }

    public StoryExpandDTO queryMyCustomStory(String userId, String storyId, String playListId) {
        StoryExpandDTO story = null;
        Cursor c = null;
        try {
            // Only the first row of the NamePY-ordered result is mapped; null comes back when
            // nothing matches or the query fails.
            c = getMyCustomStoryCursor(userId, storyId, playListId,-1);
            if (c != null) {
                if (c.moveToFirst()) {
                    story = dbService.analyticStoryExpandDTO(c);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return story;
    }

    public List<StoryExpandDTO> queryUnUploadCustomStorys(String userId, String playListId) {
        List<StoryExpandDTO> storys = new ArrayList<StoryExpandDTO>();
        Cursor c = null;
        try {
            // 0 keeps only links whose IsUpload is 0, that is, those stored as not uploaded.
            c = getMyCustomStoryCursor(userId, null, playListId,0);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        StoryExpandDTO study = dbService.analyticStoryExpandDTO(c);
                        if (study != null) {
                            storys.add(study);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return storys;
    }

    /**
     * The parameters come in the order playListId then storyId, the reverse of queryMyCustomStory.
     */
    public StoryExpandDTO queryUnUploadCustomStory(String userId, String playListId,String storyId) {
        StoryExpandDTO story = null;
        Cursor c = null;
        try {
            c = getMyCustomStoryCursor(userId, storyId, playListId,0);
            if (c != null) {
                if (c.moveToFirst()) {
                    story = dbService.analyticStoryExpandDTO(c);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return story;
    }

    /**
     * isAll is written into the SQL as a literal and the other values are bound. Example: with
     * isAll 0 and storyId "s1" the WHERE reads b.IsUpload =0 and b.StoryId =? and b.UserID =? and
     * b.PlayListId =? with arguments {"s1", userId, playListId}. distinct merges copies of the
     * same Story row when several link rows match it.
     */
    private Cursor getMyCustomStoryCursor(String userId, String storyId, String playListId,int isAll) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT distinct a.*  FROM ").append("Story")
                .append(" a INNER JOIN ").append(TABLE_MYCUSTOM).append(" b ")
                .append("ON a.").append("StoryId").append("=b.").append(MyCustomColumns.STORYID)
                .append(" and a.").append("userID").append("=b.").append(MyCustomColumns.USER_ID)
                .append(" WHERE b.");

        // Each optional condition ends in " and b." so that the fixed user and playlist conditions
        // still follow correctly.
        if(isAll != -1){
            sql.append(MyCustomColumns.IS_UPLOAD).append(" =").append(isAll).append(" and b.");
        }

        if(!TextUtils.isEmpty(storyId)){
            sql.append(MyCustomColumns.STORYID).append(" =? and b.");
        }
        sql.append(MyCustomColumns.USER_ID).append(" =? and b.")
                .append(MyCustomColumns.PLAYLISTID).append(" =? ")
                .append(" order by ").append("NamePY");
        Cursor cursor = null;
        // The storyId argument must come first because its condition is written before the user
        // and playlist conditions.
        if(!TextUtils.isEmpty(storyId)){
            cursor = db.rawQuery(sql.toString() ,new String[]{storyId,userId,playListId});
        }else{
            cursor = db.rawQuery(sql.toString(), new String[]{userId, playListId});
        }
        return cursor;
    }

    /*
     * 插入自定义列表关系
     */
    public void insertMyCustomStory(String userId,String playlistId, StoryExpandDTO data, boolean isUpload) {
        // No existing link is removed first, unlike in insertMyCustomStorys, and SQLExceptions are
        // swallowed without logging.
        try{
            insertCustomStory(userId, playlistId, data, isUpload);
            if(!TextUtils.isEmpty(playlistId)){
                synStorysNumber(userId, playlistId);
            }
        }catch(SQLException e){

        }

    }

    /*
     * 插入自定义列表关系
     */
    public void insertMyCustomStorys(String userId,String playlistId, List<StoryExpandDTO> datas, boolean isUpload) {
        try{
            if (datas != null && datas.size() > 0) {
                // The transaction commits all per-story delete and insert pairs and the count
                // update together; if setTransactionSuccessful is not reached, endTransaction in
                // the finally block rolls them all back.
                db.beginTransaction();
                try {
                for(StoryExpandDTO data : datas) {
                    // Removing any link with the same upload flag first makes a re-add replace the
                    // old link. It also drops the Story row if nothing else uses it, and
                    // insertCustomStory then writes it again; for a non-empty playlist this call
                    // also recounts the playlist once per story.
                    delteCustomtory(userId, data.getId(),playlistId, isUpload);
                    insertCustomStory(userId, playlistId,data, isUpload);
                }
                if(!TextUtils.isEmpty(playlistId)){
                    synStorysNumber(userId, playlistId);
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
        }catch(SQLException e){

        }

    }

    /**
     * The Story row is written before the link row; data must not be null, because its id is read
     * for the link.
     */
    private void insertCustomStory(String userId,String playlistId, StoryExpandDTO data, boolean isUpload){
        dbService.insertStory(userId, data);
        ContentValues cv = new ContentValues();
        cv.put(MyCustomColumns.IS_UPLOAD, isUpload ? 1 : 0);
        cv.put(MyCustomColumns.PLAYLISTID, playlistId);
        cv.put(MyCustomColumns.STORYID, data.getId());
        cv.put(MyCustomColumns.USER_ID, userId);
        db.insert(TABLE_MYCUSTOM, null, cv);
    }

    /*
     * 修改某个自定义列表的故事上传状态
     */
    public void updateStoryUploadStatus(String userId, String playListId ,String storyId,
                                        boolean isUpload) {
        try{
            ContentValues cv = new ContentValues();
            cv.put(MyCustomColumns.IS_UPLOAD, isUpload?1:0);
            StringBuffer whereClause = new StringBuffer();
            whereClause.append(MyCustomColumns.STORYID).append(" =? and ")
                    .append(MyCustomColumns.USER_ID).append(" =? and ")
                    .append(MyCustomColumns.PLAYLISTID).append(" =? ");
            // Changes the flag of one story in one playlist; the link count is not recomputed
            // because no rows are added or removed.
            db.update(TABLE_MYCUSTOM, cv, whereClause.toString(),
                    new String[] { storyId, userId, playListId });
        }catch(SQLException e){

        }

    }

    /*
     * 修改某个自定义列表的故事上传状态
     */
    public void updateStorysUploadStatus(String userId, String playListId ,boolean isUpload) {
        try{
            ContentValues cv = new ContentValues();
            cv.put(MyCustomColumns.IS_UPLOAD, isUpload?1:0);
            StringBuffer whereClause = new StringBuffer();
            whereClause.append(MyCustomColumns.USER_ID).append(" =? and ")
                    .append(MyCustomColumns.PLAYLISTID).append(" =? ");
            // Sets the flag on every link of the user's playlist at once.
            db.update(TABLE_MYCUSTOM, cv, whereClause.toString(),
                    new String[] { userId, playListId });
        }catch(SQLException e){

        }

    }

    /*
     * 修改某个自定义列表的故事所属列表ID，并标记为已上传
     */
    public void updateStoryPlayListId(String userId, String oldPlayListId,String newPlayListId) {
        try{
            ContentValues cv = new ContentValues();
            cv.put(MyCustomColumns.PLAYLISTID, newPlayListId);
            cv.put(MyCustomColumns.IS_UPLOAD, 1);
            StringBuffer whereClause = new StringBuffer();
            whereClause.append(MyCustomColumns.USER_ID).append(" =? and ")
                    .append(MyCustomColumns.PLAYLISTID).append(" =? ");
            // Moves every link from oldPlayListId to newPlayListId and marks each one uploaded;
            // the stored counts of the two playlists are not recomputed here.
            db.update(TABLE_MYCUSTOM, cv, whereClause.toString(),
                    new String[] { userId, oldPlayListId });
        }catch(SQLException e){

        }

    }

    /**
     * A null storyId makes the delete cover every uploaded link in the playlist.
     */
    public void deleteUploadCustomStorys(String userId, String playListId) {
        delteCustomtory(userId, null, playListId, true);
    }

    public void deleteUploadCustomStory(String userId, String playListId, String storyId) {
        delteCustomtory(userId, storyId, playListId, true);
    }

    public void deleteUnUploadCustomStory(String userId, String playListId, String storyId) {
        delteCustomtory(userId, storyId, playListId, false);
    }

    /**
     * The subquery collects the StoryIds this user still uses in CategoryStory, MyCollect,
     * MyPraised, MyRecentPlay, MyDownload, MySpeak and RecommendStory. It adds MyCustom links that
     * belong to another user, to another playlist or to the opposite upload flag. Story rows of
     * this user that are outside that set are deleted, limited to storyId when one is given. For
     * example, with isUpload true, a story that is also linked as not uploaded in the same
     * playlist keeps its Story row.
     */
    private void delteCustomtory(String userId, String storyId, String playListId, boolean isUpload){
        // Delete stories no longer referenced by any other relation table, then the relation rows
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("StoryId")
                .append(" not in(")
                .append("Select ").append("StoryId")
                .append(" from ").append("CategoryStory")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(" union Select ").append("StoryId")
                .append(" from ").append("MyCollect")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(" union Select ").append("StoryId")
                .append(" from ").append("MyPraised")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(" union Select ").append("StoryId")
                .append(" from ").append("MyRecentPlay")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(" union Select ").append("DownloadId").append(" as ").append("StoryId")
                .append(" from ").append("MyDownload")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(" union Select ").append("StoryId")
                .append(" from ").append("MySpeak")
                .append(" where ").append("UserId")
                .append(" =? ")
                .append(" union Select ").append(MyCustomColumns.STORYID)
                .append(" from ").append(TABLE_MYCUSTOM)
                .append(" where ").append(MyCustomColumns.USER_ID)
                .append(" !=? or ").append(MyCustomColumns.PLAYLISTID)
                .append(" !=? or ").append(MyCustomColumns.IS_UPLOAD).append(isUpload ? "=0 " : "=1 ")
                .append(" union Select ").append("StoryId")
                .append(" from ").append("RecommendStory")
                .append(" where ").append("UserID")
                .append(" =? ")
                .append(") and ").append("userID");
        if(!TextUtils.isEmpty(storyId)){
            stringBuffer.append(" =? and ").append("StoryId");
        }
        stringBuffer.append(" =? ");

        String[] whereArray = null;
        if(!TextUtils.isEmpty(storyId)){
            // The arguments follow the placeholders in order: seven userIds up to the MyCustom
            // user test, then playListId, then userId for RecommendStory and userId for
            // Story.userID, with storyId last.
            whereArray = new String[]{userId,userId,userId,userId,userId,userId,userId,playListId,userId,userId,storyId};
        }else{
            // Without storyId the Story delete covers every row of this user that the subquery
            // does not reference.
            whereArray = new String[]{userId,userId,userId,userId,userId,userId,userId,playListId,userId,userId};
        }
        db.delete("Story", stringBuffer.toString(),whereArray);

        StringBuffer stringBuffer1 = new StringBuffer();
        // The link delete uses the same user, playlist, optional story and upload-flag filter; its
        // arguments are userId, playListId and then storyId.
        stringBuffer1.append(MyCustomColumns.USER_ID).append(" =? and ")
                .append(MyCustomColumns.PLAYLISTID);
        if(!TextUtils.isEmpty(storyId)){
            stringBuffer1.append(" =? and ").append(MyCustomColumns.STORYID);
        }
        stringBuffer1.append(" =? and ")
                .append(MyCustomColumns.IS_UPLOAD).append(isUpload ? "=1 " : "=0 ");
        String[] delWhereArray = null;
        if(!TextUtils.isEmpty(storyId)){
            delWhereArray = new String[]{userId,playListId,storyId};
        }else{
            delWhereArray = new String[]{userId,playListId};
        }
        db.delete(TABLE_MYCUSTOM,stringBuffer1.toString(),delWhereArray);
        // Recounts after the delete; an empty playlist id skips the count update.
        if(!TextUtils.isEmpty(playListId)){
            synStorysNumber(userId, playListId);
        }
    }

    /*
     * 清空某个用户自定义列表的关系
     */
    public void clearMyCustomStorysRelation(String userId) {
        // Removes this user's links in every playlist; Story rows and the stored playlist counts
        // are left unchanged.
        StringBuffer dBuffer = new StringBuffer();
        dBuffer.append(MyCustomColumns.USER_ID).append(" =? ");
        db.delete(TABLE_MYCUSTOM, dBuffer.toString(),
                new String[]{userId});
    }

    public void synAccountStorys(String sUserId, String dUserId) {
        LogUtils.getInst().logI("AccountAnony","同步MyCustom");
        MyDbService dbService = new MyDbService(mContext);
        // Both lists come from MyDbService; if the source user has no custom playlists, nothing is
        // copied.
        List<ExtPlayList> exts = dbService.getCustomTypes(sUserId);
        if(exts != null && exts.size()>0){
            LogUtils.getInst().logI("AccountAnony","同步MyCustomexts:"+exts.size());
            List<ExtPlayList> newExts = dbService.getCustomTypes(dUserId);
            // Maps playlist name to id for the destination user; if two playlists share a name,
            // the one read later wins.
            HashMap<String,String> idName = new HashMap<String,String>();
            if(newExts != null && newExts.size()>0){
                for(ExtPlayList extPlayList:newExts){
                    idName.put(extPlayList.getName(), extPlayList.getId());
                }
            }
            try{
                for(ExtPlayList ext:exts){
                    String dPlayListId = idName.get(ext.getName());
                    // Source playlists with no destination playlist of the same name are skipped.
                    if(!TextUtils.isEmpty(dPlayListId)){
                        List<StoryExpandDTO> dtos = queryMyCustomStorys(sUserId,ext.getId());
                        if(dtos != null && dtos.size()>0){
                            // Copied links are stored as not uploaded, and any existing links of
                            // the same stories in the destination playlist are replaced.
                            insertMyCustomStorys(dUserId, dPlayListId, dtos,false);
                        }
                    }
                }
            }catch(SQLException e){
                LogUtils.getInst().logI("AccountAnony","同步MyCustomErr");
            }

        }
    }

    /**
     * Recounts the playlist's links and writes that number through a new MyDbService instance.
     */
    private void synStorysNumber(String userId,String mPlaylistId){
        int number = getCustomStorysNumber(userId, mPlaylistId);
        MyDbService dbService = new MyDbService(mContext);
        dbService.updateStorysCount(userId,mPlaylistId,number);
    }

    /**
     * Counts every link row of the playlist, in either upload state and including duplicates; it
     * returns 0 when the query fails or yields no row.
     */
    private int getCustomStorysNumber(String userId,String mPlaylistId) {
        int number = 0;
        Cursor c = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append(" select count(*) from ").append(TABLE_MYCUSTOM)
                    .append(" where ").append(MyCustomColumns.USER_ID)
                    .append(" =? and ").append(MyCustomColumns.PLAYLISTID)
                    .append(" =? ");
            c = db.rawQuery(sql.toString(),new String[]{userId,mPlaylistId});
            if (c != null) {
                if (c.moveToFirst()) {
                    number = c.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return number;
    }
}
