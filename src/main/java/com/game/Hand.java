package com.game;

import com.ixdato.mahjong.TilePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * One seat at the classic desk: the tiles in hand, the melds laid down, the discards, the side
 * tiles, and the player shown in that seat.
 */
public class Hand
{
	/** tiles in hand, 14 slots; the first tileCount are held */
	public List<Tile> tiles = new ArrayList<Tile>(14);
	public byte tileCount;
	/** meld panels, 4 slots; the first meldCount are laid down */
	public List<TilePanel> melds = new ArrayList<TilePanel>(4);
	public byte meldCount;
	/** discarded tiles, 34 slots */
	public List<Tile> discards = new ArrayList<Tile>(34);
	public byte discardCount;
	/** side tiles, 3 slots; [2] is the dubao tile */
	public List<Tile> sideTiles = new ArrayList<Tile>(3);
	public byte sideCount;
	public byte dubaoCount;

	/** the seat as the server names it, one bit of 1/2/4/8 */
	public byte serverSeat;
	/** the seat relative to this client, 0-3 */
	public byte clientSeat;
	public byte seat;

	public String name;
	public String nickname;
	public long coin;
	public byte role;
	public byte level;
	public boolean visible;
	public boolean isBanker;
	public byte autoPlay;
	public byte joinOrder;
	public byte onlineState;
	public byte laZhuangCount;
	public byte formerLaZhuangCount;
	public byte laZhuangFlag;
	public byte zhuangVote;
	public short extra;
	/** where the player's name and coins are drawn */
	public short nameX;
	public short nameY;
	public Object playerInfo;
	public Object playerData;
	/** the room list this table belongs to (7, 12 or 44), for the way back to the hall */
	public int roomId;
}
