/*
 * Reads the three common reply fields in its constructor and offers parseDataList, which
 * subclasses use to turn the Data array into typed lists through Gson.
 */
package com.jh.mvp.common.net;

import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回结果的基类。回复形如 {"IsSuccess":true,"Code":"0","Message":"","Data":...}，
 * 子类从 "Data" 中读取各自的结果。
 */
public class BasicResponse {

	public static final String KEY_STATUS = "IsSuccess";
	public static final String KEY_CODE = "Code";
	public static final String KEY_MESSAGE = "Message";

	private boolean mStatus;
	private String mCode;
	private String mMessage;

	/**
	 * A reply without "IsSuccess" counts as failed.
	 */
	public BasicResponse(JSONObject json) throws JSONException {
		if (json == null) {
			// Throwing on null makes parseResponse return null, which the response handler reports
			// as the parse error.
			throw new JSONException("response is null");
		}
		mStatus = json.optBoolean(KEY_STATUS, false);
		// A missing Code or Message becomes an empty string, never null.
		mCode = json.optString(KEY_CODE, "");
		mMessage = json.optString(KEY_MESSAGE, "");
	}

	public boolean getStatus() {
		return mStatus;
	}

	public String getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * The reply's "Data" array parsed as a list of cls; empty when there is none.
	 */
	public static <T> List<T> parseDataList(JSONObject json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		JSONArray data = json.optJSONArray("Data");
		if (data != null) {
			// The null check covers GsonUtil returning no list; the method always returns a fresh
			// ArrayList that the caller may change.
			List<T> parsed = GsonUtil.parseList(data.toString(), cls);
			if (parsed != null) {
				list.addAll(parsed);
			}
		}
		return list;
	}

	/**
	 * 接口调用结束的回调，在主线程上执行。response 为 null 表示无网络或请求失败；
	 * 不为 null 而 getStatus() 为 false 表示服务器处理失败。
	 */
	public interface APIFinishCallback {
		void onRemoteApiFinish(BasicResponse response, String displayErrMessage);
	}
}
