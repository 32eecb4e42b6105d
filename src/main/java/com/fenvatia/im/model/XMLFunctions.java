/*
 * String helpers shared by the messaging code: plain substring scans that pull element text out of
 * server replies, and the attribute writer used by every extension's toXML.
 */
package com.fenvatia.im.model;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 从接口返回的 xml 文本中按标签名取值。值按原文返回，不做实体转换。
 */
public class XMLFunctions {

	/**
	 * 第一个 &lt;tag&gt;...&lt;/tag&gt; 之间的文本；没有该标签时为 ""
	 */
	public static String getXMLValue(String xml, String tag) {
		String[] values = getXMLValues(xml, tag);
		return values.length == 0 ? "" : values[0];
	}

	/**
	 * 依次取出每个 &lt;tag&gt;...&lt;/tag&gt; 之间的文本
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		String start = "<" + tag + ">";
		String end = "</" + tag + ">";
		int from = xml == null ? -1 : xml.indexOf(start);
		while (from != -1) {
			// The end tag is searched for after the start tag, so "<a>x</a><a>y</a>" with tag a
			// yields x then y. An unclosed start tag ends the scan.
			int to = xml.indexOf(end, from + start.length());
			if (to == -1) {
				break;
			}
			values.add(xml.substring(from + start.length(), to));
			from = xml.indexOf(start, to + end.length());
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 向扩展的 xml 写一个单引号属性；值为 null 时不写，解析时读回 null
	 */
	static void appendAttribute(StringBuffer buf, String name, Object value) {
		if (value != null) {
			// Each attribute ends with a space so the next one can follow directly.
			buf.append(name).append("='").append(StringUtils.escapeForXML(value.toString())).append("' ");
		}
	}
}
