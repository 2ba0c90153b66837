/*
 * Sends every request to the mall server through one private request method: GET for the menu,
 * path, screen and update lookups, URL-encoded POST for login and payment results, and multipart
 * POST for picture uploads. A non-200 reply or a failed connection gives null. request reads the
 * static mContext for the user agent header, and only getInstance sets it, so getInstance must run
 * before the static calls.
 */
package com.m7788.util;

import android.content.Context;

import com.m7788.po.UploadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与商城服务器的通讯，失败时返回null
 */
public class HttpService {
	private static HttpService instance;
	private static Context mContext;

	/**
	 * Each call replaces mContext with the application context, while the instance is created once
	 * and reused.
	 */
	public static HttpService getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (instance == null) {
			instance = new HttpService();
		}
		return instance;
	}

	public static String qryMenu() {
		return request(Constant.URL_MENU, null, null);
	}

	public static String get_top_Menu() {
		return request(Constant.URL_TOP_MENU, null, null);
	}

	public static String get_AlbumScreen() {
		return request(Constant.URL_ALBUMSCREEN, null, null);
	}

	public static String getPathList() {
		return request(Constant.URL_PATH, null, null);
	}

	public static String checkUpdate() {
		return request(Constant.URL_UPDATE, null, null);
	}

	public static String login(String account, String pass, String pass2) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("account", account);
		form.put("password", pass);
		form.put("password2", pass2);
		return postForm(Constant.URL_LOGIN, form);
	}

	/**
	 * 用户（id以u开头）与店主的支付结果分别提交
	 */
	public static String sendPayResult(String partnerUserId, String orderId) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("partnerUserId", partnerUserId);
		form.put("orderId", orderId);
		// The check is case-sensitive: "u15" goes to the user address, while "U15" and "s15" go to
		// the shopkeeper one.
		String url = partnerUserId.startsWith("u") ? Constant.URL_PAY_USER_RESULT : Constant.URL_PAY_SHOPER_RESULT;
		return postForm(url, form);
	}

	/**
	 * 把参数、原图和小图以multipart表单提交到参数中的url
	 */
	public String uploadPicture(UploadInfo info) {
		// The current time makes the boundary differ between uploads; by the multipart format, the
		// boundary must not appear inside any part's content.
		String boundary = "----m7788" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The "url" entry is sent as a field too, since the whole map is written.
			for (Map.Entry<String, String> e : info.getParmasMap().entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			writeFilePart(body, boundary, "file", info.getFile());
			writeFilePart(body, boundary, "smallFile", info.getSmallFile());
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(info.getParmasMap().get("url"), "multipart/form-data; boundary=" + boundary,
					body.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFilePart(OutputStream out, String boundary, String name, File file) throws IOException {
		// A null or missing file adds no part, so an upload without a small file is still sent
		// with the other parts.
		if (file == null || !file.exists()) {
			return;
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		copy(in, out);
		in.close();
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String postForm(String url, Map<String, String> form) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Null values are sent as empty strings; with account "a b", password "x&y" and a
				// null password2, the body is "account=a+b&password=x%26y&password2=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return request(url, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 无请求体时为GET，否则POST；每个请求都带User-Agent1
	 */
	private static String request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and twenty to read; exceeding either throws, and the method
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty(Constant.USERAGENT, AppUtil.getUserAgent(mContext));
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Only 200 counts as success; any other code, including other 2xx codes, returns null
			// without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, reply);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// Disconnecting in finally releases the connection on success and on every failure
				// path.
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
