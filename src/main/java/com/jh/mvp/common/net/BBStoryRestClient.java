package com.jh.mvp.common.net;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中把接口的请求体 POST 到服务器，再把结果交给接口的 BBStoryHttpResponseHandler。
 */
public class BBStoryRestClient {

	private static final String TAG = "BBStoryRestClient";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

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
		if (!NetworkUtils.isNetworkAvaliable(BBStoryApplication.getInst())) {
			if (handler != null) {
				handler.onFailure(BBStoryHttpResponseHandler.ERROR_NETWORK_UNAVAILABLE);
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
			}
			return;
		}
		BasicResponse response = null;
		try {
			response = api.parseResponse(new JSONObject(reply));
		} catch (JSONException e) {
			LogUtils.getInst().logE(TAG, api.getRelativeUrl() + " bad reply: " + e);
		}
		if (handler != null) {
			handler.onSuccess(response);
		}
	}

	/**
	 * POSTs a JSON body and returns the reply text; an HTTP status other than 200 throws.
	 */
	static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write((body == null ? "" : body).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
