/*
 * Builds XML-style request bodies for two rule-service actions and POSTs them to a URL given by
 * the caller, returning the response text or null. getVerify starts every body with the action
 * name, a random UUID, the current time in milliseconds and an uppercase MD5 signature over those
 * values plus a fixed suffix. Each action method then appends the login id, the uppercase MD5 of
 * the password and its own field. sendXml sends the bytes, and readInputstream collects the reply
 * when the status is 200.
 */
package com.fenvatia.aipim.d.http;

import android.util.Log;

import com.fenvatia.aipim.m.other.MD52;
import com.fenvatia.aipim.m.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 *获取分组规则接口
 *验证更新接口
 */
public class HttpApi {

	/**
	 * Action names are placed in the action tag and are also part of the signed text.
	 */
	private static String ACTION_GET_RULES = "scanfile.ruleList";

	private static String ACTION_IS_REF = "scanfile.ruleListIsRef";

	public static int OP_SUCCESS = 0;
	public static int OP_FAIL = 1;
	public static int PARM_ERR = 2;
	public static int SERVER_ERR = 3;
	public static int NO_LONGIN = 4;


	public static String ruleListIsRef(String loginid, String password,
			String lastupdatetime, String url) {
		// getVerify returns null only for an empty action; both callers pass a non-empty constant.
		StringBuffer sb = getVerify(ACTION_IS_REF);
		sb.append("<loginid>").append(loginid).append("</loginid>");
		sb.append("<password>")
				.append(MD52.getMD5(password).toUpperCase()).append("</password>");
		sb.append("<lastupdatetime>").append(lastupdatetime).append(
				"</lastupdatetime>");
		if (sb.toString().getBytes() == null
				|| sb.toString().getBytes().length == 0) {
			return null;
		}
		// getBytes() encodes with the platform default charset.
		return sendXml(sb.toString().getBytes(), url);
	}

	public static String getGroupRules(String loginid,String password,String devid,String url){
		StringBuffer sb = getVerify(ACTION_GET_RULES);
		sb.append("<loginid>").append(loginid).append("</loginid>");
		sb.append("<password>")
				.append(MD52.getMD5(password).toUpperCase()).append("</password>");
		sb.append("<devid>").append(devid).append("</devid>");


		if (sb.toString().getBytes() == null
				|| sb.toString().getBytes().length == 0) {
			return null;
		}
		return sendXml(sb.toString().getBytes(), url);
	}


	private static StringBuffer getVerify(String action) {
		if (StringUtil.isEmpty(action)){
			return null;
		}

		String rand = UUID.randomUUID().toString();
		Long t = System.currentTimeMillis();
		// For action "scanfile.ruleList", UUID r and time 1700000000000, the MD5 input is
		// "scanfile.ruleList" + r + "1700000000000" + the fixed suffix, and the hex digest is
		// upper-cased.
		String verify = MD52.getMD5(action + rand + t
				+ "API_SECRET_PLACEHOLDER").toUpperCase();
		StringBuffer sb = new StringBuffer();
		sb.append("<action>").append(action).append("</action>");
		sb.append("<rand>").append(rand).append("</rand>");
		sb.append("<t>").append(t).append("</t>");
		sb.append("<verify>").append(verify).append("</verify>");

		return sb;
	}

	/**
	 * 提交post请求
	 * @return 响应内容，失败返回null
	 */
	public static String sendXml(byte[] date, String path) {
		// An empty body or an empty path returns null without opening a connection.
		if (date == null || date.length == 0)
			return null;
		if (StringUtil.isEmpty(path)){
			return null;
		}

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(path);
			urlConnection = (HttpURLConnection) url
				.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(60 * 1000);
			urlConnection.setReadTimeout(60 * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// The length is the byte count of the body, not its character count.
			urlConnection.setRequestProperty("Content-Length", "" + date.length);
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setInstanceFollowRedirects(true);

			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());
			dos.write(date);
			dos.flush();
			// The body is written and closed before getResponseCode, which completes the request
			// and waits for the reply.
			dos.close();
			Log.w("sendxml", urlConnection.getResponseCode() + "");
			// A status other than 200 falls through to return null; exceptions are printed and
			// also give null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				if (is == null) {
					Log.w("sendxml", "is null");
					return null;
				}
				return readInputstream(is);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				// Runs on every path, releasing the connection after the body has been read or the
				// call has failed.
				urlConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * stream 转化为string
	 * @param is 输入流
	 * @return 读取的字符串，失败返回null
	 */
	private static String readInputstream(InputStream is) {
		if (is == null)
			return null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			return baos.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing again here also covers the path where reading threw before the close
				// above.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
