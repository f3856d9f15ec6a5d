/*
 * Removes several stories from one play list in a single call: the list id and the ids of the
 * stories go through getArgParams. No app id is sent, and the reply uses the base class's parsing.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import java.util.ArrayList;

/**
 * 从服务端自定义播放列表删除故事
 */
public class DeleteMyCustomListStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/DeleteMyCustomListStory";

	private String mPlayListId;
	private ArrayList<String> mStoryIds;

	public DeleteMyCustomListStoryAPI(String playListId, ArrayList<String> storyIds) {
		super(RELATIVE_URL);
		mPlayListId = playListId;
		mStoryIds = storyIds;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("PlayListId", mPlayListId, "StoryIds", mStoryIds);
	}
}
