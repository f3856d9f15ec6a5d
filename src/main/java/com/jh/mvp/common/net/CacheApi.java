/*
 * Wraps one queued row and the CacheManager that owns it; upload sends the row with
 * BBStoryRestClient.post and decides from the outcome whether the row is deleted.
 */
package com.jh.mvp.common.net;

import com.jh.mvp.common.cache.CacheItem;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.mvp.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 重新发送缓存队列（cache.db）中的一个请求。在 CacheManager 的上传线程中同步执行。
 */
public class CacheApi {

	private static final String TAG = "CacheApi";

	private CacheItem mItem;
	private CacheManager mCacheManager;

	public CacheApi(CacheItem item, CacheManager cm) {
		mItem = item;
		mCacheManager = cm;
	}

	/**
	 * The row leaves the queue once the server has answered; a transport failure keeps it for the
	 * next pass.
	 */
	public void upload() {
		try {
			String reply = BBStoryRestClient.post(mItem.getUrl(), mItem.getParam());
			BasicResponse response = new BasicResponse(new JSONObject(reply));
			// A refusal is logged but still removes the row, so refused requests are not sent
			// again.
			if (!response.getStatus()) {
				LogUtils.getInst().logE(TAG, "server refused " + mItem + ": " + response.getMessage());
			}
			mCacheManager.delete(mItem);
		} catch (IOException e) {
			LogUtils.getInst().logE(TAG, "upload failed " + mItem + ": " + e);
		} catch (JSONException e) {
			LogUtils.getInst().logE(TAG, "bad reply " + mItem + ": " + e);
			// An unreadable reply still means the server was reached, so the row is removed just
			// as for a refusal.
			mCacheManager.delete(mItem);
		}
	}
}
