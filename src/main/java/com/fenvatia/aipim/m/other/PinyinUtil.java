package com.fenvatia.aipim.m.other;

import com.fenvatia.imdemo.util.friendsearch.HanziToPinyin;

/**
 * 汉字转拼音，用作排序键
 */
public class PinyinUtil {

	/**
	 * 每个汉字换成小写全拼，其他字符原样保留，如 "工作a" 得 "gongzuoa"；null 得 null
	 */
	public static String hanziToPinyin(String hanzi) {
		if (hanzi == null) {
			return null;
		}
		return HanziToPinyin.getInstance().getSelling(hanzi);
	}
}
