/*
 * Adds four strings to a story: like, collect, download and listen text. SearchDBService stores
 * them in SearchResult columns and reads them back, so cached search results keep them.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class CategoryStoryDTO extends StoryExpandDTO {
	private String likeStr;
	private String collectStr;
	private String dowloadStr;
	private String listenStr;

	public String getLikeStr() {
		return likeStr;
	}

	public void setLikeStr(String likeStr) {
		this.likeStr = likeStr;
	}

	public String getCollectStr() {
		return collectStr;
	}

	public void setCollectStr(String collectStr) {
		this.collectStr = collectStr;
	}

	public String getDowloadStr() {
		return dowloadStr;
	}

	public void setDowloadStr(String dowloadStr) {
		this.dowloadStr = dowloadStr;
	}

	public String getListenStr() {
		return listenStr;
	}

	public void setListenStr(String listenStr) {
		this.listenStr = listenStr;
	}

}
