/*
 * Posts {"arg":{"AppId":..,"ParentId":..}} to the category service and parses the reply into a
 * GetCategoriesResponse, whose list holds the Data array as MediaCategoryDTO items.
 */
package com.jh.mvp.category.net;

import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个分类的子分类列表
 */
public class GetCategoriesAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CategorySV.svc/GetCategories";

	private String mAppId;
	private String mParentId;

	public GetCategoriesAPI(String appId, String parentId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mParentId = parentId;
	}

	@Override
	protected String getRequestParams() {
		// A null ParentId is left out of the arg object by getArgParams.
		return getArgParams("AppId", mAppId, "ParentId", mParentId);
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			// If the subclass cannot be built, the base parser runs instead, so the caller gets a
			// plain BasicResponse or null and must check the type before casting.
			return new GetCategoriesResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(json);
	}

	public static class GetCategoriesResponse extends BasicResponse {

		private List<MediaCategoryDTO> mCategoryList = new ArrayList<MediaCategoryDTO>();

		/**
		 * Data is the array of child categories; without it the list stays empty.
		 */
		public GetCategoriesResponse(JSONObject json) throws JSONException {
			super(json);
			mCategoryList.addAll(parseDataList(json, MediaCategoryDTO.class));
		}

		public List<MediaCategoryDTO> getCategoryList() {
			return mCategoryList;
		}
	}
}
