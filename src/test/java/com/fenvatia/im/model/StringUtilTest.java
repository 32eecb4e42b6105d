/*
 * Checks StringUtil's tests for digit-only strings and mobile numbers, and its mapping from
 * side-bar index to letter.
 */
package com.fenvatia.im.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login screen uses to tell a phone number from an account name. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void phoneNumbersAreToldFromAccountNames() {
		assertTrue(StringUtil.isNumeric("13800138000"));
		assertFalse(StringUtil.isNumeric("admin"));
		assertTrue(StringUtil.isMobile("13800138000"));
		// A number whose second digit is 2 is refused, and so is one with ten digits instead of
		// eleven.
		assertFalse(StringUtil.isMobile("12800138000"));
		assertFalse(StringUtil.isMobile("1380013800"));
	}

	@Test
	public void sideBarLettersMapFromIndexes() {
		assertEquals("A", StringUtil.numToValue(1));
		assertEquals("Z", StringUtil.numToValue(26));
		// 27 maps to "#", and 28, past the end, maps to an empty string.
		assertEquals("#", StringUtil.numToValue(27));
		assertEquals("", StringUtil.numToValue(28));
	}
}
