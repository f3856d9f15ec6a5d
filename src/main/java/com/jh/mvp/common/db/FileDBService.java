/*
 * Records, for each user, the local file path that caches a given service URL, in the fileCache
 * table. Each instance takes the shared writable connection from BBSDatabase. Lookups return null
 * or an empty list when nothing matches or the query fails, and writes swallow SQLException, so
 * callers never see database errors from these methods. insertFileCache removes any row for the
 * same user and URL before inserting, and synAccountStorys copies one user's rows to another user.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.entity.FileDTO;
import com.jh.mvp.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FileDBService {
	
	/**
	 * 文件缓存表
	 */
    public static final String TABLE_File = "fileCache";
	private SQLiteDatabase db;
	
	
	public FileDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}
    
	
	
	 public  String getLocalUrl(String userId,String serviceUrl)
	 {
		String localUrl = null;
		 
		Cursor c = null;
		
		try
		{
			// If duplicate rows exist for the user and URL pair, only the first row the cursor
			// returns is used.
			c = db.query(TABLE_File, null, FileColumns.USER_ID + " =? and "+FileColumns.SERVICEURL +" =? " , new String[]{userId,serviceUrl} , null, null, null);
			
			if (c != null && c.moveToFirst())
			{
				localUrl = c.getString(c.getColumnIndex(FileColumns.LOCALURL));
			}
		} catch (SQLException e)
		{
			e.printStackTrace();		
		} finally
		{
			if (c != null) c.close();
		}
		
		 return localUrl;
	 }

	 
	 /**
	  * Returns an empty list, never null, when the user has no rows or the query fails.
	  */
	 public List<FileDTO> getLocalUrls(String userId)
	 {
		List<FileDTO> fileDTOs = new ArrayList<FileDTO>();
		Cursor c = null;
		
		try
		{
			c = db.query(TABLE_File, null, FileColumns.USER_ID + " =? " , new String[]{userId} , null, null, null);
			
			if (c != null && c.moveToFirst())
			{
				do{
					FileDTO fileDTO = new FileDTO();
					fileDTO.setLocalUrl(c.getString(c.getColumnIndex(FileColumns.LOCALURL)));
					fileDTO.setServiceUrl(c.getString(c.getColumnIndex(FileColumns.SERVICEURL)));
					fileDTOs.add(fileDTO);			
				}while(c.moveToNext());	
			}
		} catch (SQLException e)
		{
			e.printStackTrace();		
		} finally
		{
			if (c != null) c.close();
		}
		
		 return fileDTOs;
	 }
	 
	 
	 /**
	  * Rows are inserted for toUserId without first removing its existing entries, so a URL that
	  * both users already cached ends up with two rows for toUserId. A failed insert skips that
	  * row and copying continues with the rest.
	  */
	 public void synAccountStorys(String fromUserId , String toUserId)
	 {
		 LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
		 List<FileDTO> fileDTOs = getLocalUrls(fromUserId);
		 if (fileDTOs!=null && fileDTOs.size()>0)
		 {
			 String servcieUrl;
			 String localUrl;
			 for(FileDTO fileDTO : fileDTOs)
			 {
				 try
				 {
					 servcieUrl = fileDTO.getServiceUrl();
					 localUrl = fileDTO.getLocalUrl();
					 ContentValues values = new ContentValues();
					 values.put(FileColumns.SERVICEURL, servcieUrl);
					 values.put(FileColumns.LOCALURL, localUrl);
					 values.put(FileColumns.USER_ID,toUserId);
					 db.insert(TABLE_File, null, values);
				 } catch (SQLException e)
				 {
				 }			 
			} 
		 }		 
	 }
	
	
	 
	 
	 /**
	  * 删除用户的本地文件缓存记录
	   * @param userId
	   */
	  public void deleteFileCache(String userId) {
		  try
			{
          String[] argue={userId};
          db.delete(TABLE_File, FileColumns.USER_ID + "= ?",argue);
          
			}catch (SQLException e)
			{
			}
	  }
	  
	  public void deleteFileCache(String userId,String serviceUrl) {
		  try
			{
          String[] argue={userId,serviceUrl};
          db.delete(TABLE_File, FileColumns.USER_ID + "= ? and "+FileColumns.SERVICEURL+"=?",argue);
          
			}catch (SQLException e)
			{
			}
	  }
	  
    /**
	  * 添加本地缓存文件
	   * @param userId
	   * @param serviceUrl
	   * @param localUrl
	   */
	  public void insertFileCache(String userId,String serviceUrl, String localUrl) {
		  deleteFileCache(userId,serviceUrl);  // 先删除旧记录，避免重复
		  try
			{			  
		      ContentValues values = new ContentValues();
		      values.put(FileColumns.SERVICEURL, serviceUrl);
			  values.put(FileColumns.LOCALURL, localUrl);
			  values.put(FileColumns.USER_ID,userId);
		      db.insert(TABLE_File, null, values);
			}catch (SQLException e)
			{
			}
	  }
	  
	
	
	public final class FileColumns {

		public static final String LOCALURL = "localUrl";
		public static final String SERVICEURL = "serviceUrl";
	
		public static final String USER_ID = "userID";
	
	}


}
