/*
 * Loads the face table from res/xml/faces.xml into two static maps in file order, one from image
 * name to face text and one back, and splits message text into face and plain pieces.
 * FaceController reads mapFaceValue to lay out the panel. parseIcon only finds bracketed text, and
 * callers look each piece up in mapFaceName.
 */
package com.fenvatia.imdemo.controller.face;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.fenvatia.entcc.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情数据：消息里的表情写成 "[名称]" 文字，显示时按图片名换成 res/drawable 里的图片
 */
public class FaceUtil {

	/** 表情文字 -> 图片名，例如 "[微笑]" -> "f000" */
	public static Map<String, String> mapFaceName = new LinkedHashMap<String, String>();

	/** 图片名（表情按钮的 tag）-> 表情文字，按 faces.xml 的顺序 */
	public static Map<String, String> mapFaceValue = new LinkedHashMap<String, String>();

	/**
	 * Matches '[', one or more characters that are not brackets, then ']'; in "[[a]]" only "[a]"
	 * matches.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * 从 res/xml/faces.xml 读入全部表情，已读过时不重复读
	 */
	public static synchronized void loadFaceDataFromXML(Context context) {
		// A nonempty map means an earlier call already loaded the table; synchronized keeps two
		// callers from loading at the same time.
		if (mapFaceValue.size() > 0) {
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(R.xml.faces);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "face".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					String value = parser.getAttributeValue(null, "value");
					mapFaceValue.put(name, value);
					mapFaceName.put(value, name);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether parsing ends normally or with an error.
			parser.close();
		}
	}

	/**
	 * 把文字拆成表情与普通文字交替的片段，拼起来仍是原文。例如 "好[微笑]啊" -> "好"、"[微笑]"、"啊"
	 */
	public static List<String> parseIcon(String str) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		Matcher matcher = FACE_PATTERN.matcher(str);
		int start = 0;
		while (matcher.find()) {
			// Any bracketed text is split out, whether or not it names a known face: "a[x]b" gives
			// "a", "[x]", "b".
			if (matcher.start() > start) {
				list.add(str.substring(start, matcher.start()));
			}
			list.add(matcher.group());
			start = matcher.end();
		}
		if (start < str.length()) {
			list.add(str.substring(start));
		}
		return list;
	}
}
