/*
 * Builds a filtered, sorted and paged story-list request and reads the reply into
 * GetStoryListResponse. It also holds parseStoryList, the step from a reply's Data to
 * StoryExpandDTOs that the other list APIs in this package call. Every option is stored as given
 * and sent through getArgParams, so what a null filter or cursor means is left to the server.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取故事列表（按分类、创建者筛选，排序，分页）
 */
public class GetStoryListAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/GetStoryList";

	private String mAppId;
	private int mSortBy;
	private boolean mIsAsc;
	private int mCount;
	private String mLastId;
	private List<String> mCategoryIds;
	private List<String> mCreatorIds;

	/**
	 * @param sortBy 排序方式（StoryVersionsGetDTO的SortBy代码，4为提交时间）
	 * @param lastId 上一页最后一个故事的ID，为空时取第一页
	 * @param categoryIds 分类，null为不限
	 * @param creatorIds 创建者，null为不限
	 */
	public GetStoryListAPI(String appId, int sortBy, boolean isAsc, int count, String lastId,
			List<String> categoryIds, List<String> creatorIds) {
		super(RELATIVE_URL);
		mAppId = appId;
		mSortBy = sortBy;
		mIsAsc = isAsc;
		mCount = count;
		mLastId = lastId;
		mCategoryIds = categoryIds;
		mCreatorIds = creatorIds;
	}

	@Override
	protected String getRequestParams() {
		// Seven name and value pairs; the two id lists are handed over by reference, so changes
		// made to them before the request is built are sent.
		return getArgParams("AppId", mAppId, "SortBy", mSortBy, "IsAsc", mIsAsc, "Count", mCount,
				"LastId", mLastId, "CategoryIds", mCategoryIds, "CreatorIds", mCreatorIds);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On a JSONException the error is printed and the base class's response is returned,
			// which is not a GetStoryListResponse.
			return new GetStoryListResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	/**
	 * The stories in the reply's Data array; an empty list when there is no Data.
	 */
	static List<StoryExpandDTO> parseStoryList(JSONObject json) {
		// Package-private and static so the sibling response classes can share one Data parser
		// without an instance of this API.
		return BasicResponse.parseDataList(json, StoryExpandDTO.class);
	}

	public static class GetStoryListResponse extends BasicResponse {
		private List<StoryExpandDTO> mStoryList;

		public GetStoryListResponse(JSONObject json) throws JSONException {
			super(json);
			mStoryList = parseStoryList(json);
		}

		public List<StoryExpandDTO> getStoryList() {
			return mStoryList;
		}
	}
}
