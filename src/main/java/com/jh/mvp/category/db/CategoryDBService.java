/*
 * Stores each user's category tree in the local category table, one row per category, with the id
 * of its parent category. The database is opened writable once in the constructor and shared by
 * every method. Categories are written with replace-on-conflict, removed either by user and parent
 * or for a whole user, and read back as the children of one parent. A root category has a NULL
 * parentId and is looked up with IS NULL.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.db.BBSDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryDBService {
    public static final String TABLE_CATEGORY = "category";
    public static final class CategoryColumns{
        public static final String USER_ID = "userID";
        public static final String CATEGORY_ID = "categoryId";
        public static final String CATEGORY_NAME = "categoryName";
        public static final String CATEGORY_COVERURL = "categoryCoverUrl";
        public static final String CATEGORY_STORY_COUNT = "StoryCount";
        public static final String CATEGORY_HASCHILD = "HasChild";
        public static final String CATEGORY_PARENTID = "parentId";
    }
    
    private SQLiteDatabase db;
    public CategoryDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }
    
    
    /**
     * hasChild is stored as 1 or 0, and getCategorys reads it back as true only for 1.
     */
    public boolean insertCategory(MediaCategoryDTO category, String sUserID, String pCategoryId) {
        ContentValues value = new ContentValues();
        value.put(CategoryColumns.USER_ID, sUserID);
        value.put(CategoryColumns.CATEGORY_ID, category.getId());
        value.put(CategoryColumns.CATEGORY_NAME, category.getName());
        value.put(CategoryColumns.CATEGORY_COVERURL, category.getCoverUrl());
        value.put(CategoryColumns.CATEGORY_STORY_COUNT, category.getStoryCount());
        value.put(CategoryColumns.CATEGORY_HASCHILD, category.isHasChild() ? 1 : 0);
        value.put(CategoryColumns.CATEGORY_PARENTID, pCategoryId);
        // CONFLICT_REPLACE deletes any existing row that clashes on a unique constraint and
        // inserts this one, and -1 means the insert failed.
        long res = db.insertWithOnConflict(TABLE_CATEGORY, null, value, SQLiteDatabase.CONFLICT_REPLACE);
        return res != -1;
        
    }
    
    /**
     * Returns true whatever each single insert returned, so failed rows are not reported.
     */
    public boolean insertCategorys(List<MediaCategoryDTO> category, String sUserID, String pCategoryId){
        for (MediaCategoryDTO dto : category) {
            insertCategory(dto, sUserID, pCategoryId);
        }
        return true;
        
    }
    
    /**
     * A stored NULL parentId never matches "= ?", so root categories stay; deleteCategorys removes
     * them along with every other category of the user.
     */
    public void deleteCategory(String pCategoryId,String sUserID) {
        final StringBuilder selection = new StringBuilder();
        final String selectionWDList[] = new String[2];
        
        selection.append(CategoryColumns.USER_ID.concat(" = ? "));
        selectionWDList[0] = sUserID;

        selection.append(" and ").append(CategoryColumns.CATEGORY_PARENTID.concat(" = ? "));
        selectionWDList[1] = pCategoryId;
        
        db.delete(TABLE_CATEGORY , selection.toString(), selectionWDList);
    }
    
    /**
     * Removes every category row of the user, at any depth of the tree.
     */
    public void deleteCategorys(String sUserID) {
        final StringBuilder selection = new StringBuilder();
        final String selectionWDList[] = new String[1];
        
        selection.append(CategoryColumns.USER_ID.concat(" = ? "));
        selectionWDList[0] = sUserID;
        
        db.delete(TABLE_CATEGORY , selection.toString(), selectionWDList);
    }
    
    /**
     * The parentId column is selected but never copied into the returned DTOs.
     */
    public List<MediaCategoryDTO> getCategorys(String sUserID, String pCategoryId, boolean isAll) {
        List<MediaCategoryDTO> catoryes = new ArrayList<MediaCategoryDTO>();
        String[] typeColum = new String[] { CategoryColumns.CATEGORY_ID,
                CategoryColumns.CATEGORY_NAME, CategoryColumns.CATEGORY_COVERURL,
                CategoryColumns.CATEGORY_STORY_COUNT,CategoryColumns.CATEGORY_PARENTID,
                CategoryColumns.CATEGORY_HASCHILD };
        
        String typeSel = null;
        String[] typeSelArgs = null;
        // A null or empty parent id selects roots with "is null", because "= ?" cannot match a
        // NULL column.
        if (TextUtils.isEmpty(pCategoryId)) {
            typeSel = (TABLE_CATEGORY + "."+ CategoryColumns.USER_ID)
            + " =? and " + CategoryColumns.CATEGORY_PARENTID + " is null ";
            typeSelArgs = new String[] { sUserID };
        } else {
            typeSel = (TABLE_CATEGORY + "."+ CategoryColumns.USER_ID)
            + " =?  and  " + (TABLE_CATEGORY
                    + "." + CategoryColumns.CATEGORY_PARENTID + " =? ")
                    ;
            typeSelArgs = new String[] { sUserID, pCategoryId };
        }

        // For example, with isAll false a category stored with StoryCount 0 is left out, while one
        // with 3 stories is returned.
        if (!isAll) {
            typeSel += (" and " + CategoryColumns.CATEGORY_STORY_COUNT + " >0 ");
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CATEGORY, typeColum,
                    typeSel, typeSelArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaCategoryDTO categoryDto = new MediaCategoryDTO();
                    if (cursor != null) {
                        categoryDto.setId(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_ID)));
                        categoryDto.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_NAME)));
                        categoryDto.setCoverUrl(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_COVERURL)));
                        categoryDto.setStoryCount(cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_STORY_COUNT)));
                        categoryDto.setHasChild(cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_HASCHILD)) == 1);
                        catoryes.add(categoryDto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return catoryes;
    }

}
