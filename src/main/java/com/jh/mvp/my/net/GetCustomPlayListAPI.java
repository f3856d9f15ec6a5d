/*
 * Asks for the stories of one play list by app id and list id. The reply's Data is turned into
 * StoryExpandDTOs by GetStoryListAPI.parseStoryList, the same parser the other story-list replies
 * in this package use. A reply that throws JSONException while being read is printed and replaced
 * by the base class's response, which is not a GetCustomPlayListResponse.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务端自定义播放列表中的故事
 */
public class GetCustomPlayListAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/GetCustomPlayList";

	private String mAppId;
	private String mPlayListId;

	public GetCustomPlayListAPI(String appId, String playListId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mPlayListId = playListId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("AppId", mAppId, "PlayListId", mPlayListId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			return new GetCustomPlayListResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetCustomPlayListResponse extends BasicResponse {
		private List<StoryExpandDTO> mStoryList;

		public GetCustomPlayListResponse(JSONObject json) throws JSONException {
			super(json);
			// Shares the Data parsing with the other story lists, so a reply without Data gives an
			// empty list, not null.
			mStoryList = GetStoryListAPI.parseStoryList(json);
		}

		public List<StoryExpandDTO> getCustomPlayList() {
			return mStoryList;
		}
	}
}
