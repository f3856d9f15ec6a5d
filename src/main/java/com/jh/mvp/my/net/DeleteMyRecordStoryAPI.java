package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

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
