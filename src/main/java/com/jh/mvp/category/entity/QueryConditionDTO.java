package com.jh.mvp.category.entity;

import java.util.List;

/**
 * Search condition sent by QueryStoriesAPI. The capitalised field names are the JSON keys.
 */
public class QueryConditionDTO {

	private List<String> KeyWords;
	private String AppId;
	private int Count;
	/**
	 * Sort code as text, e.g. "4" for newest first.
	 */
	private String SortBy;
	/**
	 * Id of the last story already shown; null asks for the first page.
	 */
	private String LastId;

	public List<String> getKeyWords() {
		return KeyWords;
	}

	public void setKeyWords(List<String> keyWords) {
		KeyWords = keyWords;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public String getSortBy() {
		return SortBy;
	}

	public void setSortBy(String sortBy) {
		SortBy = sortBy;
	}

	public String getLastId() {
		return LastId;
	}

	public void setLastId(String lastId) {
		LastId = lastId;
	}
}
