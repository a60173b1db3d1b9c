/*
 * Checks ShareData.checkFormat with samples that each kind must accept or reject, most of them
 * placed right at the edge of a rule.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShareDataTest {

	@Test
	public void userNameAndPasswordsAreSixToSixteenWordCharacters() {
		// Kinds 1, 5 and 6 share one rule: 6 and 16 characters pass, 5 and 17 fail, and a hyphen
		// is refused where an underscore is not.
		for (int kind : new int[] { 1, 5, 6 }) {
			assertTrue(ShareData.checkFormat(kind, "abc_12"));
			assertTrue(ShareData.checkFormat(kind, "A234567890123456"));
			assertFalse(ShareData.checkFormat(kind, "abc12"));
			assertFalse(ShareData.checkFormat(kind, "A2345678901234567"));
			assertFalse(ShareData.checkFormat(kind, "abc-123"));
		}
	}

	@Test
	public void mailPhoneAndCodeFormats() {
		assertTrue(ShareData.checkFormat(2, "li.ming@haitian.cn"));
		assertFalse(ShareData.checkFormat(2, "li.ming@haitian"));
		assertFalse(ShareData.checkFormat(2, "liming.haitian.cn"));
		assertTrue(ShareData.checkFormat(3, "13812345678"));
		assertFalse(ShareData.checkFormat(3, "1381234567"));
		assertFalse(ShareData.checkFormat(3, "23812345678"));
		// Kind 4 wants exactly four digits, and the leading zero of 0427 counts toward them.
		assertTrue(ShareData.checkFormat(4, "0427"));
		assertFalse(ShareData.checkFormat(4, "427"));
		assertFalse(ShareData.checkFormat(4, "04a7"));
	}
}
