package com.sysazo.free.defence.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The virus table stores package names as this digest, so scans compare digests, not names.
 */
public class LegendMD5 {

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
