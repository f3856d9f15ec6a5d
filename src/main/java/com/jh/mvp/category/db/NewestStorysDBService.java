/*
 * Fixes the category to "newest" and the collation to -1, then forwards every call to
 * CategoryStorysDBService. The newest list is therefore stored, and sorted by publish time, like
 * any other category list.
 */
package com.jh.mvp.category.db;

import android.content.Context;

import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.List;

/**
 * 最新未分栏故事表操作相关类
 */
public class NewestStorysDBService {	
	private Context mContext;
	private CategoryStorysDBService dbService ;
	public NewestStorysDBService(Context context){
		mContext = context; 
		dbService = new CategoryStorysDBService(mContext) ;
	}
	/**
	 * 最新未分栏故事表
	 * @param userId
	 * @return List<CategoryStoryDTO>
	 */
	public List<CategoryStoryDTO> queryNewestStorys(String userId) {
		return dbService.queryCategoryStorys(userId, "newest", "-1") ;
	}
	
	public CategoryStoryDTO queryNewestStory(String userId,String storyId) {
		// Delegates to the single-story lookup, which filters by user and story only, so a story
		// linked under any category is found here too.
		return dbService.queryCategoryStory(userId, storyId) ;
	}

	
	/**
	 * 插入最新未分栏故事表
	 */
	public void insertNewestStory(String userId,StoryExpandDTO dto) {
		dbService.insertCategoryStory(userId, "newest", "-1", dto) ;
	}
	
   	/**
	 * 批量插入最新未分栏故事表 
	 * @param userId
	 * @param datas
	 */
	public void insertNewestStorys(String userId,List<StoryExpandDTO> datas) {
		dbService.insertCategoryStorys(userId, "newest", "-1", datas) ;
	}

	/**
	 * 删除最新未分栏故事 
	 * @param userId
	 */
	public void deleteNewestStorys(String userId) {
		// Also drops Story rows that no other list references, not only the newest links.
		dbService.deleteCategoryStorys(userId, "newest", "-1") ;
	}
	/**
	 * 删除最新未分栏故事
	 * @param userId
	 * @param storyId
	 */
	public void deleteNewestStory(String userId,String storyId) {
		dbService.deleteCategoryStory(userId, "newest", "-1",storyId) ;
	}
}
