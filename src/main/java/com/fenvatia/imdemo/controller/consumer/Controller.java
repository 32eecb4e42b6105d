/*
 * Base class for classes that talk to the server's XML interface, with two ways to build a request
 * body. The map path starts from getVerify, or from getBody, which adds the login fields. The
 * caller adds its entries, getPostXml writes the ordered map as elements, and send(Map) posts it
 * and keeps the reply only when getResultCode gives 1. The StringBuffer path starts from
 * getRequest, adds elements with appendTag and posts with send(StringBuffer), leaving the reply to
 * getOkData and getResultCode. Both paths post to the address from getServerUrl, which is read
 * again from IMManager on each send.
 */
package com.fenvatia.imdemo.controller.consumer;

import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.MD5;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 向服务器 XML 接口（SrvXMLAPI）发请求的控制类的基类：请求头校验字段、请求体拼装、登录信息。
 */
public class Controller {
	/**
	 * XML 接口地址，取自 IMManager 的服务器地址与 HTTP 端口。服务器设置改了由 IMManager.setHost
	 * 重取，每次 getVerify 也重新取一遍。
	 */
	public static String URL = getServerUrl();

	/**
	 * Appended last to the string hashed into the verify field in getVerify.
	 */
	private static final String API_SALT = "API_SECRET_PLACEHOLDER";

	public static String getServerUrl() {
		return "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
	}

	/**
	 * 请求的校验字段，按 action、rand、t、verify 的顺序；verify 为 action + rand + t + 密钥 的大写 MD5。
	 * 返回的 Map 保持插入顺序，调用方接着放入各自的参数后用 getPostXml 拼成请求体。
	 */
	public Map<String, String> getVerify(String action) {
		// Refreshing the public field here keeps it current for callers that read URL after
		// building a request.
		URL = getServerUrl();
		// A new random value and the current time on each call give every request a different
		// verify hash, even for the same action.
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("action", action);
		map.put("rand", rand);
		map.put("t", t);
		map.put("verify", MD5.getMD5(action + rand + t + API_SALT).toUpperCase());
		return map;
	}

	/**
	 * 按 Map 的顺序把每一项拼成 <key>value</key>
	 */
	public String getPostXml(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			sb.append(getAppendStr(entry.getKey(), entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 登录时保存的名片（aipim）帐号和密码
	 */
	public String[] getLoginInfo() {
		String aipimAccount = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String aipimPwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		String[] s = { aipimAccount, aipimPwd };
		return s;
	}

	/**
	 * 一个元素 <key>value</key>，value 为 null 时是空元素，其中的 XML 特殊字符转义
	 */
	public String getAppendStr(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(key).append(">");
		if (value != null) {
			// & is replaced first, so the & in the entities added after it is not escaped again:
			// "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are.
			sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(key).append(">");
		return sb.toString();
	}

	/**
	 * GroupApi 的接口验证参数加上当前 aipim 帐号和密码
	 */
	protected StringBuffer getRequest(String action) {
		StringBuffer sb = GroupApi.getVerify(action);
		// The stored account and password are read on every request, so a new login takes effect
		// on the next call.
		appendTag(sb, "userid", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		appendTag(sb, "userpwd", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD));
		return sb;
	}

	protected static void appendTag(StringBuffer sb, String tag, String value) {
		sb.append("<").append(tag).append(">");
		if (value != null) {
			sb.append(StringUtils.escapeForXML(value));
		}
		sb.append("</").append(tag).append(">");
	}

	/**
	 * 把请求体以 UTF-8 POST 到当前的 XML 接口地址，30 秒超时；没有应答时为 null
	 */
	protected static String send(StringBuffer sb, HttpUtils.TimeOutCallBack cb) {
		// Uses getServerUrl and not the URL field, so a host change applies even if URL has not
		// been refreshed.
		return HttpUtils.sendRequst(getServerUrl(), sb.toString().getBytes(Charset.forName("UTF-8")), "POST", 30000, cb);
	}

	/**
	 * 校验字段加上登录时保存的名片帐号和密码（loginid、password）
	 */
	protected Map<String, String> getBody(String action) {
		Map<String, String> map = getVerify(action);
		String[] loginInfo = getLoginInfo();
		// loginid and password go after the verify fields, and getPostXml writes them in that same
		// order.
		map.put("loginid", loginInfo[0]);
		map.put("password", loginInfo[1]);
		return map;
	}

	/**
	 * 发送请求；应答为 OK 时返回应答文本，否则（超时、出错、错误码）返回 null
	 */
	protected String send(Map<String, String> map, HttpUtils.TimeOutCallBack cb) {
		String result = send(new StringBuffer(getPostXml(map)), cb);
		FenvatiaLog.d(result);
		// The reply is logged before the check, so failed replies also appear in the log.
		return getResultCode(result) == 1 ? result : null;
	}

	/**
	 * 成功应答的 data 内容（没有 data 时为 ""），失败时为 null
	 */
	protected static String getOkData(String result) {
		// The OK check is a plain text search for this exact element, so a status written any
		// other way counts as failed.
		if (result == null || !result.contains("<status>OK</status>")) {
			return null;
		}
		return XMLFunctions.getXMLValue(result, "data");
	}

	/**
	 * 应答的结果码：成功为 1，没有应答为 -1107，否则为服务器的错误码（读不出时为 0）
	 */
	protected static int getResultCode(String result) {
		if (result == null) {
			return -1107;
		}
		if (result.contains("<status>OK</status>")) {
			return 1;
		}
		try {
			// Example: <status>-1</status> gives -1, and a non-numeric status gives 0.
			return Integer.valueOf(XMLFunctions.getXMLValue(result, "status"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 标签内的文本，转回 XML 实体
	 */
	protected static String getValue(String xml, String tag) {
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<"; decoding it first would
		// turn escaped text into markup characters.
		return XMLFunctions.getXMLValue(xml, tag).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
