package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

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
		try {
			JSONObject arg = new JSONObject();
			arg.put("StoryId", mStoryId);
			JSONObject request = new JSONObject();
			request.put("arg", arg);
			return request.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.getRequestParams();
	}
}
