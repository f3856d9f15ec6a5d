/*
 * Each call object carries its relative URL and, once a BBStoryHttpResponseHandler attaches
 * itself, that handler; BBStoryRestClient reads both through the package-private accessors.
 */
package com.jh.mvp.common.net;

import com.jh.mvp.Constants;
import com.jh.util.GsonUtil;

import java.util.Collection;

import org.json.JSONArray;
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
	 * The body {"arg":{...}} of the given names and values, in turns. A null value is left out and
	 * a list goes as a JSON array of its items; where that fails, the default body is sent.
	 */
	protected String getArgParams(Object... namesAndValues) {
		try {
			JSONObject arg = new JSONObject();
			// Names sit at even positions and values at odd ones; e.g. ("AppId","a","Count",10)
			// gives {"arg":{"AppId":"a","Count":10}}.
			for (int i = 0; i < namesAndValues.length; i += 2) {
				Object value = namesAndValues[i + 1];
				// A Collection is turned into Gson's JSON text and parsed back, so org.json gets a
				// real array; e.g. a list of "x","y" becomes ["x","y"]. JSONObject.put with a null
				// value removes the name, which is why null values vanish.
				arg.put((String) namesAndValues[i],
						value instanceof Collection ? new JSONArray(GsonUtil.format(value)) : value);
			}
			return new JSONObject().put("arg", arg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// BBStoryHttpResponseHandler.onSuccess reports this null as the JSON error.
		return null;
	}

	void setResponseHandler(BBStoryHttpResponseHandler handler) {
		mResponseHandler = handler;
	}

	BBStoryHttpResponseHandler getResponseHandler() {
		return mResponseHandler;
	}
}
