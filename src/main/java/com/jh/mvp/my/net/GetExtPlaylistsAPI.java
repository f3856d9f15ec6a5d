/*
 * Fetches every play list of the user, with only the app id in the body. The reply's Data is
 * turned into ExtPlayList objects. The response keeps its own list and copies the parsed items
 * into it.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.ExtPlayList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的播放列表：前四个是系统列表（我录制的、我收藏的、我下载的、最近播放），然后是自定义列表
 */
public class GetExtPlaylistsAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists";

	private String mAppId;

	public GetExtPlaylistsAPI(String appId) {
		super(RELATIVE_URL);
		mAppId = appId;
	}

	@Override
	protected String getRequestParams() {
		return getArgParams("AppId", mAppId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned,
			// so a caller checking for MyGetExtPlaylistsAPI finds no play lists.
			return new MyGetExtPlaylistsAPI(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class MyGetExtPlaylistsAPI extends BasicResponse {
		/**
		 * Created before the constructor body runs, after super, so addAll has a list to fill and
		 * getPlayLists on a built response never returns null.
		 */
		private List<ExtPlayList> mPlayLists = new ArrayList<ExtPlayList>();

		/**
		 * Data is the array of play lists, each {Id, Name, Count}.
		 */
		public MyGetExtPlaylistsAPI(JSONObject json) throws JSONException {
			super(json);
			mPlayLists.addAll(parseDataList(json, ExtPlayList.class));
		}

		public List<ExtPlayList> getPlayLists() {
			return mPlayLists;
		}
	}
}
