/*
 * Renames a play list: app id, list id and the new name go through getArgParams, and the reply
 * uses the base class's parsing.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * 修改服务端自定义播放列表的名称
 */
public class UpdateExtPlaylistAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/UpdateExtPlaylist";

	private String mAppId;
	private String mPlayListId;
	private String mName;

	public UpdateExtPlaylistAPI(String appId, String playListId, String name) {
		super(RELATIVE_URL);
		mAppId = appId;
		mPlayListId = playListId;
		mName = name;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("AppId", mAppId, "PlayListId", mPlayListId, "Name", mName);
	}
}
