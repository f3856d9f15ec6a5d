/*
 * Stores StoryExpandDTO objects in the local SQLite "Story" table, with each row tagged by a user
 * id so the same story id can exist once per account. Writes go through getStoryValues, which
 * flattens a DTO into ContentValues. Reads go through analyticStoryExpandDTO, which rebuilds a DTO
 * from the cursor's current row, and picture lists round-trip through ArrayToString and
 * StringToArray. Inserts and bulk updates replace rows by deleting the matching StoryId (usually
 * together with the user id) and then inserting; the bulk forms run inside one transaction on the
 * shared writable handle. synAccountData merges a guest account's rows into a signed-in user's
 * rows. Most methods swallow SQLException and return defaults such as null, 0, -1 or an empty
 * list.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <br>
 * 类描述:Story数据库操作封装<br>
 */
public class StoryDBService {

  /**
   * Table name shared by every query, insert, update and delete in this class.
   */
  public static final String TABLE_STORY = "Story";

  /**
   * Column-name constants; the trailing type remarks describe the DTO field each column mirrors,
   * not a declared SQLite type.
   */
  public final class StoryColumns {
    /**
     * The story's own identifier, separate from the BaseColumns._ID row id; insertStory keys
     * replacement on this plus USER_ID, so one story id may appear once per user.
     */
    public final static String ID = "StoryId";              //String             

    public final static String NAME = "Name";

    /**
     * Never taken from the DTO on write; getStoryValues derives it from the name through
     * Helpers.converterToSpell.
     */
    public final static String NAMEPY = "NamePY";

    public final static String HTML = "Html";            //String

    public final static String TEXT = "Text";            //String

    public final static String PUBLISHTIME = "PublishTime";

    public final static String CREATEORID = "CreatorId"; //String

    public final static String CREATORNICKNAME = "CreatorNickName";  //String

    public final static String SERIESID = "SeriesId";        //String

    public final static String SERIESNAME = "SeriesName";    //String

    public final static String COVERURL = "CoverUrl";      //String

    /**
     * The array is kept as a single "$"-joined string, built by ArrayToString and split again by
     * StringToArray.
     */
    public final static String PICTUREURLLIST = "PictureUrlList"; //String[ ]          

    public final static String SCRIPTURL = "ScriptUrl";   //String

    public final static String MEDIATYPE = "MediaType";     //int

    public final static String MEDIAURL = "MediaUrl";     //String

    public final static String MEDIAFILENAME = "MediaFileName";     //String

    public final static String STATUS = "Status";         //int

    /**
     * Stored from a Boolean by ContentValues, and read back as true only when the column's integer
     * value is exactly 1.
     */
    public final static String ISRECOMMENDED = "IsRecommended"; //boolean 

    public final static String HASPRAISED = "HasPraised";   //boolean

    public final static String HASCOLLECTED = "HasCollected"; //boolean

    public final static String PRAISECOUNT = "PraiseCount";   //int

    public final static String REPORTCOUNT = "ReportCount";   //int

    public final static String COMMENTCOUNT = "CommentCount";  //int

    public final static String COLLECTCOUNT = "CollectCount";  //int

    public final static String DOWNLOADCOUNT = "DownloadCount"; //int

    public final static String SHARECOUNT = "ShareCount";   //int

    public final static String PLAYCOUNT = "PlayCount";    //int

    public final static String PLAYINGCOUNT = "PlayingCount";  //int

    public final static String GIFTCOUNT = "GiftCount";   //int

    public final static String GOLD = "Gold";

    public final static String SECONDS = "Seconds";

    public final static String CATEGORYID = "CategoryId";   //String

    public final static String CATEGORYNAME = "CategoryName"; //String

    public final static String CATEGORYPATH = "CategoryPath"; //String

    /**
     * Owner account of the row; most filters combine it with StoryId so that one user's copy is
     * changed without touching another's.
     */
    public final static String USER_ID = "userID";

  }

