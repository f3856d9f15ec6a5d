/*
 * Pages through the stories a user reviewed in one way, picked by the Type code. The request sends
 * app id, page size, user id, type and the paging cursor through getArgParams. The reply's Data is
 * turned into StoryExpandDTOs by the shared GetStoryListAPI.parseStoryList.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户评价过的故事（type 3 为收藏），分页
 */
public class GetReviewedStoriesAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/GetReviewedStories";

	private String mAppId;
	private int mCount;
	private String mUserId;
	/**
	 * Review kind code, passed to the server as given; the class comment names 3 as the collected
	 * stories.
	 */
	private int mType;
	private String mLastId;

	public GetReviewedStoriesAPI(String appId, int count, String userId, int type, String lastId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mCount = count;
		mUserId = userId;
		mType = type;
		mLastId = lastId;
	}

	@Override
	protected String getRequestParams() {
		// Five name and value pairs, in the order the constructor received them.
		return getArgParams("AppId", mAppId, "Count", mCount, "UserId", mUserId, "Type", mType,
				"LastId", mLastId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned
			// instead of a GetReviewedStoriesResponse.
			return new GetReviewedStoriesResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetReviewedStoriesResponse extends BasicResponse {
		private List<StoryExpandDTO> mStoryList;

		public GetReviewedStoriesResponse(JSONObject json) throws JSONException {
			super(json);
			mStoryList = GetStoryListAPI.parseStoryList(json);
		}

		public List<StoryExpandDTO> getStoryList() {
			return mStoryList;
		}
	}
}
