/*
 * Sends a whole StoryCreateDTO, not name and value pairs, and reads the reply into
 * CreateStoryResponse, whose getStoryId is the server's id for the new story. A reply that fails
 * to parse falls back to the base class's response.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在服务端创建故事（录音上传完成后）；Code "500.1"/"500.2" 表示分类有问题
 */
public class CreateStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/CreateStory";

	private StoryCreateDTO mStory;

	public CreateStoryAPI(StoryCreateDTO story) {
		super(RELATIVE_URL);
		mStory = story;
	}

	@Override
	protected String getRequestParams() {
		// The body is {"arg":X}, where X is GsonUtil's JSON of the DTO, so the DTO's field names
		// become the request keys.
		return "{\"arg\":" + GsonUtil.format(mStory) + "}";
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned,
			// which a caller checking for CreateStoryResponse will not accept.
			return new CreateStoryResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class CreateStoryResponse extends BasicResponse {
		private String mStoryId;

		/**
		 * Data is the new story's id.
		 */
		public CreateStoryResponse(JSONObject json) throws JSONException {
			super(json);
			// Null when the reply has no Data.
			mStoryId = json.optString("Data", null);
		}

		public String getStoryId() {
			return mStoryId;
		}
	}
}
