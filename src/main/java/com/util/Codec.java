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

	/**
	 * The MD5 of a file as 32 lower-case hex digits (the cached match config, lobby packet 869), or
	 * null when it cannot be read.
	 */
	public static String fileMd5(String path) {
		try (java.io.InputStream in = new java.io.FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			Logger.log("Codec.fileMd5 err:" + e.toString());
			return null;
		}
	}
}
