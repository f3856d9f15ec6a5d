/*
 * Has setters only; its values are read by serialising the object to JSON.
 */
package com.jh.mvp.category.entity;

import java.util.List;

/**
 * Search condition sent by QueryStoriesAPI. The capitalised field names are the JSON keys.
 */
public class QueryConditionDTO {

	private List<String> KeyWords;
	private String AppId;
	/**
	 * Count stays 0 unless it is set, as a primitive int, while the other fields stay null.
	 */
	private int Count;
	/**
	 * Sort code as text, e.g. "4" for newest first.
	 */
	private String SortBy;
	/**
	 * Id of the last story already shown; null asks for the first page.
	 */
	private String LastId;

	public void setKeyWords(List<String> keyWords) {
		KeyWords = keyWords;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setCount(int count) {
		Count = count;
	}

	public void setSortBy(String sortBy) {
		SortBy = sortBy;
	}

	public void setLastId(String lastId) {
		LastId = lastId;
	}
}
