/*
 * Fetches one story dynamic from the server for a story version and a user, and turns the Data
 * object of the reply into a DynamicReturnDTO. The base class posts to the relative URL and calls
 * getRequestParams and parseResponse in turn. When the reply has no usable Data object, the caller
 * gets a plain BasicResponse instead.
 */
package com.jh.mvp.common.net;

import com.jh.mvp.common.entity.DynamicReturnDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据推送消息中的 storyVersionId 获取故事动态（PushService 用来发送通知）。
 */
public class GetDynamicByStoryVersionIdAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/GetDynamicByStoryVersionId";

	private String mStoryVersionId;
	private String mUserId;

	public GetDynamicByStoryVersionIdAPI(String storyVersionId, String userId) {
		super(RELATIVE_URL);
		mStoryVersionId = storyVersionId;
		mUserId = userId;
	}

	/**
	 * {"arg":{"StoryVersionId":"s1","UserId":"u1"}}
	 */
	@Override
	protected String getRequestParams() {
		return getArgParams("StoryVersionId", mStoryVersionId, "UserId", mUserId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// If Data is missing or is not a JSON object, getJSONObject throws, and the reply is
			// parsed as a plain BasicResponse; callers should check the type before casting to
			// GetDynamicResponse.
			return new GetDynamicResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetDynamicResponse extends BasicResponse {
		private DynamicReturnDTO mDynamic;

		public GetDynamicResponse(JSONObject json) throws JSONException {
			super(json);
			// Data is turned back into text so that GsonUtil can map it onto DynamicReturnDTO by
			// field name.
			mDynamic = GsonUtil.parseMessage(json.getJSONObject("Data").toString(), DynamicReturnDTO.class);
		}

		public DynamicReturnDTO getDynamic() {
			return mDynamic;
		}
	}
}
