/*
 * String checks; three delegate to the model StringUtil, the other two work on the string's UTF-16
 * chars.
 */
package com.fenvatia.imdemo.util;

/**
 * 字符串判断；isEmpty、isChinese、isDigit 与 com.fenvatia.im.model.StringUtil 相同
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return com.fenvatia.im.model.StringUtil.isEmpty(str);
	}

	public static boolean isChinese(String str) {
		return com.fenvatia.im.model.StringUtil.isChinese(str);
	}

	public static boolean isDigit(String str) {
		return com.fenvatia.im.model.StringUtil.isDigit(str);
	}

	/**
	 * 长度（字符个数）超过 limit 时为 true
	 */
	public static boolean isOverLengthLimit(String str, int limit) {
		// length counts UTF-16 units, so a character outside the basic plane counts as two; null
		// is never over the limit.
		return str != null && str.length() > limit;
	}

	/**
	 * 是否含有表情符号：基本平面外的字符（代理对）以及杂项符号、装饰符号区的字符
	 */
	public static boolean containsEmoji(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Testing each char for a surrogate catches every code point above U+FFFF, since those
			// are stored as surrogate pairs.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
					|| c == 0xFE0F || c == 0x20E3) {
				return true;
			}
		}
		return false;
	}
}
