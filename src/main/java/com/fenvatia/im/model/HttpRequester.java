package com.fenvatia.im.model;

/**
 * 向接口地址 POST xml 报文，返回服务器的应答
 */
public class HttpRequester {

	public static String sendXml(String url, String xml) {
		return GroupApi.sendXml(xml.getBytes(), url);
	}
}
