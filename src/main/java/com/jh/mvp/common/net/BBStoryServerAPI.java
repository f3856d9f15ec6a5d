package com.jh.mvp.common.net;

import com.jh.mvp.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口的基类：子类给出相对地址，在 getRequestParams 中拼出 JSON 请求体，
 * 在 parseResponse 中把回复解析为 BasicResponse 的子类。由 BBStoryRestClient 执行。
 */
public abstract class BBStoryServerAPI {

	private String mRelativeUrl;
	private BBStoryHttpResponseHandler mResponseHandler;

	public BBStoryServerAPI(String relativeUrl) {
		mRelativeUrl = relativeUrl;
	}

	public String getRelativeUrl() {
		return mRelativeUrl;
	}

	/**
	 * 服务器基础地址加相对地址。
	 */
	protected String getAbsoluteUrl() {
		return Constants.HTTP_BASE + mRelativeUrl;
	}

	/**
	 * 默认的请求体是空的 JSON 对象。
	 */
	protected String getRequestParams() {
		return new JSONObject().toString();
	}

	/**
	 * 默认只读取状态字段；无法解析时返回 null。
	 */
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			return new BasicResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	void setResponseHandler(BBStoryHttpResponseHandler handler) {
		mResponseHandler = handler;
	}

	BBStoryHttpResponseHandler getResponseHandler() {
		return mResponseHandler;
	}
}
