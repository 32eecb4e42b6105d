/*
 * Turns Chinese strings into pinyin spellings and initials for friend search. getPinyin2 and
 * isContainsChineseIndex look up readings with pinyin4j one character at a time, trying every
 * reading of the first character but only the first reading of each later one. getPinyin and
 * getEveryWordIndex hand the work to HanziToPinyin and UnicodeGBK2Alpha.
 */
package com.fenvatia.imdemo.util.friendsearch;

import com.fenvatia.im.model.StringUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtil {

	/**
	 * Set up once in the static block for uppercase, toneless output.
	 */
	private static HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

	static {
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static String getPinyin2(String chinese) {
		if (chinese == null || "".equals(chinese)) {
			return chinese;
		}
		StringBuilder pinyin = new StringBuilder();
		String[] temp2 = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(0));
		if (temp2 != null) {
			for (int i = 0; i < temp2.length; i++) {
				// Digits such as tone numbers are stripped. A first character with two readings
				// gives both full spellings joined, and a first character with no reading gives an
				// empty string.
				pinyin.append(temp2[i].replaceAll("\\d+", ""));
				for (int j = 1; j < chinese.length(); j++) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(j));
					if (temp != null) {
						pinyin.append(temp[0].replaceAll("\\d+", ""));
					}
				}
			}
		}
		return pinyin.toString();
	}
	
	public static String getPinyin(String chinese) {
		return HanziToPinyin.getInstance().getSelling(chinese.trim());
	}

	public static String getEveryWordIndex(String chinese) {
		String simplicity = UnicodeGBK2Alpha.getSimpleCharsOfString(chinese);
		// Whatever StringUtil.isEmpty flags, null included, comes back as the empty string.
		if(StringUtil.isEmpty(simplicity)){
			simplicity = "";
		}
		return simplicity;
	}

	private static String getAlpha(String str) {
		String sortStr = "";
		
		if ("".equalsIgnoreCase(str)) {
			sortStr = "#";
		} else {
			// Uppercase letters are kept, digits map to "@" and anything else, Chinese included,
			// maps to "#".
			sortStr = str.trim().substring(0, 1).toUpperCase();

			if (sortStr.matches("[A-Z]")) {
			} else if (sortStr.matches("[0-9]")) {
				sortStr = "@";
			} else {
				sortStr = "#";
			}
		}
		return sortStr;
	}
	
	public static boolean isContainsChineseIndex(String chineseName, String keyWord) {
		StringBuilder result = new StringBuilder();
		// charAt(0) needs a non-empty name; characters with no reading add nothing to the
		// initials.
		String[] temp2 = PinyinHelper.toHanyuPinyinStringArray(chineseName.charAt(0));
		if (temp2 != null) {
			for (int i = 0; i < temp2.length; i++) {
				result.append(temp2[i].charAt(0));
				for (int j = 1; j < chineseName.length(); j++) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(chineseName.charAt(j));
					if (temp != null) {
						result.append(temp[0].charAt(0));
					}
				}
				if(result.toString().contains(keyWord)){
					int searchIndex = result.indexOf(keyWord);
					// True only when the initials of one reading start with keyWord: for initials
					// "ZS", keyword "Z" matches but "S" does not.
					if(searchIndex != -1 && searchIndex < 1){
						return true;
					}
				}
				result = new StringBuilder();
			}
		}
		return false;
	}
}
