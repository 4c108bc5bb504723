package com.util;

import java.security.MessageDigest;

/**
 * Digests: encode(String) turns the device id into the hex MD5 the server keeps.
 */
public final class Codec {
	public static String encode(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.log("Codec.encode err:" + e.toString());
			return "";
		}
	}

	static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
