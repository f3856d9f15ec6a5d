/*
 * Plain data holder with getters and setters only; Gson fills it by field name.
 */
package com.jh.mvp.category.entity;

/**
 * One story category, filled by Gson from the server's category lists and from the category
 * table. The capitalised field names mirror the JSON keys.
 */
public class MediaCategoryDTO {

	private String Id;
	private String Name;
	private String CoverUrl;
	/**
	 * Stays 0 when the JSON has no StoryCount, since Gson leaves unset primitives at their
	 * defaults.
	 */
	private int StoryCount;
	/**
	 * Likewise false when the key is missing.
	 */
	private boolean HasChild;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}

	public int getStoryCount() {
		return StoryCount;
	}

	public void setStoryCount(int storyCount) {
		StoryCount = storyCount;
	}

	public boolean isHasChild() {
		return HasChild;
	}

	public void setHasChild(boolean hasChild) {
		HasChild = hasChild;
	}
}
