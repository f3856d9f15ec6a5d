/*
 * Holds the categories response's Data object, filled by GsonUtil.parseMessage: a list of
 * recommended stories and a list of media categories. A list stays null until it is set.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;

import java.util.List;

public class CategoryDTONew {

	private List<TurnCategoryStoryDTO> RecommendedStoryList;
	private List<MediaCategoryDTO> CategoryList;

	public List<TurnCategoryStoryDTO> getRecommendedStoryList() {
		return RecommendedStoryList;
	}

	public void setRecommendedStoryList(
			List<TurnCategoryStoryDTO> recommendedStoryList) {
		RecommendedStoryList = recommendedStoryList;
	}

	public List<MediaCategoryDTO> getCategoryList() {
		return CategoryList;
	}

	public void setCategoryList(List<MediaCategoryDTO> categoryList) {
		CategoryList = categoryList;
	}
}
