// Stand-in for the maker's framework class com.jh.net.JHHttpClient: posts a JSON body to a URL over
// HttpURLConnection and returns the reply text, with the connect and read timeouts the caller sets
// and the signed-in (or anonymous) user id in a UserId header.
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JHHttpClient {

	private int connectTimeout = 15 * 1000;
	private int readTimeout = 30 * 1000;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** POSTs jsonBody to url; a reply other than 2xx, or a failed connection, throws JHException. */
	public String request(String url, String jsonBody) throws JHException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The session's user goes with every request, as the maker's client sends its session.
			String userId = com.jh.common.login.ILoginService.getIntance().getLastUserId();
			if (userId != null) {
				conn.setRequestProperty("UserId", userId);
			}
			byte[] body = (jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new JHException("HTTP " + code + " from " + url);
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new JHException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