  /**
   * Column list that includes _ID but omits NamePY and the three category columns; the queries in
   * this class pass a null projection and so read every column.
   */
  public static final String[] storyColumns = { BaseColumns._ID, StoryColumns.ID,
      StoryColumns.NAME, StoryColumns.HTML, StoryColumns.TEXT, StoryColumns.PUBLISHTIME,
      StoryColumns.CREATEORID, StoryColumns.CREATORNICKNAME, StoryColumns.SERIESID,
      StoryColumns.SERIESNAME, StoryColumns.COVERURL, StoryColumns.PICTUREURLLIST,
      StoryColumns.SCRIPTURL, StoryColumns.MEDIATYPE, StoryColumns.MEDIAURL, StoryColumns.STATUS,
      StoryColumns.ISRECOMMENDED, StoryColumns.HASPRAISED, StoryColumns.HASCOLLECTED,
      StoryColumns.PRAISECOUNT, StoryColumns.REPORTCOUNT, StoryColumns.COMMENTCOUNT,
      StoryColumns.COLLECTCOUNT, StoryColumns.DOWNLOADCOUNT, StoryColumns.SHARECOUNT,
      StoryColumns.PLAYCOUNT, StoryColumns.PLAYINGCOUNT, StoryColumns.GIFTCOUNT, StoryColumns.GOLD,
      StoryColumns.USER_ID, StoryColumns.SECONDS, StoryColumns.MEDIAFILENAME

  };

  /**
   * Single writable handle opened in the constructor and shared by every method, including those
   * that begin and end transactions on it.
   */
  private SQLiteDatabase db;

  public StoryDBService(Context context) {
    // Obtains the database through BBSDatabase's helper, so the Story table's schema and upgrades
    // are handled there.
    BBSDatabase.DatabaseHelper database = BBSDatabase.getDatabaseHelper(context);
    db = database.getWritableDatabase();
  }
  
