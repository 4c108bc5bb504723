/*
 * Turns one atom of up to three bytes into four Base64 characters for LineEncoder.
 */
package com.alvotec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 on LineEncoder: three bytes become four characters, '=' pads a short tail.
 */
public class Base64Encoder extends LineEncoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	@Override
	protected void encodeAtom(OutputStream out, byte[] buf, int off, int len) throws IOException {
		// Absent bytes count as zero so the shifts still work: the single byte 0x4D gives indexes
		// 19 and 16, written as "TQ==".
		int b0 = buf[off] & 0xFF;
		int b1 = len > 1 ? buf[off + 1] & 0xFF : 0;
		int b2 = len > 2 ? buf[off + 2] & 0xFF : 0;
		out.write(ALPHABET[b0 >> 2]);
		out.write(ALPHABET[(b0 << 4 | b1 >> 4) & 0x3F]);
		out.write(len > 1 ? ALPHABET[(b1 << 2 | b2 >> 6) & 0x3F] : '=');
		out.write(len > 2 ? ALPHABET[b2 & 0x3F] : '=');
	}
}
