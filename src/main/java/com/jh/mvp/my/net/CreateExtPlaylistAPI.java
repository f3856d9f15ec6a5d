/*
 * Builds a create-list request and parses its reply into MyCreateExtPlaylistAPI, which holds the
 * id the server gave the new list. The request object also keeps a local id that is never sent, so
 * the code handling the reply can pair the two ids. If the reply cannot be parsed, the base
 * class's response comes back instead.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.UpdateStoryEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在服务端创建自定义播放列表，可以带上列表中还没有上传的故事
 */
public class CreateExtPlaylistAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/CreateExtPlaylist";

	private String mAppId;
	private String mName;
	private String mOldPlayListId;
	private List<UpdateStoryEntity> mStorys;

	/**
	 * @param oldPlayListId 本地临时的播放列表ID（不发送，回调中用来换成服务端ID），可以为null
	 * @param storys 一起加入的故事，可以为null
	 */
	public CreateExtPlaylistAPI(String appId, String name, String oldPlayListId, List<UpdateStoryEntity> storys) {
		super(RELATIVE_URL);
		mAppId = appId;
		mName = name;
		mOldPlayListId = oldPlayListId;
		mStorys = storys;
	}

	public String getOldPlayListId() {
		return mOldPlayListId;
	}

	@Override
	protected String getRequestParams() {
		// Only the app id, name and entry list go into the body; mOldPlayListId stays on the
		// object.
		return getArgParams("AppId", mAppId, "Name", mName, "Entries", mStorys);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// A JSONException is printed and the base class's parseResponse is used instead, so a
			// caller that checks for MyCreateExtPlaylistAPI sees a different type and gets no id.
			return new MyCreateExtPlaylistAPI(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class MyCreateExtPlaylistAPI extends BasicResponse {
		private String mPlayId;

		/**
		 * Data is the new play list's id.
		 */
		public MyCreateExtPlaylistAPI(JSONObject json) throws JSONException {
			super(json);
			// Null when the reply has no Data.
			mPlayId = json.optString("Data", null);
		}

		public String getPlayId() {
			return mPlayId;
		}
	}
}
