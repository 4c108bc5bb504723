package com.ixdato.mahjong;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** 手上的牌 */
public final class HandState {
	/** 牌的列表 */
	public List tiles;
	public short width, height;
	/** 展示 */
	public boolean ready;
	/** 头像 */
	public Bitmap avatar;
	/** 位置上的点 */
	public short left, top;

	/** 构造 */
	public HandState() {
		// tiles is always null here, so a list is always created, empty with capacity 5.
		if (tiles == null) {
			tiles = new ArrayList(5);
		}
	}

	public void reset() {
		// Needs at least five SelectableSprite entries in tiles, or get throws.
		for (byte i = 0; i < 5; i++) {
			// 游戏中的牌
			((com.game.SelectableSprite) tiles.get(i)).selected = false;
			((com.game.SelectableSprite) tiles.get(i)).priority = 0;
			((com.game.SelectableSprite) tiles.get(i)).setState((short) 0);
		}
		ready = false;
	}
}
