/*
 * Sends form parameters over HTTP, as a POST body or a GET query string, and returns the response
 * body as text; it also turns a JSON string into a JsonBean with Gson. Both senders encode their
 * parameters through toQuery and read the reply through read, which yields null for any status but
 * 200.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

import com.google.gson.Gson;

public class RequestParseJsonData {

	//POST提交表单，返回结果
	public static String sendHttpClientPost(String path, Map<String, String> params, String encoding) throws Exception {
		byte[] data = toQuery(params, encoding).getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		return read(conn, encoding);
	}

	//GET请求，参数拼在地址后
	public static String sendGetRequest(String path, Map<String, String> params, String encoding) throws Exception {
		String query = toQuery(params, encoding);
		if (query.length() > 0) {
			// Picks the separator: "a" becomes "a?k=v", "a?x=1" becomes "a?x=1&k=v", and "a?" or
			// "a?x=1&" gets the query with no extra sign.
			path += (path.contains("?") ? (path.endsWith("?") || path.endsWith("&") ? "" : "&") : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return read(conn, encoding);
	}

	//解析成JsonBean
	public static JsonBean getBean(Context context, String json) {
		// Malformed JSON or a type mismatch is caught here, so the caller gets null instead of an
		// exception.
		try {
			return new Gson().fromJson(json, JsonBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toQuery(Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are form-encoded, so {k: "a b"} becomes "k=a+b"; a null value
				// still writes the key, giving "k=".
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), encoding));
				}
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn, String encoding) throws Exception {
		// Any status but 200 returns null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		// Bytes are decoded only after the whole body is read, so a multi-byte character split
		// across two 1024-byte chunks stays intact.
		return new String(bos.toByteArray(), encoding);
	}
}
