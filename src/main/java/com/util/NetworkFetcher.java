package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求辅助类
 */
public class NetworkFetcher {
	private static NetworkFetcher instance;

	private NetworkFetcher() {
	}

	public synchronized static NetworkFetcher getInstance() {
		if (instance == null) {
			instance = new NetworkFetcher();
		}
		return instance;
	}

	/**
	 * GET when params is null, otherwise POST of params (as UserApi sends them, e.g.
	 * "&flag=hasUser&email=E"). Returns the response body; a failed connection or a status other
	 * than 2xx throws IOException.
	 */
	public byte[] fetch(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setReadTimeout(5000);
			conn.setUseCaches(false);
			if (params == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes());
				out.flush();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
