/*
 * Requests an app's categories together with recommended stories. getRequestParams wraps the
 * AppId, and the ParentId when one is given, in an "arg" object. parseResponse turns the reply
 * into a GetCategoriesResponse whose CategoryDTONew is parsed from the Data object.
 */
package com.jh.mvp.category.net;

import android.text.TextUtils;

import com.jh.mvp.category.entity.CategoryDTONew;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类列表
 */
public class GetCategoriesAPINew extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CategorySV.svc/GetCategoriesWithRecommendedStories";

	private String mAppId;
	private String mParentId;

	public GetCategoriesAPINew(String appId) {
		super(RELATIVE_URL);
		mAppId = appId;
	}

	public GetCategoriesAPINew(String appId, String parentId) {
		super(RELATIVE_URL);
		mAppId = appId;
		mParentId = parentId;
	}

	@Override
	protected String getRequestParams() {
		String requestStr;
		JSONObject request = new JSONObject();
		try {
			request.put("AppId", mAppId);

			// An empty or null parent id leaves ParentId out, so the constructor without a parent
			// id sends only AppId.
			if (!TextUtils.isEmpty(mParentId)) {
				request.put("ParentId", mParentId);
			}

			StringBuffer sb = new StringBuffer();
			// For app id "x" and no parent id, this gives {"arg":{"AppId":"x"}}.
			sb.append("{\"arg\":").append(request.toString()).append("}");
			requestStr = sb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, the superclass's request body is sent instead.
			requestStr = super.getRequestParams();

		}
		return requestStr;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jResponse) {
		GetCategoriesResponse response = null;
		try {
			response = new GetCategoriesResponse(jResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the reply cannot be parsed, for example when Data is missing.
		return response;
	}

	public static class GetCategoriesResponse extends BasicResponse {

		private List<MediaCategoryDTO> mCategoryList = new ArrayList<MediaCategoryDTO>();

		private CategoryDTONew dto;

		public CategoryDTONew getDto() {
			return dto;
		}

		public void setDto(CategoryDTONew dto) {
			this.dto = dto;
		}

		public GetCategoriesResponse(JSONObject json) throws JSONException {
			super(json);
			// getJSONObject throws JSONException when Data is absent or not an object, and the
			// exception reaches parseResponse.
			dto = GsonUtil.parseMessage(json.getJSONObject("Data").toString(),
					CategoryDTONew.class);
		}

		public List<MediaCategoryDTO> getCategoryList() {
			return mCategoryList;
		}
	}
}
