/*
 * Fetches an image over HTTP, allowing 5 s to connect and 10 s to read, and decodes it into a
 * Bitmap.
 */
package com.fenvatia.aipim.d.xinge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class ImageUtil {

	/**
	 * GET 图片地址并解码；应答码不是 200 或内容不是图片时为 null，网络错误抛出异常
	 */
	public static Bitmap getImage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			// The status is checked before the stream is opened, so an error response body is
			// never decoded.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			// The nested finally blocks close the stream first and then disconnect, even when
			// reading the status or decoding throws.
			conn.disconnect();
		}
	}
}
