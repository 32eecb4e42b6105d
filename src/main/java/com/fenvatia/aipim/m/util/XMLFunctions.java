/*
 * Both lookups forward unchanged to the im.model XMLFunctions: one returns a single tag value, the
 * other an array of values.
 */
package com.fenvatia.aipim.m.util;

/**
 * 从接口返回的 xml 文本中按标签名取值，同 com.fenvatia.im.model.XMLFunctions
 */
public class XMLFunctions {

	public static String getXMLValue(String xml, String tag) {
		return com.fenvatia.im.model.XMLFunctions.getXMLValue(xml, tag);
	}

	public static String[] getXMLValues(String xml, String tag) {
		return com.fenvatia.im.model.XMLFunctions.getXMLValues(xml, tag);
	}
}
