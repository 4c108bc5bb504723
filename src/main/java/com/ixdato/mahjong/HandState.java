package com.ixdato.mahjong;

import android.graphics.Bitmap;

import com.game.SelectableSprite;

import java.util.ArrayList;
import java.util.List;

/** 手上的牌 */
public final class HandState {
	/** 牌的列表 */
	public List<SelectableSprite> tiles;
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
			tiles = new ArrayList<SelectableSprite>(5);
		}
	}

	public void reset() {
		// Clears every candidate slot, so no kong candidate of the last turn stays shown.
		for (byte i = 0; i < tiles.size(); i++) {
			// 游戏中的牌
			tiles.get(i).selected = false;
			tiles.get(i).visible = false;
			tiles.get(i).priority = 0;
			tiles.get(i).setValue((short) 0);
		}
		ready = false;
	}
}
