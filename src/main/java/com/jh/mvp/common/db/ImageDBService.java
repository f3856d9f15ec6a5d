/*
 * Caches image bytes as BLOBs in the imageCache table, keyed by the StoryId text column. Reads are
 * either a single lookup or a batch that fetches many stories in one IN query and returns a map
 * from story id to bytes. insertImageCache deletes the old row first, so each story written
 * through it keeps one image, while updateImageCache only rewrites a row that already exists.
 * Failures are swallowed everywhere except in updateImageCache.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.HashMap;
import java.util.List;

public class ImageDBService {
	
	/**
	 * 图片缓存表
	 */
    public static final String TABLE_Image = "imageCache";
	private SQLiteDatabase db;
	
	
	public ImageDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}
    public <T extends StoryExpandDTO> HashMap<String, byte[]> getImageCache(List<T> storyDTOs)
	 {    	
    	HashMap<String, byte[]> imageCache=new HashMap<String, byte[]>();
		Cursor c = null;
		StringBuffer selection =new StringBuffer();
		String[] selectionArgs;
		// Builds one placeholder per story. For three stories the selection is StoryId in(?,?,?),
		// and each getId() becomes a string argument. A null or empty list returns the empty map
		// without querying.
		if (null!=storyDTOs&&storyDTOs.size()>0)
		{
			selectionArgs = new String[storyDTOs.size()];
			selection.append(ImageColumns.STORYID);
			selection.append(" in(");
			for (int i=0;i<storyDTOs.size();i++)
			{
				selection.append("?");
				selectionArgs[i] = String.valueOf(storyDTOs.get(i).getId());
				if (i!=storyDTOs.size()-1)
				{
					selection.append(",");
				}
			}
			selection.append(")");
		}else
		{
			return imageCache;
		}
		try
		{
			
			c = db.query(TABLE_Image, null, selection.toString() , selectionArgs, null, null, null);
			if (c != null && c.moveToFirst())
			{
				do {
					String storyID=c.getString(c.getColumnIndex(ImageColumns.STORYID));
					byte[] b=c.getBlob(c.getColumnIndex(ImageColumns.IMAGEBYTES));
					// Stories with no cached row are absent from the map, so callers must treat a
					// missing key as no image.
					imageCache.put(storyID, b);
				} while(c.moveToNext());
			}
		} catch (SQLException e)
		{
		} finally
		{
			if (c != null) c.close();
		}
		
		 return imageCache;
	 }
    
    public byte[] getImageCache(String storyID)
    {
    	// A null or empty id returns null without touching the database, the same result as a
    	// cache miss.
    	if(TextUtils.isEmpty(storyID))
    		return null;
    	byte[] imageBytes=null;
		Cursor c = null;
		
		try
		{
			
			c = db.query(TABLE_Image, null, ImageColumns.STORYID+"=?" , new String[]{storyID} , null, null, null);
			
			if (c != null && c.moveToFirst())
			{
				imageBytes=c.getBlob(c.getColumnIndex(ImageColumns.IMAGEBYTES));
			}
		} catch (SQLException e)
		{
		} finally
		{
			if (c != null) c.close();
		}
		return imageBytes;
    }
    /**
	  * 删除图片存储文件
	   * @param storyId
	   */
	  public void deleteImageCache(String storyId) {
		  try
			{
          String[] argue={storyId};
          db.delete(TABLE_Image, ImageColumns.STORYID + "= ?",argue);
          
			}catch (SQLException e)
			{
			}
	  }
	  /**
	   * 更新图片
	   * @param storyId
	   * @param imageBytes
	   */
	  public void updateImageCache(String storyId,byte[] imageBytes) 
	  {
		  // Not wrapped in try, so an SQLException reaches the caller. A story with no row changes
		  // nothing, because update never inserts.
		  ContentValues values = new ContentValues();
		  values.put(ImageColumns.IMAGEBYTES, imageBytes);
			db.update(TABLE_Image, values,  ImageColumns.STORYID + "= ?",new String[]{ storyId});
	  }
	  
    /**
	  * 添加图片数据
	   * @param storyId
	   * @param imageBytes
	   */
	  public void insertImageCache(String storyId, byte[] imageBytes) {
		  try
			{
		  // Deleting first keeps one row per story for images written here, so the single-id
		  // lookup has no duplicates to choose between.
		  deleteImageCache(storyId);
		      ContentValues values = new ContentValues();
		      values.put(ImageColumns.IMAGEBYTES, imageBytes);
			  values.put(ImageColumns.STORYID, storyId);
		      // Insert into database
		      db.insert(TABLE_Image, null, values);
		
			}catch (SQLException e)
			{
			}
	  }
	  
	
	
	public final class ImageColumns {

		public static final String STORYID = "StoryId";
		public static final String IMAGEBYTES = "ImageBytes";
	
	}


}
