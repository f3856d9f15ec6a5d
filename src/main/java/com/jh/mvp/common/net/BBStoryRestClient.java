/*
 * execute hands the api to a pool of three threads; request then checks the network, posts the
 * body, parses the reply and reports to the api's handler. A request with no handler that cannot
 * be sent goes into the cache queue instead.
 */
package com.jh.mvp.common.net;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.cache.CacheItem;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.net.JHHttpClient;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中把接口的请求体 POST 到服务器，再把结果交给接口的 BBStoryHttpResponseHandler。
 */
public class BBStoryRestClient {

	private static final String TAG = "BBStoryRestClient";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * At most three requests run at once; later ones wait in the pool's queue.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public static void execute(final BBStoryServerAPI api) {
		if (api == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				request(api);
			}
		});
	}

	private static void request(BBStoryServerAPI api) {
		BBStoryHttpResponseHandler handler = api.getResponseHandler();
		// Checking first makes an offline call fail at once instead of waiting out the 30 s
		// connect timeout.
		if (!NetworkUtils.isNetworkAvaliable(BBStoryApplication.getInst())) {
			if (handler != null) {
				handler.onFailure(BBStoryHttpResponseHandler.ERROR_NETWORK_UNAVAILABLE);
			} else {
				queue(api);
			}
			return;
		}
		String reply;
		try {
			reply = post(api.getAbsoluteUrl(), api.getRequestParams());
		} catch (IOException e) {
			LogUtils.getInst().logE(TAG, api.getRelativeUrl() + " failed: " + e);
			if (handler != null) {
				handler.onFailure(BBStoryHttpResponseHandler.ERROR_RESPONSE_IS_NULL);
			} else {
				queue(api);
			}
			return;
		}
		// A reply that is not JSON leaves response null, which onSuccess turns into the parse
		// error.
		BasicResponse response = null;
		try {
			response = api.parseResponse(new JSONObject(reply));
		} catch (JSONException e) {
			LogUtils.getInst().logE(TAG, api.getRelativeUrl() + " bad reply: " + e);
		}
		// A request without a handler ends here once the server has answered, whatever the reply
		// said.
		if (handler != null) {
			handler.onSuccess(response);
		}
	}

	/**
	 * A request that no one waits for (the listen statistics) and that could not be sent goes to the
	 * cache queue (cache.db), which CacheManager sends again once the device is back online.
	 */
	private static void queue(BBStoryServerAPI api) {
		CacheManager.getInstance().insert(new CacheItem(api.getAbsoluteUrl(), api.getRequestParams()));
	}

	/**
	 * POSTs a JSON body through the framework's web client and returns the reply text.
	 */
	static String post(String url, String body) throws IOException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// Both timeouts are set on every call, since the client is fetched from ContextDTO
			// each time.
			client.setConnectTimeout(CONNECT_TIMEOUT);
			client.setReadTimeout(READ_TIMEOUT);
			return client.request(url, body);
		} catch (JHException e) {
			// Both framework exceptions become IOException, so callers handle a single failure
			// type.
			throw new IOException(e.getMessage(), e);
		} catch (ContextDTO.UnInitiateException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
