/*
 * Form-encodes a map of parameters and posts them through
 * com.fenvatia.im.model.HttpRequester.sendXml, returning whatever string that call returns.
 */
package com.fenvatia.aipim.d.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单（application/x-www-form-urlencoded）POST 参数，返回服务器的应答
 */
public class HttpRequester {

	/**
	 * 参数值按 UTF-8 做 URL 编码后拼成 "k1=v1&k2=v2"，经 com.fenvatia.im.model.HttpRequester 发出；
	 * 失败或应答码不是 200 时为 null
	 */
	public static String sendPost(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes only between pairs, so the first pair has no leading '&'.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty value, e.g. {a=null, b=x y} gives "a=&b=x+y";
				// only values are URL-encoded, and keys go in as given.
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			// If UTF-8 is reported unsupported, null is returned before any network call is made.
			return null;
		}
		return com.fenvatia.im.model.HttpRequester.sendXml(url, sb.toString());
	}
}
