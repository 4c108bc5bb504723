package com.game;

/**
 * One room of a 836 room list: a 28-byte record (name[16] GBK, roomId, players, minCoin).
 */
public final class RoomInfo {
	public String name;
	public int roomId;
	public int players;
	/** The fewest coins a player needs to sit down. */
	public int minCoin;
}
