package com.model;

/**
 * The logged-in player of the game server.
 */
public class Player {
	/** The index of the last frame received (sent back on reconnect). */
	public short index;
	public byte loggedIn;
	public int uid;
	public int token;
	public String nickName;
	public long coin;
	public String userName;
	public byte loginFlag;
}
