/*
 * Downloads an image with HTTP GET into local storage. The three static download methods lock on
 * the shared instance created by get, so get must be called before any of them, and downloads run
 * one at a time. Each first issues a request through HttpClient and shuts that client down, then
 * opens an HttpURLConnection to the same URL and, only on status 200, copies its body to a file in
 * 1024-byte chunks. downBizImage returns the saved path or an empty string; downImage and
 * downLoadImage return a byte count, and 0 on any failure.
 */
package com.fenvatia.aipim.d.http;

import android.content.Context;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.imdemo.IMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载图片的类
 */
public class DDownImage {

	public DDownImage(Context context) {


	}

	/**
	 * Created on the first call to get only; later calls return the same instance whatever context
	 * they pass, and it also serves as the lock object.
	 */
	private static DDownImage mDBHandler;

	/* 得到实例 */
	public static DDownImage get(Context context) {
		if (mDBHandler == null) {
			mDBHandler = new DDownImage(context);
		}
		return mDBHandler;
	}

	/* 下载商务名片图片 */
	public static String downBizImage(String headerpath, String img_file_name) {
		synchronized (mDBHandler) {
			try {
				URL url = new URL(headerpath);
				// 打开hppClient
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(headerpath);
				HttpResponse response = httpclient.execute(httpget);
				httpclient.getConnectionManager().shutdown();
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				// Any other status returns an empty string without writing a file.
				if (conn.getResponseCode() == 200) {
					IMApplication.getInstance();
					String filePath = new StringBuilder()
							.append(IMApplication.PROJECT_DIR).append(File.separator)
							.append("vacrd_img").toString();
					File file = new File(filePath);
					if (!file.exists()) {
						// Creates the vacrd_img folder along with any missing parent folders.
						file.mkdirs();
					}
					File flie = new File(filePath, img_file_name);
					// Opening the stream replaces any existing file with the same name.
					FileOutputStream outStream = new FileOutputStream(flie);
					InputStream inStream = null;
					try {
					byte[] buffer = new byte[1024];
					int len = 0;
					// 获取文件流
					inStream = conn.getInputStream();
					// 获取大小
					response.getEntity().getContentLength();
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					} finally {
					// Both streams are closed whether or not copying failed; an exception still
					// reaches the outer catch, which returns an empty string.
					outStream.close();
					if (inStream != null) {
						inStream.close();
					}
					}
					// With PROJECT_DIR "/x/proj" and name "a.jpg", this returns
					// "/x/proj/vacrd_img/a.jpg".
					return filePath + "/" + img_file_name;
				} else {
					return "";
				}
			} catch (Exception e) {
				return "";
			}
		}
	}

	/* 下载到图片目录 */
	public static long downImage(String headerpath, String img_file_name) {
		synchronized (mDBHandler) {
			long contentSize = 0;
			try {
				URL url = new URL(headerpath);
				// 打开hppClient
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(headerpath);
				HttpResponse response = httpclient.execute(httpget);
				httpclient.getConnectionManager().shutdown();
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				// A non-200 status writes nothing, and contentSize stays 0.
				if (conn.getResponseCode() == 200) {

					FileOutputStream outStream = new FileOutputStream(new File(
							App.getImagesDir(), img_file_name));
					InputStream inStream = null;
					try {
					byte[] buffer = new byte[1024];
					int len = 0;
					// 获取文件流
					inStream = conn.getInputStream();
					// 获取大小
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						// Counts the bytes actually copied; reads of 1024, 1024 and 300 bytes
						// yield 2348.
						contentSize += len;
					}
					} catch (Exception e) {
						// The partial file is removed, then the exception is rethrown so the outer
						// catch sets the size to 0.
						new File(App.getImagesDir(), img_file_name).delete();
						throw e;
					} finally {
					outStream.close();
					if (inStream != null) {
						inStream.close();
					}
					}
				}
			} catch (Exception e) {
				contentSize = 0;
				e.printStackTrace();
			}
			return contentSize;
		}
	}

	/* 下载到图片目录或缩略图目录 */
	public static long downLoadImage(String headerpath, String img_file_name,
			boolean isThumbs) {
		synchronized (mDBHandler) {
			long contentSize = 0;
			try {
				URL url = new URL(headerpath);
				// 打开hppClient
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(headerpath);
				HttpResponse response = httpclient.execute(httpget);
				httpclient.getConnectionManager().shutdown();
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					File flie;
					// isThumbs chooses the thumbnails folder; otherwise the file goes to the
					// images folder.
					if (isThumbs) {
						flie = new File(App.getThumbsDir(), img_file_name);
					} else {
						flie = new File(App.getImagesDir(), img_file_name);
					}
					FileOutputStream outStream = new FileOutputStream(flie);
					InputStream inStream = null;
					try {
					byte[] buffer = new byte[1024];
					int len = 0;
					// 获取文件流
					inStream = conn.getInputStream();
					// 获取大小
					contentSize = response.getEntity().getContentLength();
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					inStream.read(buffer);
					} catch (Exception e) {
						// The partial file is deleted before rethrowing, so a failed download
						// leaves no file and returns 0.
						flie.delete();
						throw e;
					} finally {
					outStream.close();
					if (inStream != null) {
						inStream.close();
					}
					}
				}
			} catch (Exception e) {
				contentSize = 0;
				e.printStackTrace();
			}
			return contentSize;
		}

	}

}
