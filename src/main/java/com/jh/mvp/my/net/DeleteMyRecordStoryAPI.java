/*
 * Request that carries only the story id, sent through getArgParams; the reply uses the base
 * class's parsing.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * 删除我录制的已上传故事
 */
public class DeleteMyRecordStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/DeleteMyRecordStory";

	private String mStoryId;

	public DeleteMyRecordStoryAPI(String storyId) {
		super(RELATIVE_URL);
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("StoryId", mStoryId);
	}
}
