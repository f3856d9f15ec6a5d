package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录一次收听（收听历史）
 */
public class AddListenHistoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/AddListenHistory";

	private String mAppId;
	private String mBeginTime;
	private String mUserId;
	private int mSeconds;
	private int mStopPosition;
	private String mStoryId;

	public AddListenHistoryAPI(String appId, String beginTime, String userId, int seconds, int stopPosition, String storyId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mBeginTime = beginTime;
		mUserId = userId;
		mSeconds = seconds;
		mStopPosition = stopPosition;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		try {
			JSONObject arg = new JSONObject();
			arg.put("AppId", mAppId);
			arg.put("BeginTime", mBeginTime);
			arg.put("UserId", mUserId);
			arg.put("Seconds", mSeconds);
			arg.put("StopPosition", mStopPosition);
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
