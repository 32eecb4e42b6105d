/*
 * Converts Chinese characters to uppercase, toneless pinyin with ü written as v, and maps letters
 * to phone-keypad digits. The pinyin methods share one static pinyin4j format that is built lazily
 * on first use. They take the first reading pinyin4j returns for a char, and they only look up
 * chars whose code is above 128.
 */
package com.fenvatia.im.controller;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinBiao {
	private static HanyuPinyinOutputFormat defaultFormat;

	private static void initFormat() {
		defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字转为汉语拼音首字母，非汉字不改变
	 * 
	 * @param s
	 * @return
	 */
	public static String getPinyin(String s) {
		// Null and empty input are returned as given, so null stays null.
		if (s == null || "".equals(s))
			return s;
		if (defaultFormat == null)
			initFormat();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Only the first letter of the first reading is kept. If the lookup throws, for
			// example when the char has no reading, the char itself is kept.
			if (s.charAt(i) > 128) {
				try {
					sb.append(PinyinHelper.toHanyuPinyinStringArray(
							s.charAt(i), defaultFormat)[0].charAt(0)); // 截取首字母
				} catch (Exception e) {
					e.printStackTrace();
					sb.append(s.charAt(i));// 如果有特殊字符
				}
			} else {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	// 拼音分割并结合分割
	public static String getSplitJointPinyin(String s) {
		if (s == null || "".equals(s))
			return s;
		// Equal byte and char counts mean every char encoded to one byte in the default charset,
		// as all-ASCII text does under UTF-8, so nothing needs converting.
		if (s.getBytes().length == s.length()) {
			return s;
		}
		if (defaultFormat == null)
			initFormat();
		StringBuilder sb = new StringBuilder();
		// Marks that the previous char was converted, so the next unconverted char gets a
		// separating space. A Hanzi H with reading P followed by "a" gives "P H a", keeping both
		// the pinyin and the char.
		boolean zhongwen = false;
		if (s.charAt(0) > 128) {
			zhongwen = true;
			try {
				sb.append(PinyinHelper.toHanyuPinyinStringArray(s.charAt(0),
						defaultFormat)[0]);
				sb.append(" ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sb.append(s.charAt(0));
		for (int i = 1; i < s.length(); i++) {
			if (s.charAt(i) > 128) {
				zhongwen = true;
				sb.append(" ");
				try {
					sb.append(PinyinHelper.toHanyuPinyinStringArray(s.charAt(i),
							defaultFormat)[0]);
					sb.append(" ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (zhongwen)
					sb.append(" ");
				zhongwen = false;
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}
	

	/**
	 * 获取指定汉字的拼音
	 * 
	 * @param c
	 * @return
	 */
	public static String getPinyin(char c) {
		if (defaultFormat == null)
			initFormat();
		String cString = null;
		// Gives the whole first reading. It gives the char as a string when the char is 128 or
		// below or the lookup throws.
		if (c > 128) {
			try {
				cString = PinyinHelper.toHanyuPinyinStringArray(c,
						defaultFormat)[0];
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cString == null) {
			cString = String.valueOf(c);
		}
		return cString;
	}

	/**
	 * 获取指定汉字的拼音，英文字母转为大写
	 * 
	 * @param c
	 * @return
	 */
	public static String getFirstPinyin(char c) {
		if (defaultFormat == null)
			initFormat();
		String cString = null;
		if (c > 128) {
			try {
				cString = PinyinHelper.toHanyuPinyinStringArray(c,
						defaultFormat)[0];
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if((c >='A' && c<='Z') || ( c>='a' && c<='z')){
			cString = String.valueOf(c).toUpperCase();
		}
		
		if (cString == null) {
			cString = String.valueOf(c);
		}
		return cString;
	}
	
	/**
	 * 将指定的拼音转换为 2-9的字典序列。
	 * @param s，传入的拼音，可为null ，返回“”
	 * @return
	 */
	public static String getNumberForPinyin(String s) {
		// Null or empty input gives "" here, unlike the pinyin methods, which return it unchanged.
		if (s == null || "".equals(s))
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// Letters become keypad digits and other chars are copied, so "ZHANG" yields "94264"
			// and "A b" yields "2 2".
			int num = getNumberForPinyin(s.charAt(i));	
			if(num==0){
				sb.append(s.charAt(i));
			}else{
				sb.append(num);
			}
		}
		return sb.toString();
	}

	/**
	 * 将指定的拼音转换为 2-9的字典序列。
	 * @param c,如果不是字母，返回0
	 * @return
	 */
	public static int getNumberForPinyin(char c) {
		// Uses case-insensitive telephone keypad groups, with three letters per key except 7 and
		// 9, which have four. A result of 0 tells the caller the char is not a letter.
		if('a' == c || 'A' == c|| 'b' == c|| 'B' == c|| 'c' == c|| 'C' == c)
			return  2; 
		
		if('d' == c || 'D' == c|| 'e' == c|| 'E' == c|| 'f' == c|| 'F' == c)
			return  3; 
		
		if('g' == c || 'G' == c|| 'h' == c|| 'H' == c|| 'i' == c|| 'I' == c)
			return  4; 
			
		if('j' == c || 'J' == c|| 'k' == c|| 'K' == c|| 'l' == c|| 'L' == c)
			return  5; 
				
		if('m' == c || 'M' == c|| 'n' == c|| 'N' == c|| 'o' == c|| 'O' == c)
			return  6; 
        	
		if('p' == c || 'P' == c|| 'q' == c|| 'Q' == c|| 'r' == c|| 'R' == c|| 's' == c|| 'S' == c)
			return  7; 
        	
        if('t' == c || 'T' == c|| 'u' == c|| 'U' == c|| 'v' == c|| 'V' == c)
        	return  8; 
        
        if('w' == c || 'W' == c|| 'x' == c|| 'X' == c|| 'y' == c|| 'Y' == c|| 'z' == c|| 'Z' == c)
        	return  9; 
        
		return 0;
	}

}
