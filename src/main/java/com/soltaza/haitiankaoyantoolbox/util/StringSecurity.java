/*
 * Hashes the UTF-8 bytes of a string with MD5 and formats the 16-byte digest as hex.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import java.security.MessageDigest;

public class StringSecurity {

	//md5加密，返回32位小写十六进制
	public static String encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff turns negative bytes into 0–255, so -1 prints as ff and 10 prints as
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions, and the NullPointerException from a null input, come out
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
