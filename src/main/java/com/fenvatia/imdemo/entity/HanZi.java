/*
 * Records one character and its index in a text; for Chinese characters pinyin4j also supplies the
 * first letter of the reading.
 */
package com.fenvatia.imdemo.entity;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 文本中的一个字符及其位置；汉字另带第一个读音的小写拼音首字母
 */
public class HanZi {
	private char hanZi;
	private int index;
	private String pinYinFirst;

	public HanZi(char hanZi, int index) {
		this.hanZi = hanZi;
		this.index = index;
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(hanZi);
		if (pinyins != null && pinyins.length > 0) {
			// pinyin4j returns null for characters with no Hanyu reading, which leaves pinYinFirst
			// null. For characters with several readings only the first counts; a reading "zhong1"
			// gives "z".
			pinYinFirst = pinyins[0].substring(0, 1);
		}
	}

	public char getHanZi() {
		return hanZi;
	}

	/**
	 * 不是汉字时为 null
	 */
	public String getPinYinFirst() {
		return pinYinFirst;
	}
}
