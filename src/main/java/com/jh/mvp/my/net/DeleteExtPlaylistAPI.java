/*
 * Request that names a play list for deletion by app id and list id; both go through getArgParams,
 * and the reply is left to the base class's parsing.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * 删除服务端的自定义播放列表
 */
public class DeleteExtPlaylistAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/DeleteExtPlaylist";

	private String mAppId;
	private String mPlayListId;

	public DeleteExtPlaylistAPI(String appId, String playListId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mPlayListId = playListId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("AppId", mAppId, "PlayListId", mPlayListId);
	}
}
