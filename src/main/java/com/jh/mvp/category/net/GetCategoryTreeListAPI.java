/*
 * Requests an app's top-level categories, optionally with their children, and parses the Data
 * array into CategoryTreeDTO trees that Gson builds through the nested ChildList.
 */
package com.jh.mvp.category.net;

import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类树(一级分类及其子分类)
 */
public class GetCategoryTreeListAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CategorySV.svc/GetCategoryTreeList";

	private String mAppId;
	/**
	 * true asks for the children of each top-level category as well.
	 */
	private boolean mContainChild;

	public GetCategoryTreeListAPI(String appId, boolean containChild) {
		super(RELATIVE_URL);
		mAppId = appId;
		mContainChild = containChild;
	}

	@Override
	protected String getRequestParams() {
		// The flag goes as a JSON boolean, e.g. {"arg":{"AppId":"a","ContainChild":true}}.
		return getArgParams("AppId", mAppId, "ContainChild", mContainChild);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// On JSONException the plain BasicResponse parse is used, so a caller that casts to
			// GetCategoryTreeListResponse must check instanceof first.
			return new GetCategoryTreeListResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetCategoryTreeListResponse extends BasicResponse {

		/**
		 * Starts empty and is only ever added to, so getCategoryTreeList never returns null.
		 */
		private List<CategoryTreeDTO> mCategoryTreeList = new ArrayList<CategoryTreeDTO>();

		/**
		 * Data is the array of top-level categories, each with its ChildList.
		 */
		public GetCategoryTreeListResponse(JSONObject json) throws JSONException {
			super(json);
			mCategoryTreeList.addAll(parseDataList(json, CategoryTreeDTO.class));
		}

		public List<CategoryTreeDTO> getCategoryTreeList() {
			return mCategoryTreeList;
		}
	}
}
