/*
 * BBStoryRestClient calls onSuccess or onFailure on its worker thread, and both end in deliver,
 * which posts to the main looper. With a null callback neither does anything.
 */
package com.jh.mvp.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

/**
 * 把接口的结果交给回调。构造时挂到 api 上，所以调用者不必保留它；
 * 回调总在主线程上执行，因为回调里会操作界面。
 */
public class BBStoryHttpResponseHandler {

	/** 无网络 */
	static final int ERROR_NETWORK_UNAVAILABLE = 1;
	/** 请求失败或没有回复 */
	static final int ERROR_RESPONSE_IS_NULL = 2;
	/** 回复无法解析 */
	static final int ERROR_JSON = 3;

	private BasicResponse.APIFinishCallback mCallback;

	public BBStoryHttpResponseHandler(BBStoryServerAPI api, BasicResponse.APIFinishCallback callback) {
		mCallback = callback;
		// The api holds the handler from here on; building a second handler for the same api
		// replaces the first.
		api.setResponseHandler(this);
	}

	/**
	 * A reply whose status is false passes the server's message on for display.
	 */
	void onSuccess(final BasicResponse response) {
		if (response == null) {
			onFailure(ERROR_JSON);
			return;
		}
		// E.g. {"IsSuccess":false,"Message":"m"} delivers the response with "m", while a
		// successful reply delivers it with null.
		deliver(response, response.getStatus() ? null : response.getMessage());
	}

	void onFailure(int error) {
		if (mCallback == null) {
			return;
		}
		// Texts come from the app's string resources; any unknown code counts as an empty reply.
		Context context = BBStoryApplication.getInst();
		int res;
		switch (error) {
			case ERROR_NETWORK_UNAVAILABLE:
				res = R.string.errcode_network_unavailable;
				break;
			case ERROR_JSON:
				res = R.string.errcode_network_jsonexception;
				break;
			default:
				res = R.string.errcode_network_responseisnull;
				break;
		}
		deliver(null, context.getString(res));
	}

	private void deliver(final BasicResponse response, final String displayErrMessage) {
		if (mCallback == null) {
			return;
		}
		// A Handler on the main looper is made for each call, so this works from threads that have
		// no looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onRemoteApiFinish(response, displayErrMessage);
			}
		});
	}
}
