/*
 * Sends an app id, a play-list id and a list of entries with order values through getArgParams.
 * The entry list is held by reference, so it is read when the request body is built, not when the
 * object is made.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;

import java.util.List;

/**
 * 向服务端自定义播放列表追加故事
 */
public class AddStoryToExtPlayListAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/AddStoryToExtPlayList";

	private String mAppId;
	private String mPlayListId;
	private List<AppendStoryEntriesToList> mEntries;

	public AddStoryToExtPlayListAPI(String appId, String playListId, List<AppendStoryEntriesToList> entries) {
		super(RELATIVE_URL);
		mAppId = appId;
		mPlayListId = playListId;
		mEntries = entries;
	}

	/**
	 * 追加到的播放列表ID
	 */
	public String getPlayListId() {
		// Lets whoever handles the reply tell which list the stories were appended to.
		return mPlayListId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("AppId", mAppId, "PlayListId", mPlayListId, "Entries", mEntries);
	}
}
