package com.ixdato.mahjong;

import android.graphics.Bitmap;

/** 座位信息 */
public final class SeatInfo {
	/** 是否被选中 */
	public boolean selected;
	/** 是否有此座位 */
	public boolean visible;
	/** 头像 */
	public Bitmap avatar;
	/** 牌位 */
	public com.game.Tile handPile;
	/** 牌位 */
	public com.game.Tile discardPile;
	/** 牌位 */
	public com.game.Tile meldPile;
	/** 座位排版 */
	public short left, top, width, height;
}
