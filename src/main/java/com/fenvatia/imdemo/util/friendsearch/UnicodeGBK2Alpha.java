/*
 * Builds initials from Chinese text using pinyin4j's default output format.
 */
package com.fenvatia.imdemo.util.friendsearch;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母
 */
public class UnicodeGBK2Alpha {

	/**
	 * 每个汉字换成它第一个读音的大写首字母，其他字符原样保留，如 "张三a" 得 "ZSa"；null 得 null
	 */
	public static String getSimpleCharsOfString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0) {
				// The default format appends tone digits, but only the first letter is taken, so
				// they never reach the result.
				sb.append(Character.toUpperCase(pinyins[0].charAt(0)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
