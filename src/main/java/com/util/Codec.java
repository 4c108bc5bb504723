package com.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Small text codecs of the client. fileMd5 checks the cached match config file against the
 * server's copy (lobby packet 869).
 */
public final class Codec {

	/**
	 * The MD5 of a file as 32 lower-case hex digits, or null when it cannot be read.
	 */
	public static String fileMd5(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.log("fileMd5 err " + e.toString());
			return null;
		}
	}
}
