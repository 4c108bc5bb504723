package com.game;

/**
 * One frame to or from the game server (lobby and classic table). On the wire every frame is
 * exactly 272 bytes, little-endian: target u16 @0 (the 0xFFFF marker), cmd u16 @2, seat @4,
 * sourceSeat @5, flag3 @6, flag4 @7, valueA i32 @8, valueB i32 @12, data[240] @16, num i32 @256,
 * index i16 @260, reserved u16 @262, reservedA i32 @264, reservedB i32 @268.
 * com.util.ResourceLookup.encode writes it.
 */
public class Packet {
	public static final int SIZE = 272;

	public short target = -1;
	public short cmd;
	public byte seat;
	public byte sourceSeat;
	public byte flag3;
	public byte flag4;
	public int valueA;
	public int valueB;
	public byte[] data = new byte[240];
	public int num;
	public short index;
	public short reserved;
	public int reservedA;
	public int reservedB;
}
