/*
 * Request that carries only a story id, sent through getArgParams; no user or app id is in the
 * body, and the reply uses the base class's parsing.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * 取消收藏一个故事
 */
public class DeleteMyCollectStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/DeleteMyCollectStory";

	private String mStoryId;

	public DeleteMyCollectStoryAPI(String storyId) {
		super(RELATIVE_URL);
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("StoryId", mStoryId);
	}
}
