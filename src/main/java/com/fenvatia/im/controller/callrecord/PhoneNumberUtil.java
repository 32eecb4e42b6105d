/*
 * Forwards formatNumber1 unchanged to com.fenvatia.imdemo.util.PhoneNumberUtil.
 */
package com.fenvatia.im.controller.callrecord;

/**
 * 号码格式化，见 imdemo.util.PhoneNumberUtil
 */
public class PhoneNumberUtil {

	public static String formatNumber1(String number) {
		return com.fenvatia.imdemo.util.PhoneNumberUtil.formatNumber1(number);
	}
}
