/*
 * Holds one story action to report; the two-argument constructor fills AppId from AppSystem, while
 * the empty one leaves every field to the setters.
 */
package com.jh.mvp.common.entity;

import com.jh.common.app.application.AppSystem;

/**
 * 故事操作的上报项。Type：0 赞，1 举报，3 收藏，4 取消收藏，5 下载。
 */
public class StoryReviewDTO {

	private String AppId;
	private String StoryId;
	private int Type;

	public StoryReviewDTO() {
	}

	/**
	 * The app id is the one of this app.
	 */
	public StoryReviewDTO(String storyId, int type) {
		AppId = AppSystem.getInstance().getAppId();
		StoryId = storyId;
		Type = type;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setStoryId(String storyId) {
		StoryId = storyId;
	}

	public void setType(int type) {
		Type = type;
	}
}
