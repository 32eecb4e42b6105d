package com.fenvatia.imdemo.controller.consumer;

import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.MD5;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 向服务器 XML 接口（SrvXMLAPI）发请求的控制类的基类：请求头校验字段、请求体拼装、登录信息。
 */
public class Controller {
	/**
	 * XML 接口地址，取自 IMManager 的服务器地址与 HTTP 端口。服务器设置可能在类加载后才改，
	 * 所以每次 getVerify 都重新取一遍。
	 */
	public static String URL = getServerUrl();

	private static final String API_SALT = "API_SECRET_PLACEHOLDER";

	private static String getServerUrl() {
		return "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
	}

	/**
	 * 请求的校验字段，按 action、rand、t、verify 的顺序；verify 为 action + rand + t + 密钥 的大写 MD5。
	 * 返回的 Map 保持插入顺序，调用方接着放入各自的参数后用 getPostXml 拼成请求体。
	 */
	public Map<String, String> getVerify(String action) {
		URL = getServerUrl();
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
			sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(key).append(">");
		return sb.toString();
	}
}
