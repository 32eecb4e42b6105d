/*
 * Performs one blocking HttpURLConnection request and returns the body as text. Only a timeout
 * calls the caller's callback; any other failure, or a status other than 200, just yields null.
 * The finally block disconnects in every case.
 */
package com.fenvatia.imdemo.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 带超时回调的 HTTP 请求
 */
public class HttpUtils {

	/**
	 * 请求超时（连接或读取）时回调，在发请求的线程上执行
	 */
	public interface TimeOutCallBack {
		public void callBack();
	}

	/**
	 * 发送请求并返回应答正文（UTF-8）。timeout 为连接和读取的超时毫秒数；超时调用 cb（可为 null），
	 * 超时、出错或应答码不是 200 时返回 null。
	 */
	public static String sendRequst(String path, byte[] data, String method, int timeout, TimeOutCallBack cb) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Charset", "UTF-8");
			// A body is sent only for non-empty data, as form-encoded content with an explicit
			// Content-Length; null or empty data sends headers only.
			if (data != null && data.length > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.flush();
				out.close();
			}
			// getResponseCode is where the request is sent and the status read, so timeouts can
			// surface here too.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads until read returns -1, holding the whole body in memory before decoding it as
			// UTF-8.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (SocketTimeoutException e) {
			FenvatiaLog.e("HttpUtils", "timeout: " + path);
			if (cb != null) {
				cb.callBack();
			}
		} catch (Exception e) {
			FenvatiaLog.e("HttpUtils", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
