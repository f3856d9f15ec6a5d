/*
 * Pages through the stories the user listened to recently. Count is the page size and LastId the
 * paging cursor, both passed to the server unchanged. The reply's Data becomes StoryExpandDTOs
 * through GetStoryListAPI.parseStoryList.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最近收听的故事，最近的在前，分页
 */
public class GetRecentListenedAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/GetRecentListened";

	private String mAppId;
	private int mCount;
	private String mLastId;

	public GetRecentListenedAPI(String appId, int count, String lastId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mCount = count;
		mLastId = lastId;
	}

	@Override
	protected String getRequestParams() {
		// Name and value pairs alternate; a null LastId is passed as it is, and the caller uses it
		// to ask for the first page.
		return getArgParams("AppId", mAppId, "Count", mCount, "LastId", mLastId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned,
			// which a caller checking for GetRecentListenedResponse rejects.
			return new GetRecentListenedResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetRecentListenedResponse extends BasicResponse {
		private List<StoryExpandDTO> mStoryList;

		public GetRecentListenedResponse(JSONObject json) throws JSONException {
			super(json);
			mStoryList = GetStoryListAPI.parseStoryList(json);
		}

		public List<StoryExpandDTO> getRecentListenedList() {
			return mStoryList;
		}
	}
}
