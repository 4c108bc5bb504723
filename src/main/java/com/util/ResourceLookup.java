package com.util;

import java.io.UnsupportedEncodingException;

import com.game.Packet;

import android.content.Context;

/**
 * Little-endian reading and writing of com.game.Packet frames (272 bytes, GBK text), drawable
 * lookup by name, and the mapping of server seats (one bit each: 1, 2, 4, 8) to table seats.
 */
public final class ResourceLookup {
	private ResourceLookup() {
	}

	public static short readShort(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static long readLong(byte[] b, int off) {
		return (readInt(b, off) & 0xFFFFFFFFL) | ((long) readInt(b, off + 4)) << 32;
	}

	/** The length of the NUL-terminated text at off, at most max bytes. */
	public static int stringLength(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && off + n < b.length && b[off + n] != 0) {
			n++;
		}
		return n;
	}

	public static String readString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, len);
		}
	}

	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int n) {
		System.arraycopy(src, srcOff, dst, dstOff, n);
	}

	public static byte[] writeInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
		return b;
	}

	private static void writeShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	/** The 272-byte frame of a packet. */
	public static byte[] encode(Packet p) {
		byte[] b = new byte[Packet.SIZE];
		writeShort(b, 0, p.target);
		writeShort(b, 2, p.cmd);
		b[4] = p.seat;
		b[5] = p.sourceSeat;
		b[6] = p.flag3;
		b[7] = p.flag4;
		writeInt(b, 8, p.valueA);
		writeInt(b, 12, p.valueB);
		System.arraycopy(p.data, 0, b, 16, Math.min(240, p.data.length));
		writeInt(b, 256, p.num);
		writeShort(b, 260, p.index);
		writeShort(b, 262, p.reserved);
		writeInt(b, 264, p.reservedA);
		writeInt(b, 268, p.reservedB);
		return b;
	}

	/** The frame's fields, the reverse of encode. */
	public static Packet decode(byte[] b) {
		Packet p = new Packet();
		p.target = readShort(b, 0);
		p.cmd = readShort(b, 2);
		p.seat = b[4];
		p.sourceSeat = b[5];
		p.flag3 = b[6];
		p.flag4 = b[7];
		p.valueA = readInt(b, 8);
		p.valueB = readInt(b, 12);
		System.arraycopy(b, 16, p.data, 0, 240);
		p.num = readInt(b, 256);
		p.index = readShort(b, 260);
		p.reserved = readShort(b, 262);
		p.reservedA = readInt(b, 264);
		p.reservedB = readInt(b, 268);
		return p;
	}

	/** The id of the drawable with this name, 0 when there is none. */
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** The index 0-3 of a server seat bit 1, 2, 4 or 8. */
	public static byte bitIndex(byte seatBit) {
		return (byte) Integer.numberOfTrailingZeros(seatBit & 0x0F);
	}

	/** Where a server seat sits as seen from the own server seat: 0 self, 1 left (下家, the next bit down), 2 opposite, 3 right. */
	public static byte relativeSeat(byte seat, byte own) {
		return (byte) ((bitIndex(own) - bitIndex(seat) + 4) % 4);
	}

	/** The bitmap of a drawable (PNG) resource. */
	public static android.graphics.Bitmap loadBitmap(android.content.res.Resources res, int id) {
		return android.graphics.BitmapFactory.decodeResource(res, id);
	}

	/** The frame behind the kong choices of the classic desk (the chi choices' frame, showchi_bg). */
	public static android.graphics.Bitmap loadPanelBitmap(android.content.res.Resources res) {
		return loadBitmap(res, res.getIdentifier("showchi_bg", "drawable", "com.ixdato.mahjong"));
	}

	/** The table's coin multiple (cmd 20 @218, cmd 16 @0): an int. */
	public static int readMultiple(byte[] b, int off) {
		return readInt(b, off);
	}
}
