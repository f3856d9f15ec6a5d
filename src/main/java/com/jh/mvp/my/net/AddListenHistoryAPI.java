/*
 * Request object for one listen-history record. The constructor stores the six values and
 * getRequestParams hands them to the base class's getArgParams as alternating names and values. No
 * reply parsing is overridden, so the base class's response is used.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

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
		return getArgParams("AppId", mAppId, "BeginTime", mBeginTime, "UserId", mUserId,
				"Seconds", mSeconds, "StopPosition", mStopPosition, "StoryId", mStoryId);
	}
}
