/*
 * Searches stories with a whole QueryConditionDTO as the request body and reads the reply's Data
 * into StoryExpandDTOs through GetStoryListAPI.parseStoryList. A reply that fails to parse falls
 * back to the base class's response.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.category.entity.QueryConditionDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按关键字搜索故事
 */
public class QueryStoriesAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/QueryStories";

	/**
	 * The search condition, turned into JSON only when the body is built, so later changes to it
	 * are sent.
	 */
	private QueryConditionDTO mCondition;

	public QueryStoriesAPI(QueryConditionDTO condition) {
		super(RELATIVE_URL);
		mCondition = condition;
	}

	@Override
	protected String getRequestParams() {
		// {"arg":{"KeyWords":["kw"],"AppId":"a1","Count":20,"SortBy":"4","LastId":"s9"}}
		return "{\"arg\":" + GsonUtil.format(mCondition) + "}";
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned,
			// so a caller checking for QueryStoryResponse gets no list.
			return new QueryStoryResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class QueryStoryResponse extends BasicResponse {
		private List<StoryExpandDTO> mStoryList;

		public QueryStoryResponse(JSONObject json) throws JSONException {
			super(json);
			mStoryList = GetStoryListAPI.parseStoryList(json);
		}

		public List<StoryExpandDTO> getQueryStoriesList() {
			return mStoryList;
		}
	}
}
