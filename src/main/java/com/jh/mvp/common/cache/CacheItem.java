/*
 * Holds one cached request: its database row id, URL, parameter string and owning user id, exposed
 * through read-only getters.
 */
package com.jh.mvp.common.cache;

import com.jh.mvp.BBStoryApplication;

public class CacheItem {
	private String mId;
	private String mUrl;
	private String mParams;
	private String mUid;
	
	public CacheItem(String id, String url, String params, String uid) {
		this.mUrl = url;
		this.mParams = params;
		this.mUid = uid;
		this.mId = id;
	}
	
	/**
	 * For new entries, there is no row id yet because the database assigns it on insert, and the
	 * owner is the current application user id.
	 */
	public CacheItem(String url, String params) {
		this(null, url, params, BBStoryApplication.getInst().getUserId_2());
	}
	
	public String getUid() {
		return mUid;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getParam() {
		return mParams;
	}
	
	public String toString() {
		return "mid = " + mId + "\tmUid = " + mUid + "\tmUrl = " + mUrl + "\tmParams = " + mParams;
	}
}
