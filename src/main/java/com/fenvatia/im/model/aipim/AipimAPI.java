/*
 * Builds the name-card login request as an XML string, starting with the verify block from
 * GroupApi for the login action, and posts it over HTTP to the SrvXMLAPI path on the IM host's
 * tomcat port, returning the reply text.
 */
package com.fenvatia.im.model.aipim;

import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;

/**
 * 名片管理api
 * 
 */
public class AipimAPI {

	private static String ACTION_AIPIM_LOGIN = "namecard.login";

	/**
	 * aipim手机平台登录
	 */
	public static String aipimLogin(String aipimId, String aipimPwd) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_AIPIM_LOGIN));
		sb.append("<loginid>").append(escapeXml(aipimId)).append("</loginid>");
		// The password is sent as the MD5 helper's digest, upper-cased, not in plain text; the
		// login id goes through escapeXml so markup characters cannot break the request.
		sb.append("<password>").append(new MD5().getMD5ofStr(aipimPwd).toUpperCase()).append("</password>");
		return GroupApi.sendXml(sb.toString().getBytes(), "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI");
	}

	// 转义XML特殊字符，防止注入请求报文
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The & must be replaced first; otherwise the & in each entity added by the later
		// replacements would be escaped again, turning "<" into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