  /**
   * Collects every row owned by userId, mapped by analyticStoryExpandDTO; the result is never
   * null, is empty when nothing matches, and holds the rows read so far if a SQLException
   * interrupts the loop.
   */
  private List<StoryExpandDTO> queryStorys(String userId) {
    Cursor cursor = null;
    List<StoryExpandDTO> storyDTOList = new ArrayList<StoryExpandDTO>();
    try {
      cursor = db.query(TABLE_STORY, null, StoryColumns.USER_ID + "=?", new String[] { userId }, null, null, null);
      // moveToFirst is false for an empty result, so the do/while body runs only when at least one
      // row exists.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          StoryExpandDTO storyInfo = analyticStoryExpandDTO(cursor);
          if (storyInfo != null) {
            storyDTOList.add(storyInfo);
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
    return storyDTOList;
  }

  /**
   * Returns the first row with this StoryId whatever its owner, or null when none matches; any
   * exception, not just SQLException, is caught and also yields null.
   */
  public StoryExpandDTO queryStory(String storyId) {
    Cursor cursor = null;
    StoryExpandDTO storyDTO = null;
    try {
      cursor = db.query(TABLE_STORY, null, StoryColumns.ID + "=?", new String[] { storyId }, null,
          null, null);
      if (cursor != null && cursor.moveToFirst()) {
        storyDTO = analyticStoryExpandDTO(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return storyDTO;
  }

  /**
   * Reads only the CommentCount column of the first matching row; 0 is returned both when no row
   * matches and when the query fails, so the two cases cannot be told apart.
   */
  public int getStorysCommentCount(String storyId) {
    int count = 0;
    Cursor cursor = null;
    try {
      cursor = db.query(TABLE_STORY, new String[] { StoryColumns.COMMENTCOUNT }, StoryColumns.ID
          + "=?", new String[] { storyId }, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        // Index 0 is valid because the projection names exactly one column.
        count = cursor.getInt(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }
  /**
   * Returns the media URL, or null when no row matches.
   */
  public String getStorysMediaUrl(String storyId) {
    String mediaUrl = null;
    Cursor cursor = null;
    try {
      cursor = db.query(TABLE_STORY, new String[] { StoryColumns.MEDIAURL }, StoryColumns.ID
          + "=?", new String[] { storyId }, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        mediaUrl = cursor.getString(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return mediaUrl;
  }

  /**
   * Clears the table for all users; a SQLException is ignored, so the caller cannot tell whether
   * anything was deleted.
   */
  public void deleteStorys() {
    try {
      db.delete(TABLE_STORY, null, null);
    } catch (SQLException sqle) {

    }

  }

  /**
   * Deletes this user's stories except those referenced by the user's MySpeak rows whose IsUpload
   * is 0.
   */
  public void deleteStorys(String userId) {
    try {
      // keeps stories still referenced by not-yet-uploaded MySpeak entries of this user
      String sql = StoryColumns.ID + " not in( " + "select " + "StoryId"
          + " from " + "MySpeak" + " where "
          + "UserId" + " =? and "
          + "IsUpload" + " =0"
          + " ) and " + StoryColumns.USER_ID + " =? ";
      // Both placeholders take userId: the first binds the subquery's UserId, the second the outer
      // userID filter, in the order they appear in the SQL.
      db.delete(TABLE_STORY, sql, new String[] { userId, userId });
    } catch (SQLException e) {
    }
  }

  /**
   * Replaces this user's copy of the story by deleting any row with the same StoryId and userID,
   * then inserting a fresh one; returns the new row id, or -1 when the insert fails or a
   * SQLException is caught.
   */
  public <T extends StoryExpandDTO> long insertStory(String userId, T story) {
    long id = -1;
    try {
      StringBuffer whereBuffer = new StringBuffer();
      whereBuffer.append(StoryColumns.ID);
      whereBuffer.append("=? and ");
      whereBuffer.append(StoryColumns.USER_ID);
      whereBuffer.append("=?");
      // Deleting first keeps at most one row per story id and user; without it, repeated calls
      // would add duplicate rows.
      db.delete(TABLE_STORY, whereBuffer.toString(), new String[] { story.getId(), userId });

      ContentValues values = getStoryValues(story, userId);
      id = db.insert(TABLE_STORY, null, values);
    } catch (SQLException e) {
    }
    return id;
  }

  /**
   * Bulk form of insertStory; every delete and insert runs in one transaction, so a SQLException
   * thrown inside the loop skips setTransactionSuccessful and endTransaction rolls back the whole
   * batch.
   */
  public <T extends StoryExpandDTO> void insertStorys(String userId, List<T> storys) {
    try {
      StringBuffer whereBuffer = new StringBuffer();
      whereBuffer.append(StoryColumns.ID);
      whereBuffer.append("=? and ");
      whereBuffer.append(StoryColumns.USER_ID);
      whereBuffer.append("=?");
      // The where clause is built once before the loop because it is identical for every story;
      // only the bound arguments change.
      db.beginTransaction();
      try {
        for (T story : storys) {
          db.delete(TABLE_STORY, whereBuffer.toString(), new String[] { story.getId(), userId });

          ContentValues values = getStoryValues(story, userId);
          // The insert's return value is ignored here, so a single row that fails to insert does
          // not stop the batch.
          db.insert(TABLE_STORY, null, values);
        }
        db.setTransactionSuccessful();
      } finally {
        // Always runs, committing only when setTransactionSuccessful was reached.
        db.endTransaction();
      }
    } catch (SQLException e) {
    }
  }

  /**
   * Removes every row with this StoryId regardless of owner, then inserts one row owned by userId,
   * so copies belonging to other users are lost.
   */
  public <T extends StoryExpandDTO> void updateStory(String userId, T story) {
    try {
      String[] whereArgs = new String[] { story.getId() };
      StringBuffer whereBuffer = new StringBuffer();
      whereBuffer.append(StoryColumns.ID);
      whereBuffer.append("=?");
      db.delete(TABLE_STORY, whereBuffer.toString(), whereArgs);

      ContentValues values = getStoryValues(story, userId);
      db.insert(TABLE_STORY, null, values);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Like insertStorys but with the where clause written user first; the argument array must follow
   * the same order, userId and then story id.
   */
  public <T extends StoryExpandDTO> void updateStorys(String userId, List<T> storys) {
    try {
      StringBuffer whereBuffer = new StringBuffer();
      whereBuffer.append(StoryColumns.USER_ID);
      whereBuffer.append("=? and ");
      whereBuffer.append(StoryColumns.ID);
      whereBuffer.append("=?");

      db.beginTransaction();
      try {
        for (T story : storys) {
          String[] whereArgs = new String[] { userId, story.getId() };
          db.delete(TABLE_STORY, whereBuffer.toString(), whereArgs);

          ContentValues values = getStoryValues(story, userId);
          db.insert(TABLE_STORY, null, values);
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } catch (SQLException e) {

    }
  }

  /**
   * Renames the StoryId on every row that carries preStoryId, across all users; other columns stay
   * as they are.
   */
  public void updateStoryId(String preStoryId, String storyId) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.ID, storyId);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { preStoryId });
    } catch (SQLException e) {

    }
  }
  /**
   * Unlike its neighbours, this method has no try/catch, so a SQLException from update reaches the
   * caller.
   */
  public void updateStoryMediaName(String storyId, String mFileName) {
      ContentValues values = new ContentValues();
      values.put(StoryColumns.MEDIAFILENAME, mFileName);
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { storyId });
  }

  /**
   * Changes CoverUrl on every row with this story id, for all users.
   */
  public void updateStoryCoverURL(String storyId, String coverURL) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.COVERURL, coverURL);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { storyId });
    } catch (SQLException e) {

    }
  }

  /**
   * Writes both the flag and the count for one user's copy only; the boolean is stored as an
   * integer and read back through getInt()==1.
   */
  public void updateStoryCollectedStatus(String storyId, String userId, boolean isCollected,
      int collectCount) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.HASCOLLECTED, isCollected);
    values.put(StoryColumns.COLLECTCOUNT, collectCount);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=? and " + StoryColumns.USER_ID + "=?",
          new String[] { storyId, userId });
    } catch (SQLException e) {

    }
  }

  /**
   * Same pattern as updateStoryCollectedStatus, applied to the praise flag and PraiseCount for the
   * given user's row.
   */
  public void updateStoryPraiseStatus(String storyId, String userId, boolean isPraise,
      int praiseCount) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.HASPRAISED, isPraise);
    values.put(StoryColumns.PRAISECOUNT, praiseCount);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=? and " + StoryColumns.USER_ID + "=?",
          new String[] { storyId, userId });
    } catch (SQLException e) {

    }
  }

  /**
   * Changes MediaUrl for every user's row with this story id; getStorysMediaUrl reads it back from
   * the first match.
   */
  public void updateStoryMediaURL(String storyId, String mediaURL) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.MEDIAURL, mediaURL);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { storyId });
    } catch (SQLException e) {

    }
  }

  /**
   * Overwrites CommentCount on all rows with this story id with the given absolute value;
   * getStorysCommentCount returns it afterwards.
   */
  public void updateStoryCommentCount(String storyId, int count) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.COMMENTCOUNT, count);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { storyId });
    } catch (SQLException e) {

    }
  }

  /**
   * Overwrites ShareCount with an absolute value on every row for the story, not with an
   * increment.
   */
  public void updateStoryShareCount(String storyId, int count) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.SHARECOUNT, count);
    try {
      db.update(TABLE_STORY, values, StoryColumns.ID + "=?", new String[] { storyId });
    } catch (SQLException e) {

    }
  }

  /**
   * Blanks CategoryId and CategoryName to empty strings for one user's copy; CategoryPath is left
   * unchanged.
   */
  public void clearStoryCategoryInfo(String userId, String storyId) {
    ContentValues values = new ContentValues();
    values.put(StoryColumns.CATEGORYID, "");
    values.put(StoryColumns.CATEGORYNAME, "");
    StringBuffer whereBuffer = new StringBuffer();
    whereBuffer.append(StoryColumns.ID);
    whereBuffer.append("=? and ");
    whereBuffer.append(StoryColumns.USER_ID);
    whereBuffer.append("=? ");
    try {
      db.update(TABLE_STORY, values, whereBuffer.toString(), new String[] { storyId, userId });
    } catch (SQLException e) {

    }
  }

  /**
   * Merges the guest account's stories into userId's rows. Stories the user lacks are inserted as
   * new rows owned by userId. For stories the user already has, the higher counts from
   * getSynUpdateValue are applied. Guest rows are left in place.
   */
  public void synAccountData(String guestUserId, String userId) {
    List<StoryExpandDTO> guestStorys = queryStorys(guestUserId);
    List<StoryExpandDTO> userStorys = queryStorys(userId);
    // Indexes the user's stories by story id so each guest story is matched in constant time; if
    // two user rows share an id, the later one wins.
    HashMap<String, StoryExpandDTO> storyHashMap = new HashMap<String, StoryExpandDTO>();
    if (userStorys != null && userStorys.size() > 0) {
      for (StoryExpandDTO story : userStorys) {
        storyHashMap.put(story.getId(), story);
      }
    }
    if (guestStorys != null && guestStorys.size() > 0) {
      try {
        db.beginTransaction();
        try {
          for (StoryExpandDTO guestStory : guestStorys) {
            // A match means the user already owns this story, so only fields where the guest copy
            // is ahead are updated, and the existing row is never duplicated.
            if (storyHashMap.containsKey(guestStory.getId())) {
              StringBuffer whereBuffer = new StringBuffer();
              whereBuffer.append(StoryColumns.ID);
              whereBuffer.append("=? and ");
              whereBuffer.append(StoryColumns.USER_ID);
              whereBuffer.append("=? ");
              ContentValues synUpdateValue = getSynUpdateValue(guestStory, storyHashMap.get(guestStory.getId()), userId);
              // An empty ContentValues means the guest copy is not ahead on any field; update is
              // skipped because it rejects empty values.
              if (synUpdateValue != null && synUpdateValue.size() > 0) {
                db.update(TABLE_STORY, getSynUpdateValue(guestStory, storyHashMap.get(guestStory.getId()), userId),
                    whereBuffer.toString(),
                    new String[] { guestStory.getId(), userId });
              }
            } else {
              // getStoryValues stamps the row with userId, so the copied row belongs to the
              // signed-in account rather than the guest.
              ContentValues guestStoryValue = getStoryValues(guestStory, userId);
              db.insert(TABLE_STORY, null, guestStoryValue);
            }
          }
          // All merge writes commit together, and a SQLException before this point rolls back the
          // whole merge.
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      } catch (SQLException e) {

      }
    }
  }

  /**
   * Same column mapping as analyticStoryExpandDTO, but builds an instance of the given
   * StoryExpandDTO subclass reflectively, which needs an accessible no-argument constructor.
   */
  private <T extends StoryExpandDTO> T getStoryFromCursorByClass(Cursor cursor, Class className) {
    T returnDTO = null;
    try {
      // If instantiation throws, the exception is only printed and returnDTO stays null.
      returnDTO = (T) className.newInstance();
    } catch (InstantiationException e1) {
      e1.printStackTrace();
    } catch (IllegalAccessException e1) {
      e1.printStackTrace();
    }
    if (cursor != null) {
      returnDTO.setCollectCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.COLLECTCOUNT)));
      returnDTO.setCommentCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.COMMENTCOUNT)));
      returnDTO.setCoverUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.COVERURL)));
      returnDTO.setCreatorId(cursor.getString(cursor.getColumnIndex(StoryColumns.CREATEORID)));
      returnDTO.setCreatorNickName(cursor.getString(cursor
          .getColumnIndex(StoryColumns.CREATORNICKNAME)));
      returnDTO.setCategoryId(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYID)));
      returnDTO.setCategoryName(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYNAME)));
      returnDTO.setCategoryPath(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYPATH)));
      returnDTO.setDownloadCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.DOWNLOADCOUNT)));
      returnDTO.setGiftCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.GIFTCOUNT)));
      returnDTO.setGold(cursor.getInt(cursor.getColumnIndex(StoryColumns.GOLD)));
      returnDTO.setHasCollected(cursor.getInt(cursor.getColumnIndex(StoryColumns.HASCOLLECTED)) == 1 ? true : false);
      returnDTO.setHasPraised(cursor.getInt(cursor.getColumnIndex(StoryColumns.HASPRAISED)) == 1 ? true : false);
      returnDTO.setHtml(cursor.getString(cursor.getColumnIndex(StoryColumns.HTML)));
      returnDTO.setId(cursor.getString(cursor.getColumnIndex(StoryColumns.ID)));
      returnDTO.setIsRecommended(cursor.getInt(cursor.getColumnIndex(StoryColumns.ISRECOMMENDED)) == 1 ? true
          : false);
      returnDTO.setMediaType(cursor.getInt(cursor.getColumnIndex(StoryColumns.MEDIATYPE)));
      returnDTO.setMediaUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.MEDIAURL)));
      returnDTO.setMediaFileName(cursor.getString(cursor.getColumnIndex(StoryColumns.MEDIAFILENAME)));
      returnDTO.setName(cursor.getString(cursor.getColumnIndex(StoryColumns.NAME)));
      returnDTO.setStoryNamePy(cursor.getString(cursor.getColumnIndex(StoryColumns.NAMEPY)));
      returnDTO.setPictureUrlList(StringToArray(cursor.getString(cursor
          .getColumnIndex(StoryColumns.PICTUREURLLIST))));
      returnDTO.setPlayCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PLAYCOUNT)));
      returnDTO.setPlayingCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PLAYINGCOUNT)));
      returnDTO.setPraiseCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PRAISECOUNT)));
      returnDTO.setPublishTime(cursor.getString(cursor.getColumnIndex(StoryColumns.PUBLISHTIME)));
      returnDTO.setReportCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.REPORTCOUNT)));
      returnDTO.setScriptUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.SCRIPTURL)));
      returnDTO.setSeconds(cursor.getInt(cursor.getColumnIndex(StoryColumns.SECONDS)));
      returnDTO.setSeriesId(cursor.getString(cursor.getColumnIndex(StoryColumns.SERIESID)));
      returnDTO.setSeriesName(cursor.getString(cursor.getColumnIndex(StoryColumns.SERIESNAME)));
      returnDTO.setShareCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.SHARECOUNT)));
      returnDTO.setStatus(cursor.getInt(cursor.getColumnIndex(StoryColumns.STATUS)));
      returnDTO.setText(cursor.getString(cursor.getColumnIndex(StoryColumns.TEXT)));
    }
    return returnDTO;
  }

  /**
   * Flattens a DTO into a full row for insert, setting USER_ID to the given userId rather than a
   * value from the DTO; BaseColumns._ID is left for SQLite to assign.
   */
  public <T extends StoryExpandDTO> ContentValues getStoryValues(T story, String userId) {
    ContentValues values = new ContentValues();

    values.put(StoryColumns.COLLECTCOUNT, story.getCollectCount());
    values.put(StoryColumns.COMMENTCOUNT, story.getCommentCount());
    values.put(StoryColumns.COVERURL, story.getCoverUrl());
    values.put(StoryColumns.CREATEORID, story.getCreatorId());
    values.put(StoryColumns.CREATORNICKNAME, story.getCreatorNickName());
    values.put(StoryColumns.CATEGORYID, story.getCategoryId());
    values.put(StoryColumns.CATEGORYNAME, story.getCategoryName());
    values.put(StoryColumns.CATEGORYPATH, story.getCategoryPath());
    values.put(StoryColumns.DOWNLOADCOUNT, story.getDownloadCount());
    values.put(StoryColumns.GIFTCOUNT, story.getGiftCount());
    values.put(StoryColumns.GOLD, story.getGold());
    values.put(StoryColumns.HASCOLLECTED, story.isHasCollected());
    values.put(StoryColumns.HASPRAISED, story.isHasPraised());
    values.put(StoryColumns.HTML, story.getHtml());
    values.put(StoryColumns.ID, story.getId());
    values.put(StoryColumns.ISRECOMMENDED, story.isIsRecommended());
    values.put(StoryColumns.MEDIATYPE, story.getMediaType());
    values.put(StoryColumns.MEDIAURL, story.getMediaUrl());
    values.put(StoryColumns.MEDIAFILENAME, story.getMediaFileName());
    values.put(StoryColumns.NAME, story.getName());
    // NamePY is recomputed from the name on every write, so whatever setStoryNamePy held is not
    // stored.
    values.put(StoryColumns.NAMEPY, Helpers.converterToSpell(story.getName()));
    // A null or empty picture array is stored as an empty string, which StringToArray later turns
    // back into null.
    values.put(StoryColumns.PICTUREURLLIST, ArrayToString(story.getPictureUrlList()));
    values.put(StoryColumns.PLAYCOUNT, story.getPlayCount());
    values.put(StoryColumns.PLAYINGCOUNT, story.getPlayingCount());
    values.put(StoryColumns.PRAISECOUNT, story.getPraiseCount());
    values.put(StoryColumns.PUBLISHTIME, story.getPublishTime());
    values.put(StoryColumns.REPORTCOUNT, story.getReportCount());
    values.put(StoryColumns.SCRIPTURL, story.getScriptUrl());
    values.put(StoryColumns.SERIESID, story.getSeriesId());
    values.put(StoryColumns.SERIESNAME, story.getSeriesName());
    values.put(StoryColumns.SECONDS, story.getSeconds());
    values.put(StoryColumns.SHARECOUNT, story.getShareCount());
    values.put(StoryColumns.STATUS, story.getStatus());
    values.put(StoryColumns.TEXT, story.getText());
    values.put(StoryColumns.USER_ID, userId);
    return values;
  }

  /**
   * Rebuilds a StoryExpandDTO from the cursor's current row; the cursor must already be positioned
   * on a row and must include every named column, since getColumnIndex gives -1 for a missing one.
   * A null cursor yields an empty DTO, not null.
   */
  public StoryExpandDTO analyticStoryExpandDTO(Cursor cursor) {
    StoryExpandDTO returnDTO = new StoryExpandDTO();
    if (cursor != null) {
      returnDTO.setCollectCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.COLLECTCOUNT)));
      returnDTO.setCommentCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.COMMENTCOUNT)));
      returnDTO.setCoverUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.COVERURL)));
      returnDTO.setCreatorId(cursor.getString(cursor.getColumnIndex(StoryColumns.CREATEORID)));
      returnDTO.setCreatorNickName(cursor.getString(cursor
          .getColumnIndex(StoryColumns.CREATORNICKNAME)));
      returnDTO.setCategoryId(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYID)));
      returnDTO.setCategoryName(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYNAME)));
      returnDTO.setCategoryPath(cursor.getString(cursor.getColumnIndex(StoryColumns.CATEGORYPATH)));
      returnDTO.setDownloadCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.DOWNLOADCOUNT)));
      returnDTO.setGiftCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.GIFTCOUNT)));
      returnDTO.setGold(cursor.getInt(cursor.getColumnIndex(StoryColumns.GOLD)));
      // Only the integer 1 maps to true; 0, null (read as 0) or any other value maps to false.
      returnDTO.setHasCollected(cursor.getInt(cursor.getColumnIndex(StoryColumns.HASCOLLECTED)) == 1 ? true
          : false);
      returnDTO.setHasPraised(cursor.getInt(cursor.getColumnIndex(StoryColumns.HASPRAISED)) == 1 ? true
          : false);
      returnDTO.setHtml(cursor.getString(cursor.getColumnIndex(StoryColumns.HTML)));
      returnDTO.setId(cursor.getString(cursor.getColumnIndex(StoryColumns.ID)));
      returnDTO.setIsRecommended(cursor.getInt(cursor.getColumnIndex(StoryColumns.ISRECOMMENDED)) == 1 ? true
          : false);
      returnDTO.setMediaType(cursor.getInt(cursor.getColumnIndex(StoryColumns.MEDIATYPE)));
      returnDTO.setMediaUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.MEDIAURL)));
      returnDTO.setMediaFileName(cursor.getString(cursor.getColumnIndex(StoryColumns.MEDIAFILENAME)));
      returnDTO.setName(cursor.getString(cursor.getColumnIndex(StoryColumns.NAME)));
      returnDTO.setStoryNamePy(cursor.getString(cursor.getColumnIndex(StoryColumns.NAMEPY)));
      // Splits the stored "$"-joined string back into an array; an empty column gives a null
      // array.
      returnDTO.setPictureUrlList(StringToArray(cursor.getString(cursor
          .getColumnIndex(StoryColumns.PICTUREURLLIST))));
      returnDTO.setPlayCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PLAYCOUNT)));
      returnDTO.setPlayingCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PLAYINGCOUNT)));
      returnDTO.setPraiseCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.PRAISECOUNT)));
      returnDTO.setPublishTime(cursor.getString(cursor.getColumnIndex(StoryColumns.PUBLISHTIME)));
      returnDTO.setReportCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.REPORTCOUNT)));
      returnDTO.setScriptUrl(cursor.getString(cursor.getColumnIndex(StoryColumns.SCRIPTURL)));
      returnDTO.setSeconds(cursor.getInt(cursor.getColumnIndex(StoryColumns.SECONDS)));
      returnDTO.setSeriesId(cursor.getString(cursor.getColumnIndex(StoryColumns.SERIESID)));
      returnDTO.setSeriesName(cursor.getString(cursor.getColumnIndex(StoryColumns.SERIESNAME)));
      returnDTO.setShareCount(cursor.getInt(cursor.getColumnIndex(StoryColumns.SHARECOUNT)));
      returnDTO.setStatus(cursor.getInt(cursor.getColumnIndex(StoryColumns.STATUS)));
      returnDTO.setText(cursor.getString(cursor.getColumnIndex(StoryColumns.TEXT)));
    }
    return returnDTO;
  }

  /**
   * 获取更新状态
   */
  private ContentValues getSynUpdateValue(StoryExpandDTO source, StoryExpandDTO target, String userId) {
    // Builds the update for synAccountData so that merging can only raise values: the collected
    // flag is set only when the guest's is true, and each count or status is written only if the
    // guest's is larger. For example, a guest CollectCount of 5 against the user's 3 writes 5,
    // while 2 against 3 writes nothing.
    ContentValues values = new ContentValues();
    // A false guest flag is never written, so merging cannot clear a collection the user already
    // has.
    if (source.isHasCollected()) {
      values.put(StoryColumns.HASCOLLECTED, true);
    }
    if (source.getCollectCount() > target.getCollectCount()) {
      values.put(StoryColumns.COLLECTCOUNT, source.getCollectCount());
    }
    if (source.getCommentCount() > target.getCommentCount()) {
      values.put(StoryColumns.COMMENTCOUNT, source.getCommentCount());
    }
    if (source.getDownloadCount() > target.getDownloadCount()) {
      values.put(StoryColumns.DOWNLOADCOUNT, source.getDownloadCount());
    }
    if (source.getPlayCount() > target.getPlayCount()) {
      values.put(StoryColumns.PLAYCOUNT, source.getPlayCount());
    }
    if (source.getPlayingCount() > target.getPlayingCount()) {
      values.put(StoryColumns.PLAYINGCOUNT, source.getPlayingCount());
    }
    if (source.getReportCount() > target.getReportCount()) {
      values.put(StoryColumns.REPORTCOUNT, source.getReportCount());
    }
    if (source.getShareCount() > target.getShareCount()) {
      values.put(StoryColumns.SHARECOUNT, source.getShareCount());
    }
    // Status is compared numerically like the counts, so the larger status value is kept.
    if (source.getStatus() > target.getStatus()) {
      values.put(StoryColumns.STATUS, source.getStatus());
    }
    return values;
  }

  /**
   * 数组转成字符
   */
  public String ArrayToString(String[] strings) {
    // Joins the elements with "$" and no trailing separator; for example, {"a","b","c"} gives
    // "a$b$c". A null or empty array gives "", and elements must not contain "$" or they split
    // apart when read back.
    StringBuffer sbBuffer = new StringBuffer();
    if (strings != null && strings.length > 0) {
      for (int index = 0; index < strings.length; index++) {
        sbBuffer.append(strings[index]);
        // Skipping the separator after the last element keeps split from producing a trailing
        // empty entry.
        if (index != strings.length - 1) {
          sbBuffer.append("$");
        }
      }
    }
    return sbBuffer.toString();
  }

  /**
   * 字符转数组
   */
  public String[] StringToArray(String string) {
    // Inverse of ArrayToString: a null or empty string returns null rather than an empty array.
    String[] result = null;
    if (TextUtils.isEmpty(string)) {
      return result;
    }
    // The "$" is escaped because String.split takes a regular expression, in which a bare "$"
    // means end of input; for example, "a$b" becomes {"a","b"}, and trailing empty pieces such as
    // in "a$" are dropped.
    result = string.split("\\$");
    return result;
  }

}
