/*
 * Asks for one page of hot search keywords, with StartIndex and Count giving the window, and reads
 * the Data array as plain strings rather than through Gson.
 */
package com.jh.mvp.category.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门搜索关键字,按页取
 */
public class GetHotKeywordsAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/GetHotKeywords";

	private int mStartIndex;
	private int mCount;
	private String mAppId;

	/**
	 * @param startIndex number of keywords to skip
	 * @param count page size
	 */
	public GetHotKeywordsAPI(int startIndex, int count, String appId) {
		super(RELATIVE_URL);
		mStartIndex = startIndex;
		mCount = count;
		mAppId = appId;
	}

	@Override
	protected String getRequestParams() {
		// E.g. startIndex 20 and count 10 send {"arg":{"AppId":...,"StartIndex":20,"Count":10}},
		// which is the third page of ten.
		return getArgParams("AppId", mAppId, "StartIndex", mStartIndex, "Count", mCount);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// Any JSONException in the constructor drops the whole page, and the caller then gets
			// a plain BasicResponse or null with no keyword list.
			return new GetHotKeywordsResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetHotKeywordsResponse extends BasicResponse {

		private List<String> mHotKeywords = new ArrayList<String>();

		/**
		 * Data is an array of keyword strings. The list is empty, never null, when it is missing.
		 */
		public GetHotKeywordsResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray data = json.optJSONArray("Data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					mHotKeywords.add(data.getString(i));
				}
			}
		}

		public List<String> getHotKeywords() {
			return mHotKeywords;
		}
	}
}
