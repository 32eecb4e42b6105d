/*
 * Maps recognised-text bytes to a String by dictionary ID: 1 and 3 as ISO-8859-1, 4 as
 * Windows-1251, 6 as Shift_JIS, and otherwise Big5 when the language equals BIG5_CODE, else GBK.
 * Convert sends the Big5/GBK case through StringUtil and lets UnsupportedEncodingException escape.
 * ConvertPC uses JDK charsets throughout and returns an empty string when one is unsupported.
 */
package com.fenvatia.aipim.m.other;

import java.io.UnsupportedEncodingException;

public class ScanConvert {
	/** Big5编码的识别语种 */
	public static final int BIG5_CODE = 21;

	/**
	 * @param strDecoding
	 * @param dictionID
	 * @param program 识别语种
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String Convert(byte[] strDecoding, int dictionID,
			int program) throws UnsupportedEncodingException {
		String temp;
		switch (dictionID) {
		case 1:
			temp = new String(strDecoding, "ISO-8859-1");
			break;
		case 3:
			temp = new String(strDecoding, "ISO-8859-1");
			break;
		case 4:
			temp = new String(strDecoding, "Windows-1251");
			break;
		case 6:
			temp = new String(strDecoding, "Shift_JIS");
			break;
		default:
			// program is read only in this branch; dictionary IDs 1, 3, 4 and 6 ignore it.
			if (program == BIG5_CODE) {
				temp = StringUtil.convertBig5ToUnicode(strDecoding);
			} else {
				temp = StringUtil.convertGbkToUnicode(strDecoding);
			}
			break;
		}
		return temp;
	}

	/**
	 * PC端 识别结果 转换
	 * 
	 * @param strDecoding
	 * @param dictionID
	 * @param program 识别语种
	 * @return
	 */
	public static String ConvertPC(byte[] strDecoding, int dictionID,
			int program) {

		String temp;
		try {
			switch (dictionID) {
			case 1:
				temp = new String(strDecoding, "ISO-8859-1");
				break;
			case 3:
				temp = new String(strDecoding, "ISO-8859-1");
				break;

			case 4:
				temp = new String(strDecoding, "Windows-1251");
				break;

			case 6:
				temp = new String(strDecoding, "Shift_JIS");
				break;

			default:
				if (program == BIG5_CODE) {
					temp = new String(strDecoding, "big5");
				} else {
					temp = new String(strDecoding, "GBK");
				}
				break;
			}

			return temp;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
