/*
 * Sends a whole StoryUpdateDTO as the request body; there is no custom reply parsing, so the base
 * class's response reports the result.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.my.entity.StoryUpdateDTO;
import com.jh.util.GsonUtil;

/**
 * 更新服务端的故事（重新上传录音后）
 */
public class UpdateStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/UpdateStory";

	private StoryUpdateDTO mStory;

	public UpdateStoryAPI(StoryUpdateDTO story) {
		super(RELATIVE_URL);
		mStory = story;
	}

	@Override
	protected String getRequestParams() {
		// The body is {"arg":X}, where X is GsonUtil's JSON of the DTO.
		return "{\"arg\":" + GsonUtil.format(mStory) + "}";
	}
}
