/*
 * Hex-encodes byte arrays with a fixed lowercase digit table.
 */
package com.fenvatia.imdemo.util;

public class Hex {
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	/**
	 * 字节转为小写十六进制字符串，每字节两位
	 */
	public static String encodeHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0x0F undoes sign extension: byte -1 shifts to -1, masks to 15, so both
			// digits are 'f'.
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}
}
