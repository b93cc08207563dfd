/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, two characters
 * per byte.
 */
package com.cellcom;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static String MD5Encode(String source) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking widens byte -1 to int 255, which prints as ff, so every byte gives exactly
			// two digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
